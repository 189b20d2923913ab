/*
 * Tests TimeZones: the GMT constant and lookup by GMT_ID, mapShortIDs reading the
 * "TimeZones.mapShortIDs" system property with true when it is unset, and toTimeZone giving the
 * default zone for null and returning any other zone as the same instance.
 */
package org.apache.commons.lang3.time;

import static org.junit.Assert.*;

import java.util.TimeZone;

import org.junit.Test;

public class TimeZonesTest {
    @Test
    public void gmtMappingSwitchAndDefaultForNull() {
        assertEquals("GMT", TimeZones.GMT.getID());
        assertEquals("GMT", TimeZones.getTimeZone(TimeZones.GMT_ID).getID());
        assertTrue(TimeZones.mapShortIDs());
        System.setProperty("TimeZones.mapShortIDs", "false");
        try {
            assertFalse(TimeZones.mapShortIDs());
        } finally {
            System.clearProperty("TimeZones.mapShortIDs");
        }
        assertEquals(TimeZone.getDefault(), TimeZones.toTimeZone(null));
        TimeZone utc = TimeZone.getTimeZone("UTC");
        assertSame(utc, TimeZones.toTimeZone(utc));
    }
}
