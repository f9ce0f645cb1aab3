package com.dradero.tlplib.crash_reporting;

/**
 * A message from Unity's log, as a Throwable that a crash reporter groups by its class.
 */
public class UnityMessageBase extends Exception {
    /**
     * The stack trace is taken where this is constructed, not from Unity.
     */
    public UnityMessageBase(String message) { super(message); }
}
