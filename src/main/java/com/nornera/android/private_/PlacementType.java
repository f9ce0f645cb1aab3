/*
 * Names the MRAID placement types, with their wire strings as toString values.
 */
package com.nornera.android.private_;

public enum PlacementType
{
	INLINE("inline"),

	INTERSTITIAL("interstitial");

	private String value;

	PlacementType(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}

}
