package com.singular.sdk.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android-Keystore-based encryption for Singular user details payloads.
 *
 * <p>Two envelope formats are understood:
 * <ul>
 *   <li><b>Version {@code "1"}:</b> a symmetric AES-256 key is generated and held inside the
 *       AndroidKeyStore, and the payload is encrypted with AES-GCM (authenticated encryption).</li>
 *   <li><b>Version {@code "2"}:</b> an RSA keypair is provisioned in the AndroidKeyStore. On
 *       encrypt a fresh AES-256 data key is generated, the payload is AES/CBC-encrypted with it,
 *       and that data key is {@link Cipher#wrap wrapped} with the RSA public key. On decrypt the
 *       data key is {@link Cipher#unwrap unwrapped} with the RSA private key and the payload is
 *       CBC-decrypted.</li>
 * </ul>
 * The {@code version} field makes the envelope self-describing so the decrypt path can pick the
 * right scheme and reject unknown formats. New payloads are written as version {@code "1"}.
 *
 * <h3>Storage format</h3>
 * The value persisted to disk is a small JSON envelope (Base64 fields):
 * <pre>
 *   v1: {"version":"1","initialization_vector":"&lt;b64&gt;","ciphertext":"&lt;b64&gt;"}
 *   v2: {"version":"2","wrapped_key":"&lt;b64&gt;","initialization_vector":"&lt;b64&gt;","ciphertext":"&lt;b64&gt;"}
 * </pre>
 *
 * <p>The encrypt/decrypt entry points are defensive: any {@link
 * java.security.GeneralSecurityException} / {@link IOException} simply yields {@code null} so the
 * caller can degrade to "no encrypted payload".
 */
final class UserDetailsEncryptionProvider {

    /** Envelope version for AES-256/GCM (API 23+). */
    public static final String VERSION_AES_GCM = "1";

    /** Envelope version for RSA-wrapped AES-256. */
    public static final String VERSION_RSA_WRAPPED = "2";

    /** The Android Keystore provider name. */
    public static final String ANDROID_KEYSTORE_PROVIDER = "AndroidKeyStore";

    /** Alias of the AES secret key held in the Android Keystore (API 23+). */
    public static final String AES_KEY_ALIAS = "singular_user_details_aes";

    /** Alias of the RSA keypair held in the Android Keystore. */
    public static final String RSA_KEY_ALIAS = "singular_user_details_rsa";

    public static final String AES_ALGORITHM = "AES";
    public static final String RSA_ALGORITHM = "RSA";

    /** AES-256 data/symmetric key size in bits. */
    public static final int AES_KEY_SIZE = 256;

    /** GCM authentication tag length in bits. */
    public static final int GCM_TAG_LENGTH = 128;

    public static final String AES_GCM_TRANSFORMATION = "AES/GCM/NoPadding";
    public static final String AES_CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    // JSON field names.
    public static final String KEY_VERSION = "version";
    public static final String KEY_IV = "initialization_vector";
    public static final String KEY_CIPHERTEXT = "ciphertext";
    public static final String KEY_WRAPPED_KEY = "wrapped_key";

    /** Validity window of the self-signed RSA cert required to provision an RSA keypair. */
    public static final int CERT_VALIDITY_YEARS = 25;

    public static final SingularLog LOG = SingularLog.getLogger(UserDetailsEncryptionProvider.class.getSimpleName());

    /**
     * Decrypts a previously encrypted user details envelope.
     *
     * @return the decrypted JSON payload string, or {@code null} if decryption fails (corrupt blob,
     *     unknown format version, or key unavailable).
     */
    public String decrypt(String encryptedPayload) {
        if (Utils.isEmptyOrNull(encryptedPayload)) {
            return null;
        }
        try {
            JSONObject envelope = new JSONObject(encryptedPayload);
            String version = envelope.getString(KEY_VERSION);
            if (VERSION_AES_GCM.equals(version)) {
                return decryptAesGcm(envelope);
            }
            if (VERSION_RSA_WRAPPED.equals(version)) {
                return decryptRsaWrapped(envelope);
            }
            LOG.warning("Unknown user details envelope version: " + version);
            return null;
        } catch (JSONException e) {
            LOG.error("user details decryption failed: malformed envelope", e);
            return null;
        } catch (IOException e) {
            LOG.error("user details decryption failed: Keystore I/O error", e);
            return null;
        } catch (GeneralSecurityException e) {
            LOG.error("user details decryption failed: crypto/Keystore error", e);
            return null;
        } catch (Throwable t) {
            LOG.error("user details decryption failed: unexpected error", t);
            return null;
        }
    }

    /**
     * Encrypts the provided JSON payload string using the Android Keystore.
     *
     * @param plaintextPayload the JSON payload to encrypt.
     * @return the encrypted envelope string, or {@code null} if the payload is empty or encryption
     *     fails.
     */
    public String encrypt(Context ignoredContext, String plaintextPayload) {
        if (Utils.isEmptyOrNull(plaintextPayload)) {
            return null;
        }
        try {
            return encryptAesGcm(plaintextPayload);
        } catch (IOException e) {
            LOG.error("user details encryption failed: Keystore I/O error", e);
            return null;
        } catch (GeneralSecurityException e) {
            LOG.error("user details encryption failed: crypto/Keystore error", e);
            return null;
        } catch (Throwable t) {
            LOG.error("user details encryption failed: unexpected error", t);
            return null;
        }
    }

    /* ------------------------------------------------------------------ */
    /* AES-256/GCM (API 23+)                                              */
    /* ------------------------------------------------------------------ */

    @TargetApi(Build.VERSION_CODES.M)
    public final String decryptAesGcm(JSONObject envelope) throws Exception {
        byte[] iv = decodeBase64(envelope.getString(KEY_IV));
        byte[] ciphertext = decodeBase64(envelope.getString(KEY_CIPHERTEXT));

        SecretKey key = getOrCreateAesKey();
        Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(GCM_TAG_LENGTH, iv));

        byte[] plaintext = cipher.doFinal(ciphertext);
        return new String(plaintext, StandardCharsets.UTF_8);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final String encryptAesGcm(String plaintextPayload) throws Exception {
        SecretKey key = getOrCreateAesKey();
        Cipher cipher = Cipher.getInstance(AES_GCM_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);

        byte[] iv = cipher.getIV();
        byte[] ciphertext = cipher.doFinal(plaintextPayload.getBytes(StandardCharsets.UTF_8));

        JSONObject envelope = new JSONObject()
            .put(KEY_VERSION, VERSION_AES_GCM)
            .put(KEY_IV, encodeBase64(iv))
            .put(KEY_CIPHERTEXT, encodeBase64(ciphertext));
        return envelope.toString();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final SecretKey getOrCreateAesKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
        keyStore.load(null);

        Key existing = keyStore.getKey(AES_KEY_ALIAS, null);
        if (existing instanceof SecretKey) {
            return (SecretKey) existing;
        }

        KeyGenerator keyGenerator = KeyGenerator.getInstance(AES_ALGORITHM, ANDROID_KEYSTORE_PROVIDER);
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
            AES_KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(AES_KEY_SIZE)
            .build();
        keyGenerator.init(spec);
        return keyGenerator.generateKey();
    }

    /* ------------------------------------------------------------------ */
    /* RSA-wrapped AES data key                                           */
    /* ------------------------------------------------------------------ */

    public final String decryptRsaWrapped(JSONObject envelope) throws Exception {
        byte[] wrappedAesKey = decodeBase64(envelope.getString(KEY_WRAPPED_KEY));
        byte[] iv = decodeBase64(envelope.getString(KEY_IV));
        byte[] ciphertext = decodeBase64(envelope.getString(KEY_CIPHERTEXT));

        Cipher rsa = Cipher.getInstance(RSA_TRANSFORMATION);
        rsa.init(Cipher.UNWRAP_MODE, getOrCreateRsaKeyEntry(null).getPrivateKey());
        SecretKey aesKey = (SecretKey) rsa.unwrap(wrappedAesKey, AES_ALGORITHM, Cipher.SECRET_KEY);

        Cipher aes = Cipher.getInstance(AES_CBC_TRANSFORMATION);
        aes.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
        byte[] plaintext = aes.doFinal(ciphertext);
        return new String(plaintext, StandardCharsets.UTF_8);
    }

    public final String encryptRsaWrapped(Context context, String plaintextPayload) throws Exception {
        // 1. Generate a transient AES-256 data key (regular, non-keystore key).
        KeyGenerator keyGenerator = KeyGenerator.getInstance(AES_ALGORITHM);
        keyGenerator.init(AES_KEY_SIZE);
        SecretKey aesKey = keyGenerator.generateKey();

        // 2. AES/CBC-encrypt the payload with the data key.
        Cipher aes = Cipher.getInstance(AES_CBC_TRANSFORMATION);
        aes.init(Cipher.ENCRYPT_MODE, aesKey);
        byte[] iv = aes.getIV();
        byte[] ciphertext = aes.doFinal(plaintextPayload.getBytes(StandardCharsets.UTF_8));

        // 3. Wrap the AES data key with the long-lived RSA keypair held in the Keystore.
        Cipher rsa = Cipher.getInstance(RSA_TRANSFORMATION);
        rsa.init(Cipher.WRAP_MODE, getOrCreateRsaKeyEntry(context).getCertificate().getPublicKey());
        byte[] wrappedAesKey = rsa.wrap(aesKey);

        JSONObject envelope = new JSONObject()
            .put(KEY_VERSION, VERSION_RSA_WRAPPED)
            .put(KEY_WRAPPED_KEY, encodeBase64(wrappedAesKey))
            .put(KEY_IV, encodeBase64(iv))
            .put(KEY_CIPHERTEXT, encodeBase64(ciphertext));
        return envelope.toString();
    }

    public final KeyStore.PrivateKeyEntry getOrCreateRsaKeyEntry(Context context) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEYSTORE_PROVIDER);
        keyStore.load(null);

        if (!keyStore.containsAlias(RSA_KEY_ALIAS) && context != null) {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, CERT_VALIDITY_YEARS);

            KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(RSA_KEY_ALIAS)
                .setSubject(new X500Principal("CN=" + RSA_KEY_ALIAS))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

            KeyPairGenerator keyPairGenerator =
                KeyPairGenerator.getInstance(RSA_ALGORITHM, ANDROID_KEYSTORE_PROVIDER);
            keyPairGenerator.initialize(spec);
            keyPairGenerator.generateKeyPair();
        }

        return (KeyStore.PrivateKeyEntry) keyStore.getEntry(RSA_KEY_ALIAS, null);
    }

    /* ------------------------------------------------------------------ */
    /* Helpers                                                            */
    /* ------------------------------------------------------------------ */

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

}
