/*
 * Lists the MRAID commands a creative may call, each with its wire name and a fixed enabled flag.
 * Unknown names fall back to UNSPECIFIED.
 */
package com.nornera.android.private_;

import android.support.annotation.NonNull;

public enum MraidCommand
{

	OPEN("open", true),

	CLOSE("close", false),

	EXPAND("expand", true),

	RESIZE("resize", true),

	PLAY_VIDEO("playVideo", true),

	STORE_PICTURE("storePicture", true),

	USE_CUSTOM_CLOSE("useCustomClose", false),

	CREATE_CALENDAR_EVENT("createCalendarEvent", true),

	SET_ORIENTATION_PROPERTIES("setOrientationProperties", false),

	UNSPECIFIED("", false),

	;

	private final String name;

	/**
	 * This flag is set only by the constructor. No setter exists, so it always equals the declared
	 * default.
	 */
	private final boolean enabled;

	MraidCommand(String name, boolean defaultEnabled)
	{
		this.name = name;
		this.enabled = defaultEnabled;
	}

	/**
	 * Never returns null: unknown names map to UNSPECIFIED. The match is case-sensitive, and a
	 * null argument throws NullPointerException.
	 */
	@NonNull
	public static MraidCommand fromName(String s)
	{
		switch(s)
		{
			case "open":
				return OPEN;
			case "close":
				return CLOSE;
			case "expand":
				return EXPAND;
			case "resize":
				return RESIZE;
			case "playVideo":
				return PLAY_VIDEO;
			case "storePicture":
				return STORE_PICTURE;
			case "useCustomClose":
				return USE_CUSTOM_CLOSE;
			case "createCalendarEvent":
				return CREATE_CALENDAR_EVENT;
			case "setOrientationProperties":
				return SET_ORIENTATION_PROPERTIES;
			default:
				return UNSPECIFIED;
		}
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Returns the wire name, which is an empty string for UNSPECIFIED.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
