/*
 * Static log hooks that take a key with a message, or a throwable with values.
 */
package com.qx.wz.rtcm;

public final class RtcmLog {

    public static void info(String key, String log) {
    }

    public static void error(Throwable e, String key, Object... logs) {
    }

}
