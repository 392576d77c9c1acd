/*
 * Checks that when the native library cannot be loaded, a listener gets status -1 naming the
 * library, and that the manager still answers a listener added later.
 */
package com.qx.wz.rtcm;

import static com.qx.wz.rtcm.Recorder.await;
import static com.qx.wz.rtcm.Recorder.options;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs in a JVM with no native library on java.library.path (pom.xml, execution without-native). */
@RunWith(RobolectricTestRunner.class)
public class NativeLoadFailureTest {

    @Test
    public void listenersGetLoadErrorAndThreadLivesOn() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        RtcmManager rtcm = RtcmManager.getInstance();
        rtcm.init(options(null, "device-1"));
        rtcm.requestUpdates(first);
        await(() -> first.has(-1));
        assertTrue(first.statuses.get(0), first.statuses.get(0).contains("artcm_jni"));

        // The second listener gets its own -1 after the first is removed, so the load failure is
        // reported again to a newly added listener.
        rtcm.removeUpdates(first);
        rtcm.requestUpdates(second);
        await(() -> second.has(-1));
    }
}
