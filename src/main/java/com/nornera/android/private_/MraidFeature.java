/*
 * Names the MRAID device features, with their wire strings as toString values.
 */
package com.nornera.android.private_;

public enum MraidFeature
{
	CALENDAR("calendar"),

	INLINE_VIDEO("inlineVideo"),

	SMS("sms"),

	STORE_PICTURE("storePicture"),

	TEL("tel");

	private String value;

	MraidFeature(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
