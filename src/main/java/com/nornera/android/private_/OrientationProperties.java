/*
 * Holds MRAID orientation properties parsed from a string-valued map, with defaults for absent
 * keys.
 */
package com.nornera.android.private_;

import android.support.annotation.NonNull;

import java.util.Map;

public class OrientationProperties
{
	private static final Orientation DEFAULT_ORIENTATION = Orientation.NONE;

	public boolean allowOrientationChange = true;

	public Orientation forceOrientation = DEFAULT_ORIENTATION;

	/**
	 * Missing keys keep the defaults, true and NONE. Present values must be Strings. parseBoolean
	 * gives true only for "true" in any case, so "yes" gives false. An unknown forceOrientation
	 * such as "sideways" stores null.
	 */
	@NonNull
	public static OrientationProperties fromMap(Map<String, Object> properties)
	{
		OrientationProperties orientationProperties = new OrientationProperties();

		if(properties.containsKey("allowOrientationChange"))
		{
			orientationProperties.allowOrientationChange = Boolean.parseBoolean(
					(String) properties.get("allowOrientationChange"));
		}

		if(properties.containsKey("forceOrientation"))
		{
			orientationProperties.forceOrientation = Orientation.fromName(
					(String) properties.get("forceOrientation"));
		}

		return orientationProperties;
	}

	@Override
	public String toString()
	{
		return "[allowOrientationChange: " + allowOrientationChange + ", forceOrientation: " +
				forceOrientation + "]";
	}
}
