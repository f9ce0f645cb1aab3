package com.nornera.android.private_;

/**
 * What a Sampler hands its owner through {@link MotionHandler#onEvent}.
 */
public class MotionEventArgs
{
}
