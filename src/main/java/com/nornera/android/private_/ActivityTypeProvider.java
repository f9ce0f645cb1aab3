/*
 * Reads one int setting from a fixed preferences store through PreferencesManager, passing -1 as
 * the default for when the key is absent.
 */
package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.private_.PreferencesManager.PrefsEditor;

public class ActivityTypeProvider
{

	public static int getActivityType(Context context)
	{
		return getPrefsEntry(context)
				.getInt("xbkmtudidbmtdcgihumtkh", -1);
	}

	private static PrefsEditor getPrefsEntry(Context context)
	{
		return PreferencesManager.getInstance(context)
				.getEditor("nornera.qjkxbmjheucriogeiekxhkxqm");
	}

}
