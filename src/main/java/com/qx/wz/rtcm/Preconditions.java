/*
 * Null helpers used by RtcmOptions.Builder; requireNonNull throws NullPointerException with the
 * message, otherwise returns the argument.
 */
package com.qx.wz.rtcm;

import java.util.Objects;

public final class Preconditions {

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static <T> T requireNonNull(T obj, String message) {
        return Objects.requireNonNull(obj, message);
    }
}
