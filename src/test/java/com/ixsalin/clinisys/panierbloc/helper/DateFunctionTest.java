/*
 * Tests DateFunction: conversion between the server form and dd/MM/yyyy, strict validation of a
 * typed date, start-of-day timestamps, age in days and the text of a PIN lock end. The expected
 * values are built with GregorianCalendar and Calendar.getInstance, which use the default time
 * zone, so the checks hold in whatever zone the tests run.
 */
package com.ixsalin.clinisys.panierbloc.helper;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Dates as the server sends them (yyyy-MM-dd'T'HH:mm:ss) and as the screens show them (dd/MM/yyyy). */
public class DateFunctionTest {

    @Test
    public void convertsBetweenServerAndScreenForms() {
        assertEquals("15/03/2024", DateFunction.getDate("2024-03-15T00:00:00"));
        // A date already in screen form comes back unchanged, and an empty string stays empty.
        assertEquals("15/03/2024", DateFunction.getDate("15/03/2024"));
        assertEquals("", DateFunction.getDate(""));
        assertEquals("2024-03-15T00:00:00", DateFunction.getStringToDate("15/03/2024"));
        // a scanned date shown again through getDate is the date scanned
        assertEquals("29/02/2024", DateFunction.getDate(DateFunction.getStringToDate("29/02/2024")));
    }

    @Test
    public void acceptsOnlyAStrictDayMonthYear() {
        assertTrue(DateFunction.isDateValid("29/02/2024"));
        // Rejected in turn: no year, a two-digit year, one-digit day and month, 31 February, 29
        // February of a non-leap year, other separators, the server form and the empty string.
        for (String bad : new String[]{"15/03", "15/03/24", "1/3/2024", "31/02/2024", "29/02/2023",
                "15-03-2024", "2024-03-15T00:00:00", ""}) {
            assertFalse(bad, DateFunction.isDateValid(bad));
        }
    }

    @Test
    public void timestampsAreTheStartOfTheDayForBothForms() {
        // Calendar months count from zero, hence the MARCH constant rather than 3.
        long midnight = new GregorianCalendar(2024, Calendar.MARCH, 15).getTimeInMillis();
        assertEquals(midnight, DateFunction.convertStringToTimestamp("15/03/2024"));
        // the server date carries a time: a scanned date of that same day is not before it
        assertEquals(midnight, DateFunction.convertStringToTimestamp("2024-03-15T14:30:00"));
        // The day before gives a strictly smaller timestamp.
        assertTrue(DateFunction.convertStringToTimestamp("14/03/2024") < midnight);
        // Unreadable input gives 0 instead of an exception, whether empty or with the wrong
        // separator.
        assertEquals(0, DateFunction.convertStringToTimestamp(""));
        assertEquals(0, DateFunction.convertStringToTimestamp("15.03.2024"));
    }

    @Test
    public void ageInDaysIsCountedToTodayAndZeroWhenUnreadable() {
        Calendar c = Calendar.getInstance();
        // Moves today back by 1100 days; the expected age is the text "1100".
        c.add(Calendar.DAY_OF_YEAR, -1100);
        String birth = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(c.getTime());
        assertEquals("1100", DateFunction.getAgeEnJours_(birth));
        assertEquals("0", DateFunction.getAgeEnJours_(""));
    }

    @Test
    public void pinLockEndShowsDayAndTime() {
        long millis = new GregorianCalendar(2024, Calendar.MARCH, 5, 9, 7, 30).getTimeInMillis();
        // Day, month, hour and minute are padded to two digits on a 24-hour clock, and the seconds
        // are dropped.
        assertEquals("05/03/2024 09:07", DateFunction.getDatePin(millis));
    }
}
