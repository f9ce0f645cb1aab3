/*
 * Maps position names to Android Gravity bit masks for placing a custom close control.
 */
package com.nornera.android.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;

public enum CustomClosePosition
{
	TOP_LEFT(Gravity.TOP | Gravity.LEFT),
	TOP_CENTER(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
	TOP_RIGHT(Gravity.TOP | Gravity.RIGHT),
	CENTER(Gravity.CENTER),
	BOTTOM_LEFT(Gravity.BOTTOM | Gravity.LEFT),
	BOTTOM_CENTER(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
	BOTTOM_RIGHT(Gravity.BOTTOM | Gravity.RIGHT);

	private final int value;

	CustomClosePosition(int value)
	{
		this.value = value;
	}

	/**
	 * Falls back to defaultValue when fromString returns null, so "Top-Left" (wrong case) or
	 * "middle" both yield defaultValue.
	 */
	@NonNull
	public static CustomClosePosition parseOrDefault(String s, CustomClosePosition defaultValue)
	{
		CustomClosePosition position = fromString(s);
		return position != null ? position : defaultValue;
	}

	/**
	 * The match is exact and case-sensitive. A null argument throws NullPointerException, because
	 * Java's switch on a String dereferences it.
	 */
	@Nullable
	public static CustomClosePosition fromString(String s)
	{
		switch(s)
		{
			case "center":
				return CENTER;
			case "bottom-center":
				return BOTTOM_CENTER;
			case "bottom-left":
				return BOTTOM_LEFT;
			case "bottom-right":
				return BOTTOM_RIGHT;
			case "top-center":
				return TOP_CENTER;
			case "top-left":
				return TOP_LEFT;
			case "top-right":
				return TOP_RIGHT;
			default:
				return null;
		}
	}

	public int getValue()
	{
		return value;
	}
}
