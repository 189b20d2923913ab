package org.apache.commons.lang3.time;

import static org.junit.Assert.*;

import java.util.TimeZone;

import org.junit.Test;

public class TimeZonesTest {
    @Test
    public void gmtMappingSwitchAndDefaultForNull() {
        assertEquals("GMT", TimeZones.b.getID());
        assertEquals("GMT", TimeZones.b(TimeZones.a).getID());
        assertTrue(TimeZones.c());
        System.setProperty("TimeZones.mapShortIDs", "false");
        try {
            assertFalse(TimeZones.c());
        } finally {
            System.clearProperty("TimeZones.mapShortIDs");
        }
        assertEquals(TimeZone.getDefault(), TimeZones.d(null));
        TimeZone utc = TimeZone.getTimeZone("UTC");
        assertSame(utc, TimeZones.d(utc));
    }
}
