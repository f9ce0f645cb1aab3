// Stand-in for the Amazon ad SDK's targeting options, which the game builds and a load passes on.
package com.amazon.device.ads;

public class AdTargetingOptions {
}
