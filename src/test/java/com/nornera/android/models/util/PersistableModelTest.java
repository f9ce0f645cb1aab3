package com.nornera.android.models.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.nornera.android.private_.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PersistableModelTest {

    /** A model with sensitive data, so it is stored encrypted. */
    static class Account extends PersistableModel {
        @SerializableModel.Key(name = "token")
        String token;
        @SerializableModel.Key(name = "limits")
        Limits limits;

        Account() {
            super(1, true);
        }

        @Override
        protected void onUpgrade(int oldVersion, String json) {
        }

        @Override
        protected void onDowngrade(int oldVersion, String json) {
        }

        @Override
        public String getUniqueName() {
            return "Account";
        }
    }

    static class Limits extends SerializableModel {
        @SerializableModel.Key(name = "count")
        int count;
        @SerializableModel.Key(name = "since")
        long since;
    }

    @Test
    public void encodedStorageRoundTrips() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        Account account = new Account();
        account.token = "s3cret-token";
        account.limits = new Limits();
        account.limits.count = 3;
        account.limits.since = 1700000000000L;
        assertTrue(account.save(app));

        String stored = app.getSharedPreferences("SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("com.nornera.android.models.Account", "");
        // encoding type 1: encrypted, not the Base64 fallback
        assertTrue(stored, stored.contains("encoding_type:1;"));
        assertFalse(stored, stored.contains("s3cret") || stored.contains("since"));

        Account restored = new Account();
        assertTrue(restored.restore(app));
        assertEquals("s3cret-token", restored.token);
        assertEquals(3, restored.limits.count);
        assertEquals(1700000000000L, restored.limits.since);
    }
}
