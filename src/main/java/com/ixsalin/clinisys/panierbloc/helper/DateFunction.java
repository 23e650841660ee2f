package com.ixsalin.clinisys.panierbloc.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates: the server sends yyyy-MM-dd'T'HH:mm:ss, the screens show and send dd/MM/yyyy.
 */
public class DateFunction {

    public static final String FORMAT_SERVEUR = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String FORMAT_DATE = "dd/MM/yyyy";

    /**
     * Server form -> dd/MM/yyyy; dd/MM/yyyy stays as it is; "" gives "". Text it cannot read is
     * given back unchanged, so nothing the server sent is lost from the screen.
     */
    public static String getDate(String date) {
        if (date == null) return "";
        if (isDateValid(date)) return date;
        Date d = parse(date);
        return d == null ? date : format(d, FORMAT_DATE);
    }

    /** dd/MM/yyyy -> server form (midnight), so getDate(getStringToDate(d)) is d. */
    public static String getStringToDate(String date) {
        Date d = parse(date);
        return d == null ? date : format(d, FORMAT_SERVEUR);
    }

    /** Strict dd/MM/yyyy only (a partial date is false). */
    public static boolean isDateValid(String date) {
        return date != null && date.matches("\\d{2}/\\d{2}/\\d{4}") && parse(date, FORMAT_DATE) != null;
    }

    /** Epoch millis of the start of that day (dd/MM/yyyy or server form), 0 when unreadable. */
    public static long convertStringToTimestamp(String date) {
        Date d = parse(date);
        return d == null ? 0 : d.getTime();
    }

    public static Calendar getDateCalender(String date) {
        Date d = parse(date);
        if (d == null) throw new IllegalArgumentException("Date invalide : " + date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return calendar;
    }

    public static String getDateString(Calendar calendar) {
        return format(calendar.getTime(), FORMAT_DATE);
    }

    /** Epoch millis -> dd/MM/yyyy HH:mm (end of the PIN lock). */
    public static String getDatePin(long millis) {
        return format(new Date(millis), "dd/MM/yyyy HH:mm");
    }

    /** Whole days from that date to today, "0" when unreadable. */
    public static String getAgeEnJours_(String date) {
        Date d = parse(date);
        if (d == null) return "0";
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // round: a change of summer time makes a day 23 or 25 hours long
        return String.valueOf(Math.round((today.getTimeInMillis() - d.getTime()) / 86400000.0));
    }

    // dd/MM/yyyy, or the server form read on its first 10 characters (yyyy-MM-dd); null otherwise
    private static Date parse(String date) {
        if (date == null) return null;
        if (date.matches("\\d{2}/\\d{2}/\\d{4}")) return parse(date, FORMAT_DATE);
        if (date.matches("\\d{4}-\\d{2}-\\d{2}.*")) return parse(date.substring(0, 10), "yyyy-MM-dd");
        return null;
    }

    private static Date parse(String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.FRANCE);
        sdf.setLenient(false);
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String format) {
        return new SimpleDateFormat(format, Locale.FRANCE).format(date);
    }
}
