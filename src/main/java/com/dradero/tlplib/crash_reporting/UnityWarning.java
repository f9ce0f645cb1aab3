/*
 * Tags a Unity message as a warning, passing its text to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityWarning extends UnityMessageBase {
	public UnityWarning(String message) { super(message); }
}
