/*
 * Converts between the sync server's date strings, Date objects and epoch milliseconds, and
 * formats dates for display. Server strings are read as UTC, either in the ISO form with "T" or in
 * the space-separated sync form. Each call builds its own formatter, from createUtcDateFormat or a
 * local SimpleDateFormat. Bad input is handled differently per method: it gives null, an empty
 * string, 0, the current time, or a thrown ParseException.
 */
package com.server.auditor.ssh.client.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.synchronization.SyncConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtils {
    public static long toDays(long milliseconds) {

        // Each step divides with truncation, so partial days are dropped: 172,799,999 ms gives
        // 172,799 s, then 2,879 min, then 47 h, and so 1 day.
        final long seconds = milliseconds / 1000;

        final long minutes = seconds / 60;

        final long hours = minutes / 60;

        return hours / 24;
    }

    /**
     * Rewrites an ISO string into the sync form, with a space in place of "T"; both sides use UTC,
     * so the clock time is unchanged. Text after the seconds is ignored, and null, empty or
     * unparsable input gives null.
     */
    public static String formatIsoDateString(String isoDateString){
        if (TextUtils.isEmpty(isoDateString)) {
            return null;
        }
        SimpleDateFormat dateFormat = createUtcDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date parsedDate;
        try {
            parsedDate = dateFormat.parse(isoDateString);
            return formatSyncDate(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatSyncDate(Date date) {
        SimpleDateFormat dateFormat = createUtcDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    private static Calendar currentCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar;
    }

    /**
     * Unlike parseSyncDateMillis, bad input throws ParseException here instead of giving 0.
     */
    @SuppressLint("SimpleDateFormat")
    public static long parseUtcIsoDate(String isoDate) throws ParseException {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.parse(isoDate).getTime();
    }

    public static CharSequence relativeDayLabel(long createdAt) {
        CharSequence timestamp = DateUtils.getRelativeTimeSpanString(
                createdAt,
                System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS
        );

        // A time on today's date becomes the localized today label; every other result is
        // returned as is.
        if (DateUtils.isToday(createdAt)) {
            timestamp = TermiusApplication.getTermiusAppContext().getString(R.string.relative_day_today);
        }

        return timestamp;
    }

    /**
     * A time on the same day of year and year as now is reformatted with the today format. Otherwise the
     * input comes back unchanged, and unparsable input gives "".
     */
    public static String formatLastSyncTime(String updatedOn) {
        try {
            Date date = SyncConstants.LastSyncTime.sLastSyncFormat.parse(updatedOn);
            Calendar calendar = Calendar.getInstance();
            // Both calendars use the device's default time zone, so "today" is judged in local
            // time.
            calendar.setTime(date);

            int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            Calendar now = currentCalendar();
            if (dayOfYear == now.get(Calendar.DAY_OF_YEAR)
                    && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                return SyncConstants.LastSyncTime.sLastSyncFomratToday.format(date);
            } else {
                return updatedOn;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Locale.US keeps digits and month names ASCII whatever the device locale; a new instance per
     * call avoids sharing a SimpleDateFormat, which is not thread-safe.
     */
    public static SimpleDateFormat createUtcDateFormat(String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    public static Date parseSyncDate(String date){
        SimpleDateFormat syncDateFormat = createUtcDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return syncDateFormat.parse(date);
        } catch (ParseException e) {
            // Unparsable input falls back to the current moment instead of null.
            return new Date();
        }
    }

    public static long parseSyncDateMillis(String date){
        if (date == null || TextUtils.isEmpty(date)) {
            return 0;
        }
        // Every "T" becomes a space, so an ISO string and a sync string both fit the one pattern
        // below.
        date = date.replaceAll("T", " ");
        final ParsePosition pos = new ParsePosition(0);
        final SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpledateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Unparsable input yields 0 too.
        final Date parsed = simpledateformat.parse(date, pos);
        return parsed == null ? 0 : parsed.getTime();
    }
}
