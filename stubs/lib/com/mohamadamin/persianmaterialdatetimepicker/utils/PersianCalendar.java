/*
 * Stand-in for the Persian date picker library's PersianCalendar
 * (com.mohamadamin.persianmaterialdatetimepicker.utils): today's date in the Jalali (Solar Hijri)
 * calendar. Months are 0-based (0 = Farvardin), days 1-based, as the library's callers expect.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Not a Calendar here: it only holds today's date, while the library's PersianCalendar extends
 * GregorianCalendar and can be set.
 */
public class PersianCalendar {

    private int persianYear, persianMonth, persianDay;

    public PersianCalendar() {
        Calendar today = Calendar.getInstance();
        // Days from 1 Farvardin 1400 (21 March 2021) to today, counted on UTC midnights.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        long days = utc.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;
        utc.set(2021, Calendar.MARCH, 21);
        days -= utc.getTimeInMillis() / DateUtils.DAY_IN_MILLIS;

        int year = 1400;
        while (days < 0) {
            year--;
            days += yearLength(year);
        }
        while (days >= yearLength(year)) {
            days -= yearLength(year);
            year++;
        }
        // The first six months have 31 days, the next five 30, Esfand 29 (30 in leap years).
        int month = days < 186 ? (int) (days / 31) : 6 + (int) ((days - 186) / 30);
        persianYear = year;
        persianMonth = month;
        persianDay = (int) (days - (month < 6 ? month * 31 : 186 + (month - 6) * 30)) + 1;
    }

    private static int yearLength(int year) {
        return isLeapYear(year) ? 366 : 365;
    }

    /**
     * Leap years follow the 33-year cycle: years 1, 5, 9, 13, 17, 22, 26 and 30 of it (stand-in
     * only: the date picker's Esfand length reads it too).
     */
    public static boolean isLeapYear(int year) {
        int r = year % 33;
        return r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30;
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }
}
