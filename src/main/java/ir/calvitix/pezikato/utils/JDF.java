/*
 * Wraps Roozh in two static conversions that each build a fresh Roozh, so calls share no state and
 * can run from any thread. Each returns the converted {year, month, day} as a new three-element
 * array.
 */
package ir.calvitix.pezikato.utils;

import ir.calvitix.myutils.utils.Roozh;

/**
 * Static Jalali/Gregorian conversion; months are 1-based in and out. The arithmetic is Roozh's.
 */
public class JDF {

    public static int[] gregorian_to_jalali(int gy, int gm, int gd) {
        Roozh roozh = new Roozh();
        roozh.GregorianToPersian(gy, gm, gd);
        return new int[]{roozh.getYear(), roozh.getMonth(), roozh.getDay()};
    }

    public static int[] jalali_to_gregorian(int jy, int jm, int jd) {
        Roozh roozh = new Roozh();
        roozh.PersianToGregorian(jy, jm, jd);
        return new int[]{roozh.getYear(), roozh.getMonth(), roozh.getDay()};
    }
}
