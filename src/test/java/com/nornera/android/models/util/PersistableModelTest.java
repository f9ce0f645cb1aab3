/*
 * Tests persisting models in the SDK's shared preferences. Account is stored encrypted, and Visit
 * is stored under separate identifiers with a one-minute validity. Each test clears the
 * PreferencesManager singleton so it is rebuilt for the test's application. The tests cover an
 * encrypted round trip including a nested model, a refused save when no AES cipher exists, and
 * expiry and version upgrades that apply to each identifier on its own.
 */
package com.nornera.android.models.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.nornera.android.private_.PreferencesManager;
import com.nornera.android.private_.PreferencesManager.PrefsEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistableModelTest {

    /** A model with sensitive data, so it is stored encrypted. */
    static class Account extends PersistableModel {
        @SerializableModel.Key(name = "token")
        String token;
        @SerializableModel.Key(name = "limits")
        Limits limits;

        Account() {
            // Version 1; true selects the encrypted storage that the first test checks for.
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

    /** A model saved under several identifiers, each expiring after a minute when the time is set. */
    static class Visit extends PersistableModel {
        @SerializableModel.Key(name = "store")
        String store;
        /**
         * 60000 ms gives a one-minute validity.
         */
        final long validateTime;
        final List<String> upgraded = new ArrayList<>();

        Visit(int version, long validateTime) {
            super(version);
            this.validateTime = validateTime;
        }

        @Override
        public long getValidateTime() {
            return validateTime;
        }

        @Override
        protected void onUpgrade(int oldVersion, String json) {
            // Keeps the stored JSON each upgrade receives, so the test can tell which identifiers
            // were upgraded.
            upgraded.add(json);
        }

        @Override
        protected void onDowngrade(int oldVersion, String json) {
        }

        @Override
        public String getUniqueName() {
            return "Visit";
        }
    }

    /**
     * Nested inside Account, so its fields must survive the encrypted round trip too.
     */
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

        // The stored key is the model's unique name "Account" after the package prefix.
        String stored = app.getSharedPreferences("SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .getString("com.nornera.android.models.Account", "");
        // encoding type 1: encrypted
        assertTrue(stored, stored.contains("encoding_type:1;"));
        // Neither the token nor the nested field name "since" appears, so the nested Limits is
        // encrypted along with the rest.
        assertFalse(stored, stored.contains("s3cret") || stored.contains("since"));

        Account restored = new Account();
        assertTrue(restored.restore(app));
        assertEquals("s3cret-token", restored.token);
        assertEquals(3, restored.limits.count);
        assertEquals(1700000000000L, restored.limits.since);
    }

    @Test
    public void aSensitiveModelThatCannotBeEncryptedIsNotSaved() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        Account account = new Account();
        account.token = "s3cret-token";
        // No AES cipher on this device.
        Provider[] providers = Security.getProviders();
        for (Provider provider : providers) {
            if (provider.getService("Cipher", "AES") != null
                    || provider.getService("Cipher", "AES/CBC/PKCS5Padding") != null) {
                Security.removeProvider(provider.getName());
            }
        }
        try {
            assertFalse(account.save(app));
        } finally {
            for (int i = 0; i < providers.length; i++) {
                Security.insertProviderAt(providers[i], i + 1);
            }
        }
        // A refused save must leave nothing under the key.
        assertFalse(app.getSharedPreferences("SDK_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                .contains("com.nornera.android.models.Account"));
    }

    /**
     * The store field equals the identifier, so a read shows which entry it came from.
     */
    private static void save(String identifier) {
        Visit visit = new Visit(1, 60000);
        visit.store = identifier;
        assertTrue(visit.save(RuntimeEnvironment.getApplication(), identifier));
    }

    @Test
    public void eachIdentifierExpiresAndIsUpgradedOnItsOwn() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
        save("a");
        save("b");
        save("c");
        PrefsEditor entry = PreferencesManager.getInstance(app).getEditor(PrefsKeys.getKey("Visit"));
        // Moves identifier "a"'s save timestamp 90 s back, past the 60 s validity; "b" and "c"
        // keep their fresh timestamps.
        entry.putLong("asave_timestamp", System.currentTimeMillis() - 90000).save();

        Visit read = new Visit(1, 60000);
        // "a" has expired, so restore fails; "b", saved moments ago, still restores.
        assertFalse(read.restore(app, "a"));
        assertTrue(read.restore(app, "b"));
        assertEquals("b", read.store);

        // The app's next version upgrades each identifier that the last one saved.
        Visit next = new Visit(2, 0);
        // Each entry was saved at version 1, so a version-2 read calls onUpgrade once per
        // identifier: two calls, the second with "c"'s JSON.
        assertTrue(next.restore(app, "b"));
        assertTrue(next.restore(app, "c"));
        assertEquals(2, next.upgraded.size());
        assertTrue(next.upgraded.get(1), next.upgraded.get(1).contains("\"c\""));
    }
}
