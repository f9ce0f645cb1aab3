/*
 * Tags a Unity message as a log, passing its text to UnityMessageBase.
 */
package com.dradero.tlplib.crash_reporting;

public class UnityLog extends UnityMessageBase {
	public UnityLog(String message) { super(message); }
}
