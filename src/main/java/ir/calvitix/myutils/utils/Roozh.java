/*
 * Both conversions go through a Julian day number. GregorianToPersian computes it with the
 * standard formula, and PersianToGregorian computes it from the Persian year start plus the day of
 * the year. setJulianDay then derives the persian* fields from that day number. The year, month
 * and day fields hold whichever calendar was last converted to.
 */
package ir.calvitix.myutils.utils;

/**
 * Converts between the Persian (Jalali) and Gregorian calendars, months 1-based. After
 * GregorianToPersian the getters return the Persian date, after PersianToGregorian the Gregorian
 * one; getDayOfWeek, getMonthName and getLastDayOfMonth always describe the last converted day.
 * Persian leap years follow the 33-year cycle (years 1, 5, 9, 13, 17, 22, 26 and 30 of it).
 */
public class Roozh {
    /**
     * Julian day number of 1 Farvardin of year 1 in this scheme, fixed so that 1 Farvardin 1400 is
     * 21 March 2021.
     */
    private static final int PERSIAN_EPOCH = 1948320;
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    /**
     * These hold the result of the last conversion and are 0 before any conversion.
     */
    private int year, month, day;
    /**
     * persianMonth starts at 0, so getMonthName needs a conversion to have run first.
     */
    private int persianYear, persianMonth, persianDay;
    private int julianDay;

    public void GregorianToPersian(int year, int month, int day) {
        setJulianDay(gregorianToJulianDay(year, month, day));
        this.year = persianYear;
        this.month = persianMonth;
        this.day = persianDay;
    }

    public void PersianToGregorian(int year, int month, int day) {
        // This is the day of the year: months 1-7 start at (month-1)*31, and months 8-12 start at
        // 186+(month-7)*30. For example, month 7 day 1 gives 186, and month 8 day 1 gives 216.
        setJulianDay(persianYearStart(year) + (month <= 7 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day - 1);
        // Julian day number to Gregorian (Fliegel and Van Flandern).
        int a = julianDay + 32044;
        int b = (4 * a + 3) / 146097;
        int c = a - 146097 * b / 4;
        int d = (4 * c + 3) / 1461;
        int e = c - 1461 * d / 4;
        int m = (5 * e + 2) / 153;
        this.day = e - (153 * m + 2) / 5 + 1;
        // m counts months from March (0 to 11), so m/10 is 1 only for January and February, which
        // move to month 1-2 of the next year.
        this.month = m + 3 - 12 * (m / 10);
        this.year = 100 * b + d - 4800 + m / 10;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * 0 is Saturday, 6 is Friday.
     */
    public int getDayOfWeek() {
        // Julian day numbers mod 7 are 0 on a Monday, so adding 2 moves Saturday to 0.
        return (julianDay + 2) % 7;
    }

    public String getMonthName() {
        return MONTH_NAMES[persianMonth - 1];
    }

    /**
     * The length of the Persian month of the last converted day.
     */
    public int getLastDayOfMonth() {
        if (persianMonth <= 6)
            return 31;
        if (persianMonth <= 11)
            return 30;
        // Month 12 has 30 days only in a leap year.
        return isPersianLeap(persianYear) ? 30 : 29;
    }

    private void setJulianDay(int jd) {
        julianDay = jd;
        // The year is first estimated from the mean year length, and the two loops then settle on
        // the year whose start is at or before jd.
        persianYear = (int) ((jd - PERSIAN_EPOCH) / 365.2424) + 1;
        while (jd < persianYearStart(persianYear))
            persianYear--;
        while (jd >= persianYearStart(persianYear + 1))
            persianYear++;
        int dayOfYear = jd - persianYearStart(persianYear);
        // The first six months take 6*31 = 186 days. Day of year 185 is month 6 day 31, and 186 is
        // month 7 day 1.
        if (dayOfYear < 186) {
            persianMonth = dayOfYear / 31 + 1;
            persianDay = dayOfYear % 31 + 1;
        } else {
            persianMonth = (dayOfYear - 186) / 30 + 7;
            persianDay = (dayOfYear - 186) % 30 + 1;
        }
    }

    private static boolean isPersianLeap(int year) {
        // A year with remainder 0, such as 33, is not a leap year.
        int r = year % 33;
        return r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30;
    }

    /**
     * Julian day number of 1 Farvardin of the given year.
     */
    private static int persianYearStart(int year) {
        int n = year - 1;
        // Each full 33-year cycle adds 8 leap days, and the loop counts the leap years among the
        // first n%33 years of the current cycle. For year 1400: n = 1399 = 42*33+13, which gives
        // 336 + 4 (remainders 1, 5, 9 and 13) = 340.
        int leaps = n / 33 * 8;
        for (int r = 1; r <= n % 33; r++)
            if (isPersianLeap(r))
                leaps++;
        return PERSIAN_EPOCH + 365 * n + leaps;
    }

    private static int gregorianToJulianDay(int year, int month, int day) {
        // a is 1 only for January and February, so the year is counted from March and the leap day
        // falls at its end.
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
