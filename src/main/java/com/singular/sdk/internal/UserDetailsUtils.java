package com.singular.sdk.internal;

import com.singular.sdk.SingularUserDetails;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless helpers for user details handling: pre-hashed detection/format checks, email and
 * phone normalization, hashing and the top-level JSON serialization of the stored payload.
 */
final class UserDetailsUtils {

    /** Minimum number of digits a phone number must contain to be accepted. */
    public static final int MIN_PHONE_DIGITS = 6;
    /** Length of a hex-encoded SHA-256 digest. */
    public static final int SHA256_HEX_LENGTH = 64;
    public static final SingularLog LOG = SingularLog.getLogger(UserDetailsUtils.class.getSimpleName());
    public static final char[] HEX_DIGITS = "".toCharArray();

    public UserDetailsUtils() {
    }

    /** Builds the top-level payload object from the fields and the hashing mode code. */
    public static JSONObject toJsonPayload(Map<String, String> userDetails,
        UserDetailsUtils.HashingMode hashingMode)
        throws JSONException {
        JSONObject result = new JSONObject();
        for (Map.Entry<String, String> entry : userDetails.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }

        result.put(UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_G, hashingMode.code);
        return result;
    }

    /**
     * Returns true if the payload is null or has no key other than
     * {@link UserDetailsLiterals#EMPTY_LITERAL_H}.
     */
    public static boolean isEmptyPayload(JSONObject payload) {
        if (payload == null) {
            return true;
        }
        Iterator<String> keys = payload.keys();
        while (keys.hasNext()) {
            if (!UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_H.equals(keys.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the trimmed value looks like a hashed user detail.
     */
    public static boolean looksHashed(String value) {
        if (Utils.isEmptyOrNull(value)) {
            return false;
        }
        return value.trim()
            .matches(UserDetailsLiterals.EMPTY_LITERAL_I);
    }

    /**
     * Validates a value arriving through a developer-pre-hashed setter. Accepts a SHA-256 hex
     * digest and rejects values that look like a raw email address.
     */
    public static boolean isPreHashedValue(String value) {
        if (Utils.isEmptyOrNull(value)) {
            return false;
        }
        String trimmed = value.trim();
        if (trimmed.contains(UserDetailsUtils.UserDetailsLiterals.AT_SIGN)) {
            LOG.warning(
                "setUserDetails: pre-hashed value looks like a raw email (contains '@'). "
                    + "Pass raw email/phone and the SDK will hash them, or pass a SHA-256 hex string to the pre-hashed setters."
            );
            return false;
        }
        if (!trimmed.matches(
            UserDetailsLiterals.EMPTY_LITERAL_I)) {
            LOG.warning(
                "setUserDetails: pre-hashed value is not a valid SHA-256 hex string."
            );
            return false;
        }
        return true;
    }

    /**
     * Validates that a non-blank value is a syntactically valid email address.
     */
    public static boolean isValidEmail(String value) {
        if (Utils.isEmptyOrNull(value)) {
            return false;
        }
        String email = value.trim();
        int at = email.indexOf(UserDetailsUtils.UserDetailsLiterals.AT_SIGN);
        if (at < 0 || email.indexOf(UserDetailsUtils.UserDetailsLiterals.AT_SIGN,
            at + 1) != -1) {
            return false;
        }
        int dot = email.indexOf(UserDetailsUtils.UserDetailsLiterals.DOT, at + 1);
        return dot != -1 && dot < email.length() - 1;
    }

    /**
     * Returns true if a non-blank phone number has at least {@value #MIN_PHONE_DIGITS} digits.
     */
    public static boolean hasEnoughPhoneDigits(String phone) {
        if (Utils.isEmptyOrNull(phone)) {
            return false;
        }
        String digits =
            phone.replaceAll(UserDetailsUtils.UserDetailsLiterals.NON_DIGITS_REGEX,
                UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_G);
        return digits.length() >= MIN_PHONE_DIGITS;
    }

    public static boolean isGmailAddress(String emailLower) {
        return emailLower.endsWith(UserDetailsUtils.UserDetailsLiterals.GMAIL_SUFFIX) ||
            emailLower.endsWith(UserDetailsUtils.UserDetailsLiterals.GOOGLEMAIL_SUFFIX);
    }

    /**
     * Computes every normalized variant of the provided {@link SingularUserDetails}: the email
     * variants and the phone variants. Fields that are {@code null} or blank are skipped.
     *
     * @param userDetails the developer-supplied details; {@code null} yields an empty map.
     * @return an insertion-ordered map of field code -> normalized plaintext value.
     * A failure in one field never prevents the others.
     */
    public static Map<String, String> normalizeAll(SingularUserDetails userDetails) {
        Map<String, String> out = new LinkedHashMap<>();
        if (userDetails == null) {
            return out;
        }
        addEmailVariants(userDetails.getEmail(), out);
        addPhoneVariants(userDetails.getPhone(), out);
        return out;
    }

    /** Adds the normalized and, for Gmail addresses, the dotless variant of an email into the map. */
    public static void addEmailVariants(String rawEmail,
        Map<String, String> out) {
        if (Utils.isEmptyOrNull(rawEmail)) {
            LOG.debug("normalize: no email provided, skipping email variants");
            return;
        }
        try {
            String normalized = normalizeEmail(rawEmail);
            if (!Utils.isEmptyOrNull(normalized)) {
                out.put(UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_G, normalized);
                if (isGmailAddress(normalized)) {
                    out.put(UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_H,
                        stripEmailDots(normalized));
                }
            }
        } catch (Throwable t) {
            LOG.error("normalize: failed to normalize email", t);
            SingularInstance.reportError(
                "");
        }
    }

    /** Trims whitespace and lowercases an email address. */
    public static String normalizeEmail(String rawEmail) {
        return rawEmail.trim()
            .toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the email with the local (pre-{@code @}) part cleaned: pattern matches and
     * {@value UserDetailsLiterals#DOT} characters are removed. The domain part is kept as is.
     */
    public static String stripEmailDots(String normalizedEmail) {
        int at = normalizedEmail.indexOf(UserDetailsUtils.UserDetailsLiterals.AT_SIGN);
        if (at < 0) {
            return normalizedEmail;
        }
        String local = normalizedEmail.substring(0, at);
        String domain = normalizedEmail.substring(at);
        return local.replaceAll("",
            UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_G)
            .replace(UserDetailsUtils.UserDetailsLiterals.DOT,
                UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_G) + domain;
    }

    /**
     * Adds the E.164 and digits-only variants of a phone number into the map.
     */
    public static void addPhoneVariants(String rawPhone,
        Map<String, String> out) {
        if (Utils.isEmptyOrNull(rawPhone)) {
            LOG.debug("normalize: no phone provided, skipping phone variants");
            return;
        }
        try {
            String e164 = normalizePhoneE164(rawPhone);
            if (!Utils.isEmptyOrNull(e164)) {
                out.put(UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_H, e164);
            }
        } catch (Throwable t) {
            LOG.error("normalize: failed to normalize phone to E.164", t);
            SingularInstance.reportError(
                "");
        }
        try {
            String digitsOnly = digitsOnly(rawPhone);
            if (!Utils.isEmptyOrNull(digitsOnly)) {
                out.put(UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_I, digitsOnly);
            }
        } catch (Throwable t) {
            LOG.error("normalize: failed to normalize phone to digits", t);
            SingularInstance.reportError(
                "");
        }
    }

    /**
     * Returns the input string with all non-digit characters removed, or {@code null} if nothing
     * remains. Used for the digit-only phone variant.
     * <pre>
     *   {@code digitsOnly("555-010-1234")} returns {@code "5550101234"}
     * </pre>
     */
    public static String digitsOnly(String raw) {
        String digits =
            raw.replaceAll(UserDetailsUtils.UserDetailsLiterals.NON_DIGITS_REGEX,
                UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_G);
        return Utils.isEmptyOrNull(digits) ? null : digits;
    }

    /**
     * Normalizes a phone number towards E.164: keeps only its digits and prefixes them with
     * {@code '+'} when the trimmed input started with one. Returns {@code null} when no digits
     * remain.
     */
    public static String normalizePhoneE164(String raw) {
        boolean hadPlus = raw.trim()
            .startsWith(UserDetailsUtils.UserDetailsLiterals.PLUS_SIGN);
        String digits = raw.replaceAll(UserDetailsUtils.UserDetailsLiterals.NON_DIGITS_REGEX,
            UserDetailsUtils.UserDetailsLiterals.EMPTY_LITERAL_G);
        if (Utils.isEmptyOrNull(digits)) {
            return null;
        }
        return hadPlus ? UserDetailsUtils.UserDetailsLiterals.PLUS_SIGN + digits : digits;
    }

    /**
     * Returns the hex-encoded SHA-256 digest of the UTF-8 bytes of the input, or null when the
     * input is null/empty or hashing fails.
     */
    public static String sha256Hex(String value) {
        if (Utils.isEmptyOrNull(value)) {
            LOG.debug("sha256Hex: empty or null value, nothing to hash");
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes =
                digest.digest(value.getBytes(StandardCharsets.UTF_8));
            char[] hex = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                int v = bytes[i] & 0xFF;
                hex[i * 2] = HEX_DIGITS[v >>> 4];
                hex[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
            }
            return new String(hex);
        } catch (Throwable t) {
            LOG.error("sha256Hex: failed to hash user details value", t);
            SingularInstance.reportError(
                "");
            return null;
        }
    }

    public enum HashingMode {
        DEV_HASHED(0),
        SDK_HASHED(1);

        public final int code;

        HashingMode(int code) {
            this.code = code;
        }
    }

    /**
     * Non-translatable string literals used by the user-identification normalization helpers.
     */
    public interface UserDetailsLiterals {

        /** Gmail domain suffix (lowercased). */
        String GMAIL_SUFFIX = "@gmail.com";
        /** Googlemail domain suffix (lowercased), treated like Gmail. */
        String GOOGLEMAIL_SUFFIX = "@googlemail.com";
        /** Email local/domain separator. */
        String AT_SIGN = "@";
        /** International dialing prefix. */
        String PLUS_SIGN = "+";
        /** Separator between the label and top-level-domain parts of a domain. */
        String DOT = ".";
        /** Regex matching any character that is NOT a decimal digit. */
        String NON_DIGITS_REGEX = "[^0-9]";
        String EMPTY_LITERAL_G = "";
        String EMPTY_LITERAL_H = "";
        String EMPTY_LITERAL_I = "";
    }
}
