/*
 * Collects each status, RTCM snippet and query result the library delivers into plain lists. It
 * also gives the tests shared helpers: has looks up a status code, options builds valid options,
 * and await pumps the main looper until a condition holds. Callbacks posted to the main looper run
 * only while await idles it, so the lists are filled on the test thread.
 */
package com.qx.wz.rtcm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Records what the library hands a caller; callbacks on the main looper run inside await. */
class Recorder implements RtcmListener, StatusListener, QueryListener {

    final List<String> statuses = new ArrayList<>();
    final List<RtcmSnippet> snippets = new ArrayList<>();
    final List<List<Object>> results = new ArrayList<>();

    @Override
    public void onStatusChanged(int statusCode, String des) {
        statuses.add(statusCode + " " + des);
    }

    @Override
    public void onRtcmChanged(RtcmSnippet rtcmSnippet) {
        snippets.add(rtcmSnippet);
    }

    @Override
    public void onStatus(int status, String des) {
        statuses.add(status + " " + des);
    }

    @Override
    public void onQueryResult(List<Object> result) {
        results.add(result);
    }

    boolean has(int status) {
        // The trailing space keeps codes apart: has(1) matches "1 initialised ..." but not "10 GGA
        // refused ...", which starts with "10 ".
        return statuses.stream().anyMatch(s -> s.startsWith(status + " "));
    }

    static RtcmOptions options(RtcmListener listener, String deviceId) {
        return new RtcmOptions.Builder().setContext(RuntimeEnvironment.getApplication())
                .setDsk("dsk-key").setDss("dss-secret").setDeviceId(deviceId).setDeviceType("rover")
                .setListener(listener).build();
    }

    /** Runs the main looper until done holds; fails after five seconds. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets the library's own threads make progress between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
