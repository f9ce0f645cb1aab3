/*
 * Tags a Unity message as an assert, passing its text to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityAssert extends UnityMessageBase {
	public UnityAssert(String message) { super(message); }
}
