/*
 * Tags a Unity message as an exception, passing its text to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityException extends UnityMessageBase {
	public UnityException(String message) { super(message); }
}
