/*
 * Checks the time and input helpers on the Robolectric runner, pinning Joda-Time's clock wherever
 * a result depends on the current time. Time strings are built with the ISO pattern in the default
 * zone, so the expected dates and times are local ones. realClock restores the system clock after
 * each test so that a fixed time does not carry over.
 */
package com.zennolor.ponyclub;

import com.zennolor.ponyclub.utils.RegularHelper;
import com.zennolor.ponyclub.utils.TimeHelper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    /**
     * ZZ prints the offset with a colon, as in +08:00, matching the server strings parsed below.
     */
    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ";

    @After
    public void realClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void serverTimesParsedAndShown() {
        // 09:30 at +08:00 is 01:30 UTC, so both sides are the same instant.
        assertEquals(new DateTime(2016, 8, 1, 1, 30, DateTimeZone.UTC).getMillis(),
                TimeHelper.parseToISODateTime("2016-08-01T09:30:00.000+08:00").getMillis());
        String local = new DateTime(2016, 8, 1, 9, 30).toString(ISO);
        assertEquals("2016-08-01", TimeHelper.parseToYYYYMMDD(local));
        assertEquals("2016-08-01 09:30", TimeHelper.parseISODateTime(local));
        // Ages are measured from this fixed moment: under a minute reads as just now, then the age
        // is given in minutes, hours or days.
        DateTime now = new DateTime(2020, 6, 15, 9, 0);
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        assertEquals("刚刚", TimeHelper.buildTimeAgo(now.minusSeconds(30).toString(ISO)));
        assertEquals("5分钟前", TimeHelper.buildTimeAgo(now.minusMinutes(5).toString(ISO)));
        assertEquals("3小时前", TimeHelper.buildTimeAgo(now.minusHours(3).toString(ISO)));
        assertEquals("2天前", TimeHelper.buildTimeAgo(now.minusDays(2).toString(ISO)));
        // At 40 days the plain date is returned, and 15 June minus 40 days is 6 May.
        assertEquals("2020-05-06", TimeHelper.buildTimeAgo(now.minusDays(40).toString(ISO)));
    }

    @Test
    public void morningPickableOnlyAheadOrBeforeNoon() {
        // At 9:00 a morning slot may be picked for today or later but not for a past day; at 15:00
        // today's morning can no longer be picked.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2020, 6, 15, 9, 0).getMillis());
        assertFalse(TimeHelper.canPickAm("2020-06-14"));
        assertTrue(TimeHelper.canPickAm("2020-06-15"));
        assertTrue(TimeHelper.canPickAm("2020-06-16"));
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2020, 6, 15, 15, 0).getMillis());
        assertFalse(TimeHelper.canPickAm("2020-06-15"));
        assertTrue(TimeHelper.canPickAm("2020-06-16"));
    }

    @Test
    public void mobileNumberAndCodeChecked() {
        // The accepted numbers have 11 digits and start with 13 or 19, while a 12 prefix, 10 or 12
        // digits, a letter or empty input are all rejected.
        assertTrue(RegularHelper.verifyMobileNumber("13800138000"));
        assertTrue(RegularHelper.verifyMobileNumber("19912345678"));
        assertFalse(RegularHelper.verifyMobileNumber("12800138000"));
        assertFalse(RegularHelper.verifyMobileNumber("1380013800"));
        assertFalse(RegularHelper.verifyMobileNumber("138001380001"));
        assertFalse(RegularHelper.verifyMobileNumber("1380013800a"));
        assertFalse(RegularHelper.verifyMobileNumber(""));
        // A code must be exactly 6 digits, and a leading zero is allowed.
        assertTrue(RegularHelper.verifyCode("012345"));
        assertFalse(RegularHelper.verifyCode("12345"));
        assertFalse(RegularHelper.verifyCode("1234567"));
        assertFalse(RegularHelper.verifyCode("12345a"));
        assertFalse(RegularHelper.verifyCode(""));
    }
}
