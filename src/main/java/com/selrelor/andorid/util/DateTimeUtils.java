/*
 * Converts between date-time text, epoch milliseconds and zone-shifted values, and turns past
 * instants into relative "ago" labels. Each method builds its own SimpleDateFormat, so no
 * formatter is shared between calls. Parsing and formatting run in the JVM default zone unless a
 * method sets UTC, and the zone-shift helpers move a millisecond value by the difference of two
 * raw offsets. getElapsedTimeFromString moves a server timestamp into the default zone, parses it
 * with getTimeInMillisFromString and returns compact codes such as "5.0M", "2.0:5H" or "3.0D".
 * convertElapsedTimeString later expands such codes into localized phrases taken from string
 * resources.
 */
package com.selrelor.andorid.util;

import android.content.Context;
import android.text.TextUtils;

import com.selrelor.common_constants.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateTimeUtils {
    /**
     * Patterns shared by the formatting helpers; the month-name pattern is also the fallback for
     * relative-time labels that cannot be shown as relative.
     */
    public static final String DEFAULT_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_TIMESTAMP_FORMAT_WITH_MILLI_SECONDS = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String TIMESTAMP_FORMAT_WITH_MONTH_NAME = "MMM dd yyyy, HH:mm";

    /**
     * Gets the time in MillieSeconds from date time string
     *
     * @param dateTime   Date Time String
     * @param dateFormat Date Time Format
     * @return Time In MillieSeconds
     */
    public static long getTimeInMillisFromString(String dateTime, String dateFormat) {
        // Both the text and the pattern must be non-empty; in that case, and when parsing fails,
        // -1 is returned, so callers such as getElapsedTimeFromString test for a result above
        // zero.
        if (!TextUtils.isEmpty(dateTime) && !TextUtils.isEmpty(dateFormat)) {
            // No zone is set, so the text is read as wall-clock time in the device's default zone.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            try {
                return sdf.parse(dateTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /*
    Parses a timestamp given in UTC into milliseconds
     */
    public static long getGmtTimeInMillisFromString(String dateTime, String dateFormat) {
        if (!TextUtils.isEmpty(dateTime) && !TextUtils.isEmpty(dateFormat)) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            // Setting UTC makes the result independent of the device zone: the same text gives the
            // same milliseconds on every device.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return sdf.parse(dateTime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public static long dateToUTC(Date d) {
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // getOffset takes the instant, so daylight saving in force at that moment is included; in
        // a zone at UTC+2 the value moves back 7,200,000 ms.
        Date date = new Date(d.getTime() - tz.getOffset(d.getTime()));
        long time = date.getTime();
        return time;
    }

    /**
     * Gets current time in GMT in milliseconds
     *
     * @return Time in milliSeconds
     */
    public static long getGmtTimeInMillis() {
        Calendar calendar = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        // Subtracting the local offset from the current epoch time gives a value that, formatted
        // in the default zone, shows the current UTC wall-clock time.
        long gmtTime = currentTime - calendar.getTimeZone().getOffset(currentTime);
        return gmtTime;
    }

    public static String getCurrentTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT);
        String date = sdf.format(new Date());
        return date;
    }

    /**
     * Gets the user specified time in user specified format
     *
     * @param timeInMillis time in milli seconds
     * @param pattern      timestamp format like "yyyy-MM-dd HH:mm:ss", "MMM dd yyyy, HH:mm" etc.
     * @return formatted time in string
     */
    public static String getTimeDisplayString(long timeInMillis, String pattern) {
        // The pattern is used as given; an invalid pattern makes the SimpleDateFormat constructor
        // throw IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String timeDisplayString = sdf.format(new Date(timeInMillis));
        return timeDisplayString;
    }

    public static String getCurrentTimeForPush() {
        SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT_WITH_MONTH_NAME);
        String date = sdf.format(new Date());
        return date;
    }

    public static String getCurrentTimeStringWithMilliSeconds() {
        SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT_WITH_MILLI_SECONDS);
        String date = sdf.format(new Date());
        return date;
    }

    public static String getElapsedTimeString(long eventTimeInMillis) {
        // Delegates with the month-name pattern, which is used for events outside the relative
        // range.
        return getElapsedTimeString(eventTimeInMillis, TIMESTAMP_FORMAT_WITH_MONTH_NAME);
    }

    public static String getElapsedTimeString(long eventTimeInMillis, String customFormat) {
        String elapsedTimeString = "";
        long currentTimeInMillis = System.currentTimeMillis();
        // A negative difference, meaning an event in the future, skips every relative label and
        // ends in the absolute date below.
        long timeDifference = currentTimeInMillis - eventTimeInMillis;
        if (timeDifference >= 0) {
            // Integer division truncates: 119,999 ms counts as 1 minute, and 59,999 ms counts as
            // 0, which gives "Just now".
            long minutes = timeDifference / (60 * 1000);
            DecimalFormat df = new DecimalFormat("0.#");
            if (minutes < 1) {
                elapsedTimeString = "Just now";
            } else if (minutes < 60) {
                if (minutes == 1) {
                    elapsedTimeString = "1 min ago";
                } else {
                    elapsedTimeString = df.format(Math.floor(minutes)) + " mins ago";
                }
            } else {
                // From 60 minutes on, the label shows hours and leftover minutes. For example, 125
                // minutes gives 2 hours with a remainder of 5, so "2 hrs 5 mins ago". Exactly 60
                // minutes gives "1 hr ago", because a zero remainder appends nothing.
                long hours = minutes / 60;
                if (hours < 24) {
                    double remainingMinutes = Math.floor(minutes % 60);
                    StringBuilder elapsedTime = new StringBuilder();
                    if (Math.floor(hours) == 1) {
                        elapsedTime.append("1 hr");
                    } else {
                        elapsedTime.append(df.format(hours)).append(" hrs");
                    }

                    if (remainingMinutes > 0) {
                        elapsedTime.append(" ").append(df.format(remainingMinutes)).append(remainingMinutes > 1 ? " mins" : " min");
                    }
                    elapsedTime.append(" ago");
                    elapsedTimeString = elapsedTime.toString();
                } else {
                    // hours / 24 is already integer division, so 47 hours gives "1 day ago" and 50
                    // hours gives "2 days ago"; at 30 days or more the string stays empty.
                    double days = Math.floor(hours / 24);
                    if (days < 30) {
                        elapsedTimeString = df.format(days) + (days > 1 ? " days" : " day") + " ago";
                    }
                }
            }
        }

        // An empty string here covers future events and events 30 days or older. Both are shown as
        // an absolute date, and an empty custom pattern falls back to the month-name format.
        if(TextUtils.isEmpty(elapsedTimeString)) {
            if(TextUtils.isEmpty(customFormat)) {
                customFormat = TIMESTAMP_FORMAT_WITH_MONTH_NAME;
            }
            SimpleDateFormat sdf = new SimpleDateFormat(customFormat);
            elapsedTimeString = sdf.format(new Date(eventTimeInMillis));
        }

        return elapsedTimeString;
    }

    public static String getElapsedTimeFromString(String dateTime, String dateFormat, String customFormat, String sourceTimeZone) {
        if (!TextUtils.isEmpty(dateTime) && !TextUtils.isEmpty(dateFormat)) {
            // The text is first moved from the named source zone into the default zone using raw
            // offsets, keeping dateFormat, so it can be parsed as local time next;
            // TimeZone.getTimeZone yields GMT for an unknown ID.
            String timeInUserTimeZone = convertTimeToATimeZone(dateTime, dateFormat, TimeZone.getTimeZone(sourceTimeZone),
                    TimeZone.getDefault(), dateFormat);
            long timeInMilliseconds = getTimeInMillisFromString(timeInUserTimeZone, dateFormat);
            // The check above zero also rejects the -1 that signals a parse failure.
            if (timeInMilliseconds > 0) {
                long difference = Calendar.getInstance().getTimeInMillis() - timeInMilliseconds;
                // A zero or negative difference, like any other failed check, falls through to the
                // empty string.
                if (difference > 0) {
                    long differenceMinutes = difference / (1000 * 60);
                    if (differenceMinutes < 60) { //M
                        // Math.floor turns the long into a double, so 5 minutes becomes "5.0M";
                        // convertElapsedTimeString strips the ".0".
                        return Math.floor(differenceMinutes) + "M";
                    } else {
                        long differenceHours = differenceMinutes / 60;
                        if (differenceHours < 24) { // HH:mm
                            long remainingMinutes = differenceMinutes % 60;
                            // Only the hours go through Math.floor, so 125 minutes gives "2.0:5H",
                            // with the minutes unpadded.
                            return Math.floor(differenceHours) + ":" + remainingMinutes + "H";
                        } else {
                            long differenceDays = differenceHours / 24;
                            if (differenceDays < 30) { //D
                                return Math.floor(differenceDays) + "D";
                            } else {
                                // At 30 days or more, the absolute date is returned only when
                                // customFormat is set; otherwise the result is the empty string.
                                if (!TextUtils.isEmpty(customFormat)) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(customFormat);
                                    return simpleDateFormat.format(new Date(timeInMilliseconds));
                                }
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    public static long convertTimeToATimeZone(long timeInMillis,
                                              TimeZone currentTimeZone,
                                              TimeZone convertTimeZone) {
        // The result stays 0 when no source zone is given.
        long convertedTime = 0;
        if (currentTimeZone != null) {
            // getRawOffset is the zone's standard offset without daylight saving, so the shift is
            // the same all year; from UTC to a zone at UTC+5:30 it adds 19,800,000 ms.
            long sourceTimeZoneOffset = currentTimeZone.getRawOffset();
            long destinationTimeZoneOffset;

            if (convertTimeZone != null) {
                destinationTimeZoneOffset = convertTimeZone.getRawOffset();
            } else {
                // A null target zone means the device default zone.
                destinationTimeZoneOffset = TimeZone.getDefault().getRawOffset();
            }
            convertedTime = timeInMillis + (destinationTimeZoneOffset - sourceTimeZoneOffset);
        }
        return convertedTime;
    }

    public static String convertTimeToATimeZone(String timeString,
                                                String currentTimeFormat,
                                                TimeZone currentTimeZone,
                                                TimeZone convertTimeZone,
                                                String convertedTimeFormat) {

        Date convertedTimeDate = new Date();

        /*When an invalid or empty time format is specified we will use default format*/
        if (TextUtils.isEmpty(currentTimeFormat)) {
            currentTimeFormat = DEFAULT_TIMESTAMP_FORMAT;
        }
        if (TextUtils.isEmpty(convertedTimeFormat)) {
            convertedTimeFormat = DEFAULT_TIMESTAMP_FORMAT;
        }
        SimpleDateFormat currentDateFormat = new SimpleDateFormat(currentTimeFormat);
        Date currentTimeDate;
        try {
            // Parsing uses the default zone and so does the formatting below, so the default zone
            // cancels out and only the raw-offset shift changes the wall-clock text; unparseable
            // text returns "" at once.
            currentTimeDate = currentDateFormat.parse(timeString);
        } catch (ParseException e) {
            return "";
        }
        long currentTimeMillis = currentTimeDate.getTime();
        long convertedTimeInMillis = convertTimeToATimeZone(currentTimeMillis,
                currentTimeZone, convertTimeZone);
        SimpleDateFormat convertedDateFormat = new SimpleDateFormat(convertedTimeFormat);
        String convertedTime = convertedDateFormat.format(new Date(convertedTimeInMillis));
        return convertedTime;
    }

    public static String convertElapsedTimeString(String serverTime, Context context) {
        String elapsedTime = "";
        if (!TextUtils.isEmpty(serverTime)) {
            // Strip the '.0' that a floating-point value leaves in the time string
            // example: 23.0H or 45.0M
            serverTime = serverTime.replace(".0","");

            // Branches are tried in the order M, H, D, so the first matching letter decides; these
            // are the codes built by getElapsedTimeFromString.
            if (serverTime.contains("M")) {
                elapsedTime = serverTime.replace("M", "");
                // Integer.valueOf throws NumberFormatException if the text left after removing the
                // letter is not an integer.
                if (Integer.valueOf(elapsedTime) > 1) {
                    elapsedTime = elapsedTime + " " + context.getResources().getString(R.string.minutes_ago_string);
                } else if (Integer.valueOf(elapsedTime) == 1) {
                    elapsedTime = elapsedTime + " " + context.getResources().getString(R.string.minute_ago_string);
                } else {
                    elapsedTime = context.getResources().getString(R.string.just_now_string);
                }

            } else if (serverTime.contains("H")) {
                // Expects "hours:minutes". For example, "2.0:5H" becomes "2:5" and splits into 2
                // and 5, giving the plural hours label, then 5 and the singular minute-ago label.
                // Without a colon, the access to index 1 throws.
                String[] hhmm = serverTime.replace("H", "").split(":");
                if (Integer.valueOf(hhmm[0]) > 1) {
                    elapsedTime = hhmm[0] + " " + context.getResources().getString(R.string.hours_string);
                } else {
                    elapsedTime = hhmm[0] + " " + context.getResources().getString(R.string.hour_string);
                }

                if (Integer.valueOf(hhmm[1]) > 1) {
                    elapsedTime = elapsedTime + " " + hhmm[1] + " " + context.getResources().getString(R.string.minutes_ago_string);
                } else if (Integer.valueOf(hhmm[1]) == 1) {
                    elapsedTime = elapsedTime + " " + hhmm[1] + " " + context.getResources().getString(R.string.minute_ago_string);
                } else {
                    // With 0 leftover minutes, only the ago word follows the hours.
                    elapsedTime = elapsedTime + " " + context.getResources().getString(R.string.ago_string);
                }

            } else if (serverTime.contains("D")) {
                elapsedTime = serverTime.replace("D", "");
                // A count of 1 or less takes the singular day label.
                if (Integer.valueOf(elapsedTime) > 1) {
                    elapsedTime = elapsedTime + " " + context.getResources().getString(R.string.days_ago_string);
                } else {
                    elapsedTime = elapsedTime + " " + context.getResources().getString(R.string.day_ago_string);
                }
            } else {
                // A time string that matches none of the known formats is returned unchanged
                elapsedTime = serverTime;
            }
        }
        return elapsedTime;
    }

    public static String getTodaysTimeInString() {
        // Same layout as the default pattern but without seconds, formatted in the default zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(new Date());
    }

    public static long getStartOfTheDay(long currentTime) {
        // Calendar.getInstance uses the default zone, so the result is local midnight of the day
        // containing currentTime; clearing only these four fields keeps the year, month and day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
