/*
 * Checks that RtcmOptions.Builder refuses blank or null values with IllegalArgumentException as
 * soon as a setter is called, and that build throws NullPointerException when a required field was
 * never set.
 */
package com.qx.wz.rtcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RtcmOptionsTest {

    @Test
    public void builderTakesFieldsAndRefusesBlankOrMissingOnes() {
        assertEquals("device-1", Recorder.options(null, "device-1").getDeviceId());

        RtcmOptions.Builder builder = new RtcmOptions.Builder().setContext(RuntimeEnvironment.getApplication());
        assertEquals("dss is blank", assertThrows(IllegalArgumentException.class, () -> builder.setDss(" \t")).getMessage());
        assertThrows(IllegalArgumentException.class, () -> builder.setDeviceId(null));
        // The failed setDeviceId left no device id, so build fails on that field alone.
        builder.setDss("dss-secret").setDsk("dsk-key").setDeviceType("rover");
        assertEquals("mDeviceId == null", assertThrows(NullPointerException.class, builder::build).getMessage());
    }
}
