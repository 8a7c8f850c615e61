package com.example.redhat.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateParser {

    public DateParser() {
    }

    // Full format (time<AMPM>, date, year)
    public String getDate(String timeStamp) {
        // Month names and AM/PM markers follow the device's default locale. Input must match
        // "yyyy-MM-dd HH:mm:ss" or it comes back as is.
        DateFormat out = new SimpleDateFormat("h:mm a  dd MMM yyyy", Locale.getDefault());
        DateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return parseDate(out, in, timeStamp);
    }

    // Receives (yyyy-MM-dd HH:mm:ss) and return (yyyy) from it.
    public String getYearFromTimestamp(String timeStamp) {
        DateFormat out = new SimpleDateFormat("yyyy", Locale.getDefault());
        DateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return parseDate(out, in, timeStamp);
    }

    // Receives (yyyy-MM-dd HH:mm:ss) and return (hh:mm a  dd MMM) from it.
    public String getDateAndMonthFromTimestamp(String timeStamp) {
        DateFormat out = new SimpleDateFormat("hh:mm a  dd MMM", Locale.getDefault());
        DateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return parseDate(out, in, timeStamp);
    }

    // get current year
    public String getYear() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
        return outputFormat.format(calendar.getTime());
    }

    // used to convert a (dd-MM-yyyy) date to (yyyy-MM-dd) format
    public String formatDateForBusApi(String date) {
        DateFormat out = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        DateFormat in = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        return parseDate(out, in, date);
    }


    public String getAMPM(String time) {
        DateFormat out = new SimpleDateFormat("a", Locale.getDefault());
        DateFormat in = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return parseDate(out, in, time);
    }

    /**
     * func to calculate difference between starting and arrival time
     *
     * @param start start time
     * @param end   arrival time
     * @return time difference
     */

    public String getTimeDifference(String start, String end) {

        String res = "--NA--";

        SimpleDateFormat sdf12HourFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        SimpleDateFormat sdf24HourFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat sdfForCalculation = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // Let's convert 12 hour time format to 24-hour format
        String start24 = parseDate(sdf24HourFormat, sdf12HourFormat, start);
        String end24 = parseDate(sdf24HourFormat, sdf12HourFormat, end);

        Date startTime = null;
        Date arrivalTime = null;

        // If either time failed the 12-hour parse, parseDate returned it unchanged, so this HH:mm
        // parse fails and "--NA--" is returned.
        try {
            startTime = sdfForCalculation.parse(start24);
            arrivalTime = sdfForCalculation.parse(end24);
        } catch (ParseException e) {
            return res;
        }


        long difference = 0;
        int hours = 0;
        int min = 0;
        if (startTime != null && arrivalTime != null) {
            // Both times parsed from "HH:mm" fall on the same epoch day. The difference therefore
            // lies within 24 hours either way, and it is negative when arrival is the earlier
            // clock time.
            difference = arrivalTime.getTime() - startTime.getTime();
            hours = (int) ((difference / (1000 * 60 * 60)) % 24);
            min = (int) ((difference / (1000 * 60)) % 60);
        }
        res = hours + "h:" + min + "m";

        // arrival on the next day: wrap the negative difference around 24 hours, also when it is
        // under an hour
        if (hours < 0 || min < 0) {
            if (!getAMPM(start).equals(getAMPM(end))) {
                hours += 24;
                if (min < 0) {
                    min += 60;
                    hours -= 1;
                }
                res = hours + "h:" + min + "m";
            } else {
                res = "--NA--";
            }
        }

        // if hours is 0 then do not show; a negative minute count left by "--NA--" stays "--NA--"
        if (hours == 0 && min >= 0) {
            res = (min == 0) ? "--NA--" : min + "m";
        }
        return res;
    }

    /**
     * Unparseable text is returned unchanged apart from uppercasing. Every result is uppercased,
     * so AM/PM markers come out as "AM" or "PM".
     */
    private String parseDate(DateFormat out, DateFormat in, String timeStamp) {
        try {
            timeStamp = out.format(in.parse(timeStamp));
        } catch (ParseException e) {
            // keep the input unchanged when it cannot be parsed
        }
        return timeStamp.toUpperCase();
    }
}
