package com.qx.wz.rtcm;

import android.os.HandlerThread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example, run with: mvn -B test -Dtest=RtcmExample
 * It asks for corrections at two positions and switches the coordinate system, printing what
 * comes back. Each call is answered before the next of its kind, since RtcmManager keeps only
 * the latest queued call of each kind.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcmExample {

    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    private final RtcmListener listener = new RtcmListener() {
        @Override
        public void onStatusChanged(int statusCode, String des) {
            answers.add("status " + statusCode + ": " + des);
        }

        @Override
        public void onRtcmChanged(RtcmSnippet rtcmSnippet) {
            StringBuilder hex = new StringBuilder("RTCM frame:");
            byte[] buffer = rtcmSnippet.getBuffer();
            for (int i = rtcmSnippet.getOffset(); i < rtcmSnippet.getOffset() + rtcmSnippet.getCount(); i++) {
                hex.append(String.format(" %02X", buffer[i]));
            }
            answers.add(hex.toString());
        }
    };

    /** Prints the answers up to the first that starts with expected, waiting up to five seconds for each. */
    private void printAnswersUntil(String expected) throws InterruptedException {
        String answer;
        do {
            answer = answers.poll(5, TimeUnit.SECONDS);
            System.out.println(answer);
        } while (answer != null && !answer.startsWith(expected));
    }

    @Test
    public void run() throws InterruptedException {
        HandlerThread callbacks = new HandlerThread("example-callbacks");
        callbacks.start();
        RtcmManager rtcm = RtcmManager.getInstance();
        rtcm.init(new RtcmOptions.Builder()
                .setContext(RuntimeEnvironment.getApplication())
                .setDsk("example-dsk")
                .setDss("example-dss")
                .setDeviceId("example-device")
                .setDeviceType("rover")
                .build());
        rtcm.requestUpdatesOnLooper(listener, callbacks.getLooper());
        printAnswersUntil("status 2");

        rtcm.sendGga("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
        printAnswersUntil("RTCM");
        rtcm.sendGga("$GPGGA,101500.00,3954.6000,N,11623.4000,E,1,10,0.7,50.2,M,-8.1,M,,*42");
        printAnswersUntil("RTCM");

        rtcm.setCoordinateSystem(1);
        printAnswersUntil("status 6");
        System.out.println(rtcm.getCoordinateSystem());

        rtcm.removeUpdates(listener);
        rtcm.close();
        callbacks.quitSafely();
    }
}
