package com.zennolor.ponyclub.utils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

/**
 * The server sends date-times as yyyy-MM-dd'T'HH:mm:ss.SSSZZ, for example
 * 2016-08-01T09:30:00.000+08:00. Displayed times are in the device's zone.
 */
public class TimeHelper {
    private static final DateTimeFormatter FORMAT_ISO_DATETIME = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    private static final DateTimeFormatter FORMAT_YYYYMMDD = DateTimeFormat.forPattern("yyyy-MM-dd");
    private static final DateTimeFormatter FORMAT_YYYYMMDD_HHMM = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static DateTime parseToISODateTime(String isoDateTime) {
        return FORMAT_ISO_DATETIME.parseDateTime(isoDateTime);
    }

    /**
     * 2016-08-01T09:30:00.000+08:00 gives "2016-08-01".
     */
    public static String parseToYYYYMMDD(String isoDateTime) {
        return FORMAT_YYYYMMDD.print(parseToISODateTime(isoDateTime));
    }

    /**
     * 2016-08-01T09:30:00.000+08:00 gives "2016-08-01 09:30".
     */
    public static String parseISODateTime(String isoDateTime) {
        return FORMAT_YYYYMMDD_HHMM.print(parseToISODateTime(isoDateTime));
    }

    /**
     * 刚刚 under a minute, then N分钟前, N小时前, N天前 under 30 days, and the date after that.
     */
    public static String buildTimeAgo(String isoDateTime) {
        DateTime time = parseToISODateTime(isoDateTime);
        long diff = DateTime.now().getMillis() - time.getMillis();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return String.format(Locale.ENGLISH, "%1$d分钟前", diff / MINUTE);
        } else if (diff < DAY) {
            return String.format(Locale.ENGLISH, "%1$d小时前", diff / HOUR);
        } else if (diff < 30 * DAY) {
            return String.format(Locale.ENGLISH, "%1$d天前", diff / DAY);
        } else {
            return FORMAT_YYYYMMDD.print(time);
        }
    }

    /**
     * Whether the morning of a yyyy-MM-dd day can still be reserved: any later day can, today only
     * before noon, a past day cannot.
     */
    public static boolean canPickAm(String date) {
        LocalDate day = FORMAT_YYYYMMDD.parseLocalDate(date);
        LocalDate today = LocalDate.now();
        if (day.isAfter(today)) {
            return true;
        } else if (day.isEqual(today)) {
            return DateTime.now().getHourOfDay() < 12;
        }
        return false;
    }
}
