package com.singular.sdk.internal;

import android.content.Context;

import com.singular.sdk.SingularConfig;
import com.singular.sdk.SingularUserDetails;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

class UserDetailsManager {

    public static final SingularLog LOG = SingularLog.getLogger(UserDetailsManager.class.getSimpleName());
    public static volatile UserDetailsManager instance = null;
    public final UserDetailsEncryptionProvider encryptionProvider =
        new UserDetailsEncryptionProvider();
    public String payload;
    public boolean loaded;

    public static UserDetailsManager getInstance() {
        if (instance == null) {
            synchronized (UserDetailsManager.class) {
                if (instance == null) {
                    instance = new UserDetailsManager();
                }
            }
        }
        return instance;
    }

    public void applyFromConfig(SingularConfig config) {
        if (config == null) {
            LOG.debug("applyFromSingularConfig: SingularConfig is null, nothing to apply");
            return;
        }
        SingularUserDetails userDetails = config.userDetails;
        if (userDetails == null) {
            LOG.debug("applyFromSingularConfig: no user details set on SingularConfig, nothing to apply");
            return;
        }
        setUserDetails(userDetails);
    }

    /** Clears all stored user details. */
    public synchronized void clear() {
        try {
            SingularDataStore dataStore = getDataStore();
            if (dataStore != null) {
                dataStore.remove("");
            }
            payload = null;
            loaded = true;
        } catch (Throwable t) {
            LOG.error("clearUserDetailsPayload failed", t);
        }
    }

    /** Decrypts the encrypted user details blob. Returns null if decryption fails. */
    public String decrypt(String encryptedBlob) {
        return encryptionProvider.decrypt(encryptedBlob);
    }

    /** Encrypts the user details JSON string. Returns null if encryption fails. */
    public String encrypt(String plaintextJson) {
        return encryptionProvider.encrypt(getContext(), plaintextJson);
    }

    /**
     * Adds the developer-pre-hashed fields to the map. Returns true if any of them was included
     * (used to set the hashing mode).
     */
    public final boolean putPreHashedFields(SingularUserDetails userDetails,
        Map<String, String> fields) {
        boolean hasDevHashed = false;
        hasDevHashed |= addValue(fields, UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_G,
            userDetails.getPreHashedEmail());
        hasDevHashed |= addValue(fields, UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_G,
            userDetails.getPreHashedEmailVariant());
        hasDevHashed |= addValue(fields, UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_H,
            userDetails.getPreHashedPhone());
        hasDevHashed |= addValue(fields, UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_I,
            userDetails.getPreHashedPhoneVariant());
        return hasDevHashed;
    }

    /** Adds a developer-pre-hashed value to the map if it is non-empty and valid. */
    public final boolean addValue(Map<String, String> fields, String key, String value) {
        if (Utils.isEmptyOrNull(value)) {
            return false;
        }
        if (!UserDetailsUtils.isPreHashedValue(value)) {
            LOG.debug("setUserDetails: rejected pre-hashed value for '" + key + "'");
            return false;
        }
        // Stored trimmed and lowercased.
        fields.put(key, value.trim().toLowerCase(Locale.ROOT));
        return true;
    }

    public Context getContext() {
        SingularInstance si = SingularInstance.getInstance();
        return si == null ? null : si.getContext();
    }

