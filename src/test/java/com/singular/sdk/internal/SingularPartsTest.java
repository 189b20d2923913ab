/*
 * Tests the data store, user details manager, encryption provider and user details checks under
 * Robolectric. setUp initializes the SDK and clears the shared UserDetailsManager singleton before
 * each test, so a payload stored by one test does not reach the next. The data store tests cover
 * plain use, copying from SharedPreferences of the same name, and falling back to
 * SharedPreferences when the store's file cannot be read.
 */
package com.singular.sdk.internal;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.AndroidKeyStoreStandIn;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularUserDetails;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingularPartsTest {
    private Application app;
    private final UserDetailsManager manager = UserDetailsManager.getInstance();

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        app = RuntimeEnvironment.getApplication();
        // Init runs before manager.clear, so each test starts from a cleared manager whatever init
        // stored.
        Singular.init(app, new SingularConfig("key", "secret"));
        manager.clear();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void dataStoreKeepsEachTypeAndRemovesByName() {
        SingularDataStore ds = SingularDataStore.getInstance(app, "types");
        ds.putString("s", "v");
        ds.putInt("i", 3);
        ds.putLong("l", 4L);
        ds.putBoolean("b", true);
        assertEquals("v", ds.getString("s", null));
        assertEquals(3, ds.getInt("i", 0));
        assertEquals(4L, ds.getLong("l", 0L));
        assertTrue(ds.getBoolean("b", false));
        assertTrue(ds.containsKey("i"));
        ds.remove("i");
        assertFalse(ds.containsKey("i"));
        // After remove, the default 7 comes back.
        assertEquals(7, ds.getInt("i", 7));
    }

    @Test
    public void dataStoreMigratesSharedPreferences() {
        // commit writes synchronously, so the values exist before the store with the same name is
        // first opened.
        prefs("migrated").edit().putString("s", "v").putInt("i", 3).putLong("l", 4L).putBoolean("b", true).commit();
        SingularDataStore ds = SingularDataStore.getInstance(app, "migrated");
        assertEquals("v", ds.getString("s", null));
        assertEquals(3, ds.getInt("i", 0));
        assertEquals(4L, ds.getLong("l", 0L));
        assertTrue(ds.getBoolean("b", false));
    }

    @Test
    public void dataStoreFallsBackToSharedPreferencesWhenItCannotLoad() throws Exception {
        prefs("legacy").edit().putString("k", "v").commit();
        // The store's file for "legacy" is filled with bytes that are not a valid preferences
        // file.
        File file = new File(app.getFilesDir(), "datastore/legacy.preferences_pb");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "garbage".getBytes());
        SingularDataStore ds = SingularDataStore.getInstance(app, "legacy");
        assertEquals("v", ds.getString("k", null));
        // After the fallback, writes and removals go to SharedPreferences, as the direct prefs
        // reads below show.
        ds.putInt("n", 5);
        ds.remove("k");
        assertEquals(5, prefs("legacy").getInt("n", 0));
        assertFalse(prefs("legacy").contains("k"));
    }

    @Test
    public void userDetailsFromConfigClearTheStoreWhenNothingHashes() {
        manager.storePayload(Map.of("x", "y"), UserDetailsUtils.HashingMode.SDK_HASHED);
        SingularConfig config = new SingularConfig("key", "secret");
        config.userDetails = new SingularUserDetails();
        config.userDetails.setEmail("a.b@gmail.com");
        config.userDetails.setPhone("+1 555 010 1234");
        Singular.init(app, config);
        // The hidden literals leave no hash, so nothing valid is stored and the old payload goes.
        assertNull(manager.getPayloadForRequest());
        assertFalse(manager.getDataStore().containsKey(""));
    }

    @Test
    public void storedPayloadIsReloadedUnlessOptedOutAndClears() throws Exception {
        manager.storePayload(Map.of("x", "y"), UserDetailsUtils.HashingMode.SDK_HASHED);
        // Even with loaded reset, the stored payload is still returned as "y".
        manager.loaded = false;
        assertEquals("y", manager.getPayloadForRequest().getString("x"));
        SingularInstance.getInstance().optOut = true;
        assertNull(manager.getPayloadForRequest());
        SingularInstance.getInstance().optOut = false;
        manager.clear();
        assertNull(manager.getPayloadForRequest());
        assertFalse(manager.getDataStore().containsKey(""));
    }

    @Test
    public void undecryptableBlobIsCleared() {
        // This envelope is well-formed JSON with version 1, but it cannot be decrypted, so the
        // manager returns null and drops the stored entry.
        manager.getDataStore().putString("", "{\"version\":\"1\",\"initialization_vector\":\"AAAA\",\"ciphertext\":\"AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA\"}");
        manager.loaded = false;
        assertNull(manager.getPayloadForRequest());
        assertFalse(manager.getDataStore().containsKey(""));
    }

    @Test
    public void encryptionRoundTripsAndRejectsUnknownEnvelopes() {
        UserDetailsEncryptionProvider provider = new UserDetailsEncryptionProvider();
        String blob = provider.encrypt(app, "{\"a\":1}");
        // The plaintext key must not show in the blob, and decrypt must return the exact input.
        assertFalse(blob.contains("\"a\""));
        assertEquals("{\"a\":1}", provider.decrypt(blob));
        // An unknown version or non-JSON text gives null instead of throwing.
        assertNull(provider.decrypt("{\"version\":\"9\"}"));
        assertNull(provider.decrypt("not json"));
    }

    @Test
    public void userDetailsChecks() {
        // Surrounding spaces are accepted. A second @, or nothing after the final dot, is
        // rejected.
        assertTrue(UserDetailsUtils.isValidEmail(" a@b.co "));
        assertFalse(UserDetailsUtils.isValidEmail("a@b@c.co"));
        assertFalse(UserDetailsUtils.isValidEmail("a@b."));
        // "(55) 50-10" has 6 digits and passes, while "555-01" has 5 and fails.
        assertTrue(UserDetailsUtils.hasEnoughPhoneDigits("(55) 50-10"));
        assertFalse(UserDetailsUtils.hasEnoughPhoneDigits("555-01"));
        assertEquals("+15550101", UserDetailsUtils.normalizePhoneE164(" +1 (555) 0101"));
        // With no digits at all, normalization gives null.
        assertNull(UserDetailsUtils.normalizePhoneE164("+--"));
        assertEquals("5550101234", UserDetailsUtils.digitsOnly("555-010-1234"));
        assertTrue(UserDetailsUtils.isGmailAddress("x@googlemail.com"));
        assertFalse(UserDetailsUtils.isGmailAddress("x@mail.com"));
        assertEquals("ab@gmail.com", UserDetailsUtils.stripEmailDots("a.b@gmail.com"));
    }
}
