package org.apache.commons.lang3.time;

import java.time.ZoneId;
import java.util.TimeZone;

import org.apache.commons.lang3.JavaVersion;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.SystemProperties;
import org.apache.commons.lang3.SystemUtils;

/**
 * Manages {@link TimeZone} calls.
 */
public class TimeZones {

    /**
     * The GMT time zone ID.
     */
    public static final String GMT_ID = "GMT";

    /**
     * Initialized before JAVA_25, so JAVA_25 still reads false here and the ID is used unmapped.
     * Reordering these two fields changes that.
     */
    public static final TimeZone GMT = getTimeZone(TimeZones.GMT_ID);
    public static final boolean JAVA_25 = SystemUtils.isJavaVersionAtLeast(JavaVersion.JAVA_25);

    /**
     * Creates a Time Zone instance using the given time zone ID.
     * <p>
     * It honors a system property setting or package-level property setting of "mapShortIDs". It will use the utility method
     * {@link ZoneId#SHORT_IDS}.
     * </p>
     *
     * @param id The time zone ID.
     * @return A Time Zone for either {@code id} or the mapped ID if running on and enabled under Java 25.
     * @see TimeZone#getTimeZone(String)
     * @see ZoneId#SHORT_IDS
     */
    public static TimeZone getTimeZone(final String id) {
        // The ID is swapped for its ZoneId.SHORT_IDS entry only when both JAVA_25 and mapShortIDs()
        // hold. IDs that are not listed pass through unchanged through getOrDefault.
        return TimeZone.getTimeZone(JAVA_25 && mapShortIDs() ? ZoneId.SHORT_IDS.getOrDefault(id, id) : id);
    }

    /**
     * Reads the "mapShortIDs" setting for this class. The supplier gives true as the fallback.
     */
    public static boolean mapShortIDs() {
        return SystemProperties.getBoolean(TimeZones.class, "mapShortIDs", () -> true);
    }

    /**
     * Gets the given TimeZone or the default TimeZone if null.
     *
     * @param timeZone What to check.
     * @return {@code timeZone} or the default TimeZone if null.
     */
    public static TimeZone toTimeZone(final TimeZone timeZone) {
        return ObjectUtils.getIfNull(timeZone, TimeZone::getDefault);
    }
}
