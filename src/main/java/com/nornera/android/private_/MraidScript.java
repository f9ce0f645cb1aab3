/*
 * Detects a script tag that loads mraid.js and supplies the asset base URL for loaded HTML.
 */
package com.nornera.android.private_;

import java.util.regex.Pattern;

public class MraidScript
{
	/**
	 * The backreference \1 makes the closing quote match the opening one. The tag body must be
	 * blank, and any trailing newlines are part of the match.
	 */
	private static final String MRAID_SCRIPT_REGEX =
			"<script\\s+[^>]*" +              // <script
					"\\bsrc\\s*=\\s*" +               // src=
					"([\"'])" + Pattern.quote("mraid.js") + "\\1" + // "mraid.js" or 'mraid.js'
					"[^>]*>" +                        // remaining attributes

					"\\s*</script>" +                 // </script>
					"\\n*";

	private static final Pattern MRAID_SCRIPT_PATTERN =
			Pattern.compile(MRAID_SCRIPT_REGEX, Pattern.CASE_INSENSITIVE);

	/**
	 * Returns false for null. Otherwise it finds a match anywhere in the string, ignoring case.
	 */
	public static boolean containsMraidScript(String str)
	{
		return str == null ? false : MRAID_SCRIPT_PATTERN.matcher(str)
				.find();
	}

	public static String getBaseUrl()
	{
		return "file:///android_asset/nornera/";
	}

}