    public SingularDataStore getDataStore() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return SingularDataStore.getInstance(context, "singular-pref-session");
    }

    /** Returns the user details payload for a request, or null if no user details are set. */
    public synchronized JSONObject getPayloadForRequest() {
        try {
            if (Boolean.TRUE.equals(getOptOutStatus())) {
                return null;
            }
            if (!loaded) {
                loadPayload();
            }
            return Utils.isEmptyOrNull(payload) ? null : new JSONObject(payload);
        } catch (Throwable t) {
            LOG.error("Failed to read user details payload for request", t);
            return null;
        }
    }

    public Boolean getOptOutStatus() {
        SingularInstance si = SingularInstance.getInstance();
        return si == null ? null : si.getOptOutStatus();
    }

    public final synchronized void loadPayload() {
        payload = null;
        loaded = true;

        SingularDataStore dataStore = getDataStore();
        if (dataStore == null) {
            return;
        }
        String stored = dataStore.getString("", null);
        if (Utils.isEmptyOrNull(stored)) {
            return;
        }

        String decrypted = decrypt(stored);
        if (Utils.isEmptyOrNull(decrypted)) {
            // Could not be decrypted: drop the unreadable blob.
            LOG.warning("user details payload could not be decrypted; clearing stale blob.");
            dataStore.remove("");
            return;
        }
        try {
            JSONObject json = new JSONObject(decrypted);
            // Keep only payloads that carry actual details.
            if (!UserDetailsUtils.isEmptyPayload(json)) {
                payload = decrypted;
            }
        } catch (Throwable t) {
            LOG.error("user details payload could not be parsed; clearing stale blob.", t);
            dataStore.remove("");
        }
    }

    /**
     * Validates the raw email and phone, then adds the SHA-256 hash of each of their normalized
     * variants to the map.
     */
    public final void putNormalizedFields(
        SingularUserDetails userDetails, Map<String, String> fields) {
        SingularUserDetails validated = new SingularUserDetails();

        String email = userDetails.getEmail();
        if (Utils.isEmptyOrNull(email)) {
            // not set; skip
        } else if (UserDetailsUtils.looksHashed(email)) {
            LOG.warning("setUserDetails: rejected email. value looks hashed. use the pre-hashed email setters instead");
        } else if (UserDetailsUtils.isValidEmail(email)) {
            validated.setEmail(email);
        } else {
            // Non-blank but not a valid email address: reject it rather than hash garbage.
            LOG.warning("setUserDetails: rejected email. not a valid email address");
        }

        String phone = userDetails.getPhone();
        if (Utils.isEmptyOrNull(phone)) {
            // not set; skip
        } else if (UserDetailsUtils.looksHashed(phone)) {
            LOG.warning("setUserDetails: rejected phone. value looks hashed. use the pre-hashed phone setters instead");
        } else if (UserDetailsUtils.hasEnoughPhoneDigits(phone)) {
            validated.setPhone(phone);
        } else {
            LOG.warning("setUserDetails: rejected phone. has fewer than 6 digits");
        }
        for (Map.Entry<
            String, String> entry : UserDetailsUtils.normalizeAll(validated).entrySet()) {
            String hex = UserDetailsUtils.sha256Hex(entry.getValue());
            if (!Utils.isEmptyOrNull(hex)) {
                fields.put(entry.getKey(), hex);
            }
        }
    }

    public final synchronized void storePayload(Map<String, String> fieldsMap,
        UserDetailsUtils.HashingMode mode) {
        try {
            SingularDataStore dataStore = getDataStore();
            if (dataStore == null) {
                LOG.warning("user details not stored; SDK context unavailable.");
                return;
            }
            if (fieldsMap.isEmpty()) {
                // Nothing valid to store -> clear any previous payload rather than save an empty one.
                clear();
                LOG.debug("No valid user details to store; cleared existing user details payload.");
                return;
            }
            String plaintext = UserDetailsUtils.toJsonPayload(fieldsMap, mode).toString();
            String encrypted = encrypt(plaintext);
            // Never persist user details in plaintext: if encryption fails, store nothing
            // rather than writing the raw JSON blob to disk.
            if (Utils.isEmptyOrNull(encrypted)) {
                LOG.warning(
                    "user details encryption failed; user details payload not stored."
                );
                return;
            }
            dataStore.putString("", encrypted);
            payload = plaintext;
            loaded = true;
        } catch (Throwable t) {
            LOG.error("Failed to persist user details payload", t);
        }
    }

    /** Stores the given {@link SingularUserDetails}; {@code null} clears the stored details. */
    public void setUserDetails(SingularUserDetails userDetails) {
        if (userDetails == null) {
            clear();
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        putNormalizedFields(userDetails, fields);

        // putPreHashedFields return true if hashed externally.
        boolean isHashedExternally = putPreHashedFields(userDetails, fields);
        UserDetailsUtils.HashingMode hashingMode =
            isHashedExternally ? UserDetailsUtils.HashingMode.DEV_HASHED :
                UserDetailsUtils.HashingMode.SDK_HASHED;
        storePayload(fields, hashingMode);
    }
}
