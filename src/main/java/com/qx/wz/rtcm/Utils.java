/*
 * Small helpers: orMainLooper falls back to the main looper for null, and asString returns null
 * for null or any non-String.
 */
package com.qx.wz.rtcm;

import android.os.Looper;

public class Utils {

    public static Looper orMainLooper(Looper looper) {
        if (looper == null) {
            return Looper.getMainLooper();
        }
        return looper;
    }

    public static String asString(Object o) {
        if (o instanceof String) {
            return (String) o;
        }
        return null;
    }
}
