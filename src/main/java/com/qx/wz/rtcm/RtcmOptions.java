/*
 * Immutable settings for RtcmManager.init and resetDsk, assembled through Builder. They hold the
 * device id and type, the dsk and dss keys, and an optional listener wrapped in an
 * RtcmListenerHandler. build throws NullPointerException when the context or any of the four
 * strings was never set.
 */
package com.qx.wz.rtcm;

import android.content.Context;
import android.os.Looper;

public final class RtcmOptions {

    private String deviceId;
    private String deviceType;
    private String dsk;
    private String dss;
    /**
     * RtcmServiceManager sends every status and snippet to this handler as well as to the
     * listeners added by requestUpdates; it is null when no listener was set.
     */
    private RtcmListenerHandler listenerHandler;

    private RtcmOptions(Builder builder) {
        dss = builder.dss;
        dsk = builder.dsk;
        deviceType = builder.deviceType;
        deviceId = builder.deviceId;
        listenerHandler = builder.listenerHandler;

    }


    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDsk() {
        return dsk;
    }

    public String getDss() {
        return dss;
    }


    /**
     * Package-private, so RtcmServiceManager in the same package reads it.
     */
    RtcmListenerHandler getListenerHandler() {
        return listenerHandler;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public static class Builder {
        private Context context;

        /**
         * 设备码
         */
        private String deviceId;
        /**
         * 设备类型
         */
        private String deviceType;
        private String dss;
        private String dsk;
        private RtcmListenerHandler listenerHandler;


        public RtcmOptions build() {
            // Each missing value throws with its own message, so build fails on the first unset
            // field in this order.
            Preconditions.requireNonNull(context, "context == null");
            Preconditions.requireNonNull(dss, "mDss == null");
            Preconditions.requireNonNull(dsk, "mDsk == null");
            Preconditions.requireNonNull(deviceType, "mDeviceType == null");
            Preconditions.requireNonNull(deviceId, "mDeviceId == null");

            return new RtcmOptions(this);
        }

        public Builder setContext(Context context) {
            Preconditions.requireNonNull(context, "context == null");
            // Keeps the application context rather than the one passed in, so an Activity given
            // here is not held.
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            StringChecks.requireNotBlank(deviceId, "deviceId is blank");
            this.deviceId = deviceId;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            StringChecks.requireNotBlank(deviceType, "deviceType is blank");
            this.deviceType = deviceType;
            return this;
        }

        public Builder setDsk(String dsk) {
            StringChecks.requireNotBlank(dsk, "dsk is blank");
            this.dsk = dsk;
            return this;
        }

        public Builder setDss(String dss) {
            StringChecks.requireNotBlank(dss, "dss is blank");
            this.dss = dss;
            return this;
        }

        public Builder setListener(RtcmListener rtcmListener) {
            setListenerOnLooper(rtcmListener, null);
            return this;
        }

        public Builder setListenerOnLooper(RtcmListener rtcmListener, Looper looper) {
            // A null listener is ignored and leaves any handler set by an earlier call. A null
            // looper means the main looper, so callbacks then run on the main thread.
            if (Preconditions.isNotNull(rtcmListener)) {
                this.listenerHandler = new RtcmListenerHandler(rtcmListener, Utils.orMainLooper(looper));
            }
            return this;
        }
    }
}
