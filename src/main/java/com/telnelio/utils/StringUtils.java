/*
 * Static helpers for null checks, HTML stripping, byte-size text, timestamp conversion in both
 * directions, and underscore-separated capitalization.
 */
package com.telnelio.utils;

import android.text.Html;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Convenience methods for working with strings
 */
public class StringUtils {
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
    private static final String DATE_LOCALE = "US";
    private static final String DATE_TIMEZONE = "US/Mountain";

    /**
     * isNullOrEmpty treats the literal text null like a missing value.
     */
    private static final String NULL_HACK = "null";

    public static boolean isNullOrEmpty(String data) {
        return data == null || data.equals(NULL_HACK) || data.length() == 0;
    }

    public static String stripHtml(String html) {
        if (html != null) {
            // Newlines are removed first because . in the head pattern does not match line breaks,
            // so a head block spanning several lines would otherwise survive.
            String newHtml = html.replaceAll("\n", "");
            newHtml = newHtml.replaceAll("<head>.*</head>", "");
            newHtml = newHtml.replaceAll("</*p[^>]*>", "");
            // Html.fromHtml turns what is left into plain text, then tabs are removed; null input
            // returns null.
            return Html.fromHtml(newHtml).toString().replaceAll("\t", "");
        }
        return null;
    }

    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) return (bytes < 0 ? 0 : bytes) + " B";
        // exp picks the unit: 1536 bytes gives a log ratio of about 1.06, so exp is 1, the prefix
        // is K and 1536/1024 = 1.5, printed as 1.5 KB; negatives under 1024 print as 0 B.
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String pre = String.valueOf(("KMGTPE").charAt(exp - 1));
        double humanBytes = bytes / Math.pow(1024, exp);
        humanBytes = humanBytes < 0 ? 0 : humanBytes;
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale.
        return String.format(Locale.ENGLISH, "%.1f %sB", humanBytes, pre);
    }

    public static String formatTimestamp(Long timestamp) {
        if (timestamp != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            // Uses the same pattern, locale and US/Mountain zone as the String overload, so the
            // two convert back and forth; zero yields null.
            DateFormat sdf = new SimpleDateFormat(DATE_FORMAT, new Locale(DATE_LOCALE));
            sdf.setTimeZone(TimeZone.getTimeZone(DATE_TIMEZONE));
            return sdf.format(calendar.getTime());
        }
        return null;
    }

    public static Long formatTimestamp(String timestamp) {
        if (timestamp != null) {
            try {
                DateFormat format = new SimpleDateFormat(DATE_FORMAT, new Locale(DATE_LOCALE));
                format.setTimeZone(TimeZone.getTimeZone(DATE_TIMEZONE));
                Date date = format.parse(timestamp);
                return date.getTime();
            } catch (ParseException e) {
                // Unparseable text is logged and falls through to return null, as does null input.
                Log.d("ParseException", e.getMessage());
            }
        }
        return null;
    }

    public static String camelCase(String expression) {
        // Lowercases everything, then capitalizes the first letter and each letter after an
        // underscore; the underscores stay, so NOT_DOWNLOADED becomes Not_Downloaded.
        return WordUtils.capitalizeFully(expression, new char[]{'_'});
    }

}
