/*
 * Public client that turns each call into a message on its own "qx-rtcm" HandlerThread. Handling
 * init creates an RtcmServiceManager on that looper, every message is forwarded to it, and close
 * forwards the shutdown and then drops it. Calls that arrive before init or after close reach no
 * service and only print a stack trace. Coordinate system queries skip the queue and read the
 * native side on the caller's thread.
 */
package com.qx.wz.rtcm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 差分数据获取客户端
 */
public final class RtcmManager {

    private static volatile RtcmManager instance;

    public static RtcmManager getInstance() {

        if (instance == null) {
            synchronized (RtcmManager.class) {
                if (instance == null) {
                    instance = new RtcmManager();
                }
            }
        }
        return instance;
    }


    private Looper looper;
    private Handler handler;
    /**
     * Guards service, which is written on the worker thread and read on caller threads by
     * getCoordinateSystem, and keeps a call from being posted between close's check and removal.
     */
    private Object lock=new Object();
    /**
     * Created on the worker by message 1 and cleared by message 4; null means not initialised.
     */
    RtcmServiceManager service;

    @SuppressWarnings("Convert2Lambda")
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message codes shared with RtcmServiceManager: 1 init, 2 request updates, 3 remove
            // updates, 4 close, 5 GGA, 10 coordinate system, 12 reset options.
            if (msg.what == 1){
                synchronized (lock){
                    if (service == null){
                        service=new RtcmServiceManager(looper);
                    }
                }
            }
            // Every code, including init and close, is forwarded so the service's own handler runs
            // init or reset. The forward happens before service is cleared, so the reset still
            // reaches the old service.
            dispatchToService(msg.what,msg.obj);
            if (msg.what==4){
                synchronized (lock){
                    service=null;
                    // Queued messages would otherwise reach dispatchToService with no service. An
                    // init queued after close keeps them, so they reach the service it creates.
                    if (!handler.hasMessages(1)) {
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            }
            return false;
        }
    };


    private RtcmManager() {
        HandlerThread thread = new HandlerThread("qx-rtcm");
        thread.start();
        looper = thread.getLooper();
        handler = new Handler(looper, callback);


        RtcmLog.info("QxRtcmManger", "structure");
    }

    private RtcmServiceManager getService(){
        synchronized (lock){
            return service;
        }
    }

    /**
     * Drops any pending message with the same code before posting, so only the latest of each kind
     * waits. For example, two sendGga calls made before the worker runs deliver only the second
     * GGA.
     */
    private void postMessage(int what, Object arg1) {
        synchronized (lock){
            handler.removeMessages(what);
            Message.obtain(handler, what, arg1).sendToTarget();
        }
    }

    /**
     * Runs on the worker thread. The service posts again to its own handler on the same looper, so
     * the work happens in a later loop pass.
     */
    private void dispatchToService(int what, Object arg1) {
        RtcmServiceManager manager =getService();
        if (manager != null) {

            manager.postMessage(what, arg1);
        } else {
            new RuntimeException("must call init function first").printStackTrace();
        }
    }


    public void close() {
        RtcmLog.info("QxRtcmManger", "close");
        postMessage(4, null);
    }

    /**
     * Calls native code on the caller's thread. Returns null before init is handled or after close
     * is handled.
     */
    public QxCoordSysRsp getCoordinateSystem() {
        QxCoordSysRsp result = null;
        RtcmServiceManager manager = getService();
        if (manager != null) {
            result = manager.getCoordinateSystem();
        }
        RtcmLog.info("QxRtcmManger", "getCoordinateSystem");
        return result;
    }

    public void init(RtcmOptions options) {
        // Null options print a stack trace and nothing is posted; resetDsk and sendGga treat null
        // the same way.
        if (options == null) {
            new NullPointerException("option is null").printStackTrace();
            return;
        }
        RtcmLog.info("QxRtcmManger", "init option:" + options.toString());

        postMessage(1, options);
    }

    public void removeUpdates(RtcmListener rtcmListener) {

        RtcmLog.info("QxRtcmManger", "removeUpdates");

        postMessage(3, rtcmListener);
    }

    public void requestUpdates(RtcmListener rtcmListener) {
        requestUpdatesOnLooper(rtcmListener, null);
    }

    public void requestUpdatesOnLooper(RtcmListener rtcmListener, Looper callbackLooper) {


        RtcmLog.info("QxRtcmManger", "requestUpdates");
        RtcmListenerHandler rtcmListenerHandler = null;
        // A null listener posts a null handler. The service accepts it and still starts updates if
        // they have not started, without adding a listener.
        if (rtcmListener != null) {
            rtcmListenerHandler = new RtcmListenerHandler(rtcmListener, Utils.orMainLooper(callbackLooper));
        }

        postMessage(2, rtcmListenerHandler);
    }

    public void resetDsk(RtcmOptions options) {
        if (options == null) {
            new NullPointerException("option is null").printStackTrace();
            return;
        }
        RtcmLog.info("QxRtcmManger", "resetDsk option:" + options.toString());

        // Code 12 only stores the options and passes the keys to native settingConifg; it does not
        // run init again.
        postMessage(12, options);
    }

    /**
     * 客户端发送 GGA 包给服务端
     *
     * @param gga 标准 GGA 包
     */
    public void sendGga(String gga) {
        if (gga == null) {
            new NullPointerException("gga is null").printStackTrace();
            return;
        }
        postMessage(5, gga);
    }

    /**
     * 设置坐标系
     *
     * @param coordSysIndex 坐标系编号
     */
    public void setCoordinateSystem(int coordSysIndex) {
        RtcmLog.info("QxRtcmManger", "setCoordinateSystem:" + coordSysIndex);
        postMessage(10, coordSysIndex);
    }


}
