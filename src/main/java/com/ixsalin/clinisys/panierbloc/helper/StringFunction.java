/*
 * Cuts a string to a maximum length, turning null into an empty string.
 */
package com.ixsalin.clinisys.panierbloc.helper;

public class StringFunction {

    /** At most max characters. */
    public static String subString(String s, int max) {
        if (s == null) return "";
        return s.length() > max ? s.substring(0, max) : s;
    }
}
