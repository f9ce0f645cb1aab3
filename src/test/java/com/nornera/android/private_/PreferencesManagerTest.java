/*
 * Checks that a legacy SharedPreferences group, once migrated and saved, reads back under the same
 * group name through a freshly built PreferencesManager.
 */
package com.nornera.android.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    @Test
    public void aLegacyGroupIsMigratedIntoTheSdkFile() {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the static instance by reflection makes getInstance build a manager for this
        // test's application instead of reusing one left by an earlier test.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        SharedPreferences legacy = app.getSharedPreferences("visits", 0);
        legacy.edit().putString("store", "s1").commit();

        assertTrue(PreferencesManager.getInstance(app).migrateLegacyPrefs(legacy, "visits").save());
        // Cleared again so the read comes from a manager that did not run the migration itself.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        assertEquals("s1", PreferencesManager.getInstance(app).getEditor("visits").getString("store"));
    }
}
