/*
 * Single holder of the native RTCM bridge. A static block loads both native libraries once and
 * keeps any failure text in loadError instead of throwing. getInstance builds the object lazily.
 * Operations are native methods, and RtcmServiceManager registers itself as all three listeners
 * and calls them.
 */
package com.qx.wz.rtcm;

import android.util.Log;

public class Ndk {

    private static volatile Ndk instance;

    private static String loadError = null;

    private RtcmListener rtcmListener;

    private StatusListener statusListener;

    private QueryListener queryListener;

    public String getLoadError() {
        return loadError;
    }

    static {
        // Both libraries must load. A failure on either leaves loadError set, which
        // RtcmServiceManager checks before init and reports as status -1 when updates start.
        try {
            System.loadLibrary("artcm_jni");
            System.loadLibrary("rtcm");
            loadError = null;
        } catch (Throwable e) {
            loadError = e.toString();
            Log.e("ndk", "artcm_jni.so is not exist,or loadLibrary fail! \n" + e.getMessage());
        }

    }

    /**
     * objInit is native, so it runs only when the libraries loaded; otherwise the load error is
     * left for reportLoadError.
     */
    private Ndk() {
        if (loadError == null) {
            objInit();
        }
    }

    public static Ndk getInstance() {

        // Double-checked locking; the volatile field makes the finished object visible to other
        // threads once it is assigned.
        if (instance == null) {
            synchronized (Ndk.class) {
                if (instance == null) {
                    instance = new Ndk();
                }
            }
        }
        return instance;
    }

    public native void settingConifg(String dsk, String dss, String deviceId, String deviceType);

    public native void planQuery();

    public native void init(boolean canRtcm);

    public native void start();

    public native void stop();

    public native void cleanup();

    public native void resume();

    /**
     * Each setter replaces the previous listener, so only one of each kind is held.
     */
    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setQueryListener(QueryListener queryListener) {
        this.queryListener = queryListener;
    }

    public void setRtcmListener(RtcmListener rtcmListener) {
        this.rtcmListener = rtcmListener;
    }

    public native void objInit();

    public native void activeAccount(String m4gid, String m4gPassword);


    public native void sendGga(String gga);

    public native QxCoordSysRsp getCoordinateSystem();

    public native void setCoordinateSystem(int coordSysIndex);

}
