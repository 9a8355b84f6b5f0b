/*
 * Eager singleton of stateless conversions; getInstance always returns the one instance, and the
 * protected constructor allows subclassing. No method keeps state between calls; convertDateToStr
 * builds a fresh formatter each time.
 */
package com.fm.libcore4all.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Conversions of values to display texts and of nulls to empty values.
 */
public class ConvertUtils {
    private static final ConvertUtils INSTANCE = new ConvertUtils();

    public static ConvertUtils getInstance() {
        return INSTANCE;
    }

    protected ConvertUtils() {
    }

    /**
     * Null becomes "", any other string is returned unchanged.
     */
    public String convertNullToEmptyString(String value) {
        return value == null ? "" : value;
    }

    /**
     * Null becomes a new empty mutable list, any other list is returned as the same instance.
     */
    public <T> List<T> convertNullToEmptyCollection(List<T> list) {
        // A non-null list is the caller's own, so changes to the result change that list.
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * A new mutable list with the array's elements in their order; null gives an empty list.
     */
    public <T> List<T> convertArrayToList(T[] array) {
        if (array == null) {
            return new ArrayList<>();
        }
        // Copied into an ArrayList because Arrays.asList is fixed-size and backed by the array.
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Formats a duration or position given in milliseconds as "m:ss", or as "h:mm:ss" from one
     * hour on (e.g. 225000 -> "3:45", 3723000 -> "1:02:03"). Negative values count as 0.
     */
    public String formatMillis(long ms) {
        // Integer division drops the milliseconds: 225999 ms counts as 225 s and shows as "3:45".
        long totalSeconds = Math.max(ms, 0L) / 1000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            // Hours are not padded and can pass 99, for example 360000000 ms -> "100:00:00".
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Writes the number with its digits in groups of three separated by spaces, e.g.
     * 12345 -> "12 345", -1234567 -> "-1 234 567".
     */
    public String convertNumToStrFtSpaces(long number) {
        // The sign is stripped from the text rather than by negating, since Long.MIN_VALUE has no
        // positive counterpart.
        String digits = Long.toString(number);
        String sign = "";
        if (digits.startsWith("-")) {
            sign = "-";
            digits = digits.substring(1);
        }
        StringBuilder sb = new StringBuilder();
        // A length of 5 gives a first group of 2, so "12345" becomes "12" then " 345"; lengths
        // divisible by 3 start with a full group, so "123456" becomes "123 456".
        int firstGroup = digits.length() % 3;
        if (firstGroup == 0) {
            firstGroup = 3;
        }
        sb.append(digits, 0, firstGroup);
        for (int i = firstGroup; i < digits.length(); i += 3) {
            sb.append(' ').append(digits, i, i + 3);
        }
        return sign + sb;
    }

    /**
     * Null and 0 are false, any other value is true.
     */
    public boolean convertIntegerToBoolean(Integer value) {
        // The value is unboxed only after the null test.
        return value != null && value != 0;
    }

    /**
     * Formats the date with a SimpleDateFormat pattern (e.g. "HH:mm"); a null date gives "".
     */
    public String convertDateToStr(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // SimpleDateFormat is not thread-safe, so a new one per call keeps concurrent callers
        // apart; it uses the default locale and time zone.
        return new SimpleDateFormat(pattern).format(date);
    }
}
