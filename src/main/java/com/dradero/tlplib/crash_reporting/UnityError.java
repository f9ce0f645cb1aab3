/*
 * Tags a Unity message as an error, passing its text to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityError extends UnityMessageBase {
	public UnityError(String message) { super(message); }
}
