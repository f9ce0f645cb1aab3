/*
 * Maps MRAID orientation names and ActivityInfo screen orientation constants to three values.
 */
package com.nornera.android.private_;

import android.content.pm.ActivityInfo;
import android.support.annotation.Nullable;

public enum Orientation
{

	PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),

	LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),

	NONE(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

	private final int value;

	Orientation(int value)
	{
		this.value = value;
	}

	/**
	 * Case-sensitive. Returns null for unknown names and throws NullPointerException for null.
	 */
	@Nullable
	public static Orientation fromName(String s)
	{
		switch(s)
		{
			case "portrait":
				return PORTRAIT;
			case "landscape":
				return LANDSCAPE;
			case "none":
				return NONE;
			default:
				return null;
		}
	}

	/**
	 * Only the unspecified, landscape and portrait constants map. Other orientation constants,
	 * such as SCREEN_ORIENTATION_REVERSE_LANDSCAPE, return null.
	 */
	public static Orientation fromValue(int value)
	{
		switch(value)
		{
			case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
				return NONE;
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				return LANDSCAPE;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				return PORTRAIT;
			default:
				return null;
		}
	}

	public int getValue()
	{
		return value;
	}

}
