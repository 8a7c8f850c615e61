/*
 * Checks DateParser's outputs for fixed inputs under the US locale, which the month names and the
 * AM/PM text depend on.
 */
package com.example.redhat;

import static org.junit.Assert.assertEquals;

import com.example.redhat.utils.DateParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

/** Job 17: the timestamp formats the adapters use, and the time-difference and bus-date calls. */
public class DateParserTest {

    private final DateParser parser = new DateParser();
    private Locale locale;

    /**
     * Saves the default locale before forcing US, so restore can put it back and later tests see
     * the locale they started with.
     */
    @Before
    public void english() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
    }

    @Test
    public void timestampsFormatAndUnparseableTextComesBackUppercased() {
        // 21:05 comes out as 9:05 PM here, with no leading zero, but as 09:05 PM in the
        // day-and-month form below.
        assertEquals("9:05 PM  20 SEP 2026", parser.getDate("2026-09-20 21:05:00"));
        assertEquals("2025", parser.getYearFromTimestamp("2025-11-02 10:15:00"));
        assertEquals("09:05 PM  20 SEP", parser.getDateAndMonthFromTimestamp("2026-09-20 21:05:00"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), parser.getYear());
        // Text that cannot be parsed is not rejected; it comes back uppercased.
        assertEquals("YESTERDAY", parser.getDate("yesterday"));
        // Day-month-year input is reordered to year-month-day.
        assertEquals("2026-12-17", parser.formatDateForBusApi("17-12-2026"));
        assertEquals("PM", parser.getAMPM("09:30 pm"));
    }

    @Test
    public void timeDifferenceWithinADayAndOvernight() {
        assertEquals("2h:30m", parser.getTimeDifference("10:00 AM", "12:30 PM"));
        // Under an hour the hours part is dropped, giving 45m rather than 0h:45m.
        assertEquals("45m", parser.getTimeDifference("11:30 AM", "12:15 PM"));
        // 10:30 PM to 02:00 AM is counted across midnight: 1h30m until midnight plus 2h gives
        // 3h:30m.
        assertEquals("3h:30m", parser.getTimeDifference("10:30 PM", "02:00 AM"));
        // Equal times, an earlier AM end and an unparseable start all give --NA--.
        assertEquals("--NA--", parser.getTimeDifference("10:00 AM", "10:00 AM"));
        assertEquals("--NA--", parser.getTimeDifference("11:00 AM", "09:00 AM"));
        assertEquals("--NA--", parser.getTimeDifference("noon", "09:00 AM"));
    }
}
