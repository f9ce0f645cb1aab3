/*
 * Tags a Unity message of unknown kind, passing its text to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityUnknown extends UnityMessageBase {
	public UnityUnknown(String message) { super(message); }
}
