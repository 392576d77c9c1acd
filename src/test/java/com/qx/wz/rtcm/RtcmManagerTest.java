/*
 * Drives the RtcmManager singleton through init, listener registration, GGA input, coordinate
 * system changes, resetDsk and close, and checks the statuses, frames and coordinate system
 * answers. One Recorder is passed in the options and another is added with requestUpdates, so
 * tests can tell the two delivery paths apart. Frames are checked by decoding RTCM 3 bit fields
 * and CRC-24Q directly. Every test shares the singleton, so the After method closes it and waits
 * for teardown.
 */
package com.qx.wz.rtcm;

import static com.qx.wz.rtcm.Recorder.await;
import static com.qx.wz.rtcm.Recorder.options;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtcmManagerTest {

    /** 33°52.128'S 151°12.54'W, 25.0 m above sea level, geoid separation 22.5 m. */
    static final String GGA = "$GNGGA,080000.00,3352.1280,S,15112.5400,W,4,12,0.8,25.0,M,22.5,M,1.0,0001*6C";

    private final RtcmManager rtcm = RtcmManager.getInstance();
    private final Recorder optionsListener = new Recorder();
    private final Recorder listener = new Recorder();

    @After
    public void closeManager() {
        rtcm.close();
        await(() -> rtcm.getCoordinateSystem() == null);
        // The service cleans native up on its thread after that: wait for it, as other tests share native.
        Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("qx-rtcm"))
                .forEach(t -> shadowOf(((HandlerThread) t).getLooper()).idle());
    }

    private void start() {
        rtcm.init(options(optionsListener, "device-1"));
        rtcm.requestUpdates(listener);
        // Waiting for status 2 makes each test start with the listener registered.
        await(() -> listener.has(2));
    }

    /** Reads len bits at pos as a two's complement number. */
    private static long bits(byte[] buffer, int pos, int len) {
        long value = 0;
        for (int i = pos; i < pos + len; i++) {
            value = value << 1 | (buffer[i / 8] >> (7 - i % 8) & 1);
        }
        // Shifting left and then arithmetically right copies bit len-1 into the higher bits, so a
        // 38-bit field with its top bit set comes out negative, as the coordinates here do. The
        // header fields checked have a clear top bit and stay unchanged.
        return value << (64 - len) >> (64 - len);
    }

    /** CRC-24Q of a whole frame, its own CRC included, is 0. */
    private static int crc24q(byte[] buffer, int count) {
        int crc = 0;
        for (int i = 0; i < count; i++) {
            crc ^= (buffer[i] & 0xFF) << 16;
            for (int b = 0; b < 8; b++) {
                // Bits are processed most significant first; a bit carried into bit 24 triggers an
                // XOR with the polynomial, which also clears it, and the final mask keeps 24 bits.
                crc <<= 1;
                if ((crc & 0x1000000) != 0) {
                    crc ^= 0x1864CFB;
                }
            }
        }
        return crc & 0xFFFFFF;
    }

    @Test
    public void initHandsOptionsToNativeAndRefusesNull() {
        // Null options initialise nothing, so no coordinate system is available.
        rtcm.init(null);
        assertNull(rtcm.getCoordinateSystem());
        rtcm.init(options(optionsListener, "device-1"));
        await(() -> optionsListener.has(1));
        assertEquals("1 initialised for device device-1 (canRtcm 0)", optionsListener.statuses.get(0));
    }

    @Test
    public void ggaBringsFrameAtItsPositionToBothListeners() {
        start();
        assertTrue(optionsListener.has(2));
        rtcm.sendGga(GGA);
        await(() -> listener.snippets.size() == 1 && optionsListener.snippets.size() == 1);

        RtcmSnippet snippet = listener.snippets.get(0);
        byte[] frame = snippet.getBuffer();
        // A 1005 frame is 25 bytes: 3 for preamble, reserved bits and length, 19 of payload and 3
        // of CRC.
        assertEquals(25, snippet.getCount());
        assertEquals(0xD3, frame[0] & 0xFF);
        assertEquals(19, bits(frame, 14, 10));
        assertEquals(1005, bits(frame, 24, 12));
        assertEquals(0, crc24q(frame, snippet.getCount()));
        // In message 1005, ECEF X starts 34 bits into the payload (frame bit 58), after station
        // ID, ITRF year and flags; Y and Z follow at 98 and 138, each after two more flag bits.
        // Units are 0.0001 m, and all three are negative for this southern, western position.
        assertEquals(-4646072.4680, bits(frame, 58, 38) / 1e4, 0.001);
        assertEquals(-2553249.6638, bits(frame, 98, 38) / 1e4, 0.001);
        assertEquals(-3534398.8593, bits(frame, 138, 38) / 1e4, 0.001);
    }

    @Test
    public void badGgaGivesErrorStatusAndNoFrame() {
        start();
        rtcm.sendGga(GGA.replace("*6C", "*6D"));
        await(() -> listener.has(10));
        // Fix quality 4 becomes 0 and the checksum is adjusted to match: '4' and '0' differ by
        // 0x04, so 0x6C XOR 0x04 gives 0x68, and the missing fix is the only reason left to
        // refuse.
        rtcm.sendGga(GGA.replace(",4,12,", ",0,12,").replace("*6C", "*68"));
        await(() -> listener.statuses.contains("10 GGA refused: no fix"));
        assertTrue(listener.statuses.contains("10 GGA refused: checksum mismatch"));
        assertTrue(listener.snippets.isEmpty());
    }

    @Test
    public void removedListenerGetsNothingAndLastRemovalStopsNative() {
        Recorder other = new Recorder();
        start();
        rtcm.requestUpdates(other);
        rtcm.removeUpdates(listener);
        rtcm.sendGga(GGA);
        await(() -> other.snippets.size() == 1);
        assertTrue(listener.snippets.isEmpty());

        rtcm.removeUpdates(other);
        // Removing the last requestUpdates listener stops native, and the options listener sees
        // this as status 3.
        await(() -> optionsListener.has(3));
        rtcm.sendGga(GGA);
        rtcm.setCoordinateSystem(1);
        // The counts are checked after status 6 from the later call; the GGA sent after stopping
        // gave no listener a frame.
        await(() -> optionsListener.has(6));
        assertEquals(1, other.snippets.size());
        assertEquals(1, optionsListener.snippets.size());
    }

    @Test
    public void coordinateSystemSwitchesToKnownIndexOnly() {
        rtcm.init(options(optionsListener, "device-1"));
        await(() -> optionsListener.has(1));
        rtcm.setCoordinateSystem(2);
        await(() -> optionsListener.has(6));
        QxCoordSysRsp rsp = rtcm.getCoordinateSystem();
        assertEquals(2, rsp.getCurrentCoordSys());
        assertEquals(2, rsp.getCoordSysList().get(2).getIndex());
        assertEquals("ITRF2014", rsp.getCoordSysList().get(2).getName());

        rtcm.setCoordinateSystem(7);
        await(() -> optionsListener.has(11));
        assertEquals(2, rtcm.getCoordinateSystem().getCurrentCoordSys());
    }

    @Test
    public void resetDskHandsNewOptionsAndListener() {
        Recorder next = new Recorder();
        start();
        // The new options' listener takes the place of optionsListener, while the requestUpdates
        // listener keeps getting frames.
        rtcm.resetDsk(options(next, "device-2"));
        rtcm.sendGga(GGA);
        await(() -> next.snippets.size() == 1 && listener.snippets.size() == 1);
        assertTrue(optionsListener.snippets.isEmpty());
        rtcm.removeUpdates(listener);
        await(() -> next.statuses.contains("3 stopped for device device-2"));
    }

    @Test
    public void closeForgetsListenersUntilNewInit() {
        Recorder other = new Recorder();
        start();
        rtcm.close();
        await(() -> rtcm.getCoordinateSystem() == null);

        rtcm.init(options(null, "device-1"));
        rtcm.requestUpdates(other);
        await(() -> other.has(2));
        rtcm.sendGga(GGA);
        await(() -> other.snippets.size() == 1);
        assertTrue(listener.snippets.isEmpty());
        assertTrue(optionsListener.snippets.isEmpty());
    }

    @Test
    public void initRightAfterCloseStartsAgain() {
        Recorder other = new Recorder();
        start();
        rtcm.close();
        // No wait between close and init: init has to work even if close may not have been handled
        // yet.
        rtcm.init(options(null, "device-1"));
        rtcm.requestUpdates(other);
        await(() -> other.has(2));
    }
}
