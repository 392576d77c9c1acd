/*
 * Drives RtcmServiceManager directly by posting numbered messages to its own HandlerThread.
 * Callbacks are delivered on the main looper, where await runs them. Each test starts with message
 * 1 carrying options and message 2 registering the Recorder, and ends with message 4. In between,
 * the tests check account activation and refusal, a query result list, and a stop followed by a
 * resume.
 */
package com.qx.wz.rtcm;

import static com.qx.wz.rtcm.Recorder.await;
import static com.qx.wz.rtcm.Recorder.options;
import static org.junit.Assert.assertEquals;

import android.os.HandlerThread;
import android.os.Looper;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtcmServiceManagerTest {

    private final Recorder recorder = new Recorder();
    private HandlerThread thread;
    private RtcmServiceManager service;

    @Before
    public void startService() {
        thread = new HandlerThread("service");
        thread.start();
        service = new RtcmServiceManager(thread.getLooper());
        service.postMessage(1, options(recorder, "device-9"));
        service.postMessage(2, new RtcmListenerHandler(recorder, Looper.getMainLooper()));
    }

    @After
    public void stopService() throws InterruptedException {
        service.postMessage(4, null);
        // quitSafely still lets the already queued message 4 run before the looper ends, and join
        // keeps the thread from outliving the test.
        thread.quitSafely();
        thread.join();
    }

    @Test
    public void accountStatusReachesEverySession() {
        Recorder refused = new Recorder();
        service.postMessage(6, new AccountSession(recorder, Looper.getMainLooper(), "surveyor", "secret"));
        // A session with an empty last argument is refused with 21, while the first gets 20; the
        // recorder, also the options listener, sees both in posting order.
        service.postMessage(6, new AccountSession(refused, Looper.getMainLooper(), "surveyor", ""));
        await(() -> refused.has(21) && recorder.has(21));
        assertEquals(Arrays.asList("20 account surveyor activated", "21 account 'surveyor' refused"),
                recorder.statuses.subList(recorder.statuses.size() - 2, recorder.statuses.size()));
    }

    @Test
    public void planQueryListReachesItsListener() {
        service.postMessage(6, new AccountSession(recorder, Looper.getMainLooper(), "surveyor", "secret"));
        service.postMessage(13, new QueryResultHandler(recorder, Looper.getMainLooper()));
        await(() -> recorder.results.size() == 1);
        // The list holds the device id and type from the options and the account name from the
        // session.
        assertEquals(Arrays.asList("device-9", "rover", "surveyor"), recorder.results.get(0));
    }

    @Test
    public void resumeAfterStopRestartsNative() {
        service.postMessage(3, recorder);
        service.postMessage(14, null);
        await(() -> recorder.has(4));
        assertEquals("4 resumed for device device-9", recorder.statuses.get(recorder.statuses.size() - 1));
        assertEquals("3 stopped for device device-9", recorder.statuses.get(recorder.statuses.size() - 2));
    }
}
