package com.qx.wz.rtcm;

public final class StringChecks {

    /**
     * Throws IllegalArgumentException with the message when value is null, empty or only
     * whitespace. Otherwise it returns value.
     */
    public static String requireNotBlank(String value, String message) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
