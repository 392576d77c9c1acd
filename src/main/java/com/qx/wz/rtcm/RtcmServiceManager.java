/*
 * Does the work behind RtcmManager on one looper. Messages posted to its handler are routed by
 * code to init, listener changes, GGA sending, reset and native calls, and the state field decides
 * which are allowed. It is also the native layer's status, RTCM and query listener. Those
 * callbacks only post messages, so fan-out to registered handlers happens on the looper, and each
 * handler then re-posts to its own looper.
 */
package com.qx.wz.rtcm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 真正干活的类
 * <p/>
 * 单线程操作
 */
public class RtcmServiceManager implements RtcmListener,
        StatusListener, QueryListener {

    Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Any Throwable from a step is logged and printed so the looper thread keeps running,
            // for example an UnsatisfiedLinkError from a native call after the libraries failed to
            // load.
            try {
                switch (msg.what) {
                    case 11:
                        prepare();
                        break;
                    case 1:
                        init((RtcmOptions) msg.obj);
                        break;
                    case 2:
                        addListener(msg.obj);
                        break;
                    case 3:
                        removeListener(msg.obj);
                        break;
                    case 4:
                        reset();
                        break;

                    // Codes 7, 8, 9 and 15 come from this class's own callbacks and carry native
                    // events back onto the looper.
                    case 7:
                        dispatchStatus(msg.arg1, Utils.asString(msg.obj));
                        break;

                    case 8:
                        dispatchRtcm((RtcmSnippet) msg.obj);
                        break;
                    case 9:
                        notifyAccountsStatus(msg.arg1, Utils.asString(msg.obj));
                        break;
                    case 6:
                        activateAccount((AccountSession) msg.obj);
                        break;
                    case 5:
                        sendGga((String) msg.obj);
                        break;
                    case 13:
                        addQueryListener((QueryResultHandler) msg.obj);
                        break;
                    case 15:
                        dispatchQueryResult((List<Object>) msg.obj);
                        break;
                    case 14:
                        Ndk.getInstance().resume();
                        break;
                    case 10:
                        Ndk.getInstance().setCoordinateSystem((Integer) msg.obj);
                        break;
                    case 12:
                        applyOptions((RtcmOptions) msg.obj);
                        break;

                    default:
                        break;
                }
            } catch (Throwable t) {
                RtcmLog.error(t, "RtcmServiceManager", "crash");
                t.printStackTrace();
            }
            return false;
        }
    };

    /**
     * 状态存储: 1 已初始化, 2 已启动, 3 已停止, 4 已销毁
     */
    private int state;
    private Handler handler;

    /**
     * Keyed by listener, so registering the same listener again replaces its entry rather than
     * adding one.
     */
    private Map<RtcmListener, RtcmListenerHandler> rtcmListeners;
    private Map<StatusListener, AccountSession> statusListeners;
    private Map<QueryListener, QueryResultHandler> queryListeners;
    private RtcmOptions options;

    public RtcmServiceManager(Looper l) {

        this.handler = new Handler(l, callback);
        this.rtcmListeners = new HashMap<>();
        this.statusListeners = new HashMap<>();
        this.queryListeners = new HashMap<>();


        // Each new instance takes over all three Ndk listener slots, so native callbacks go to the
        // latest instance.
        Ndk.getInstance().setStatusListener(this);
        Ndk.getInstance().setRtcmListener(this);
        Ndk.getInstance().setQueryListener(this);
    }

    private boolean isNativeLoaded() {
        return Ndk.getInstance().getLoadError() == null;
    }


    private void dispatchRtcm(RtcmSnippet rtcmSnippet) {

        // The options listener, when present, gets each snippet before the handlers added by
        // requestUpdates.
        if (options != null && options.getListenerHandler() != null)
            options.getListenerHandler().sendData(rtcmSnippet);

        for (Map.Entry<RtcmListener, RtcmListenerHandler> entry : rtcmListeners.entrySet()) {
            entry.getValue().sendData(rtcmSnippet);
        }
    }


    private void dispatchQueryResult(List<Object> objectList) {

        for (Map.Entry<QueryListener, QueryResultHandler> entry : queryListeners.entrySet()) {
            entry.getValue().sendData(objectList);
        }
    }

    private void addQueryListener(QueryResultHandler queryResultHandler) {
        // The check runs before put, so up to 21 query listeners are kept. At size 20 one more is
        // added, and at 21 it is dropped. Each accepted registration triggers a native planQuery.
        if (queryListeners.size() > 20)
            return;
        queryListeners.put(queryResultHandler.getListener(), queryResultHandler);

        Ndk.getInstance().planQuery();
    }

    private void prepare() {
    }

    /**
     * Stores the options first so dispatchStatus and dispatchRtcm see the new listener handler,
     * then passes the keys to native code.
     */
    private void applyOptions(RtcmOptions option) {
        options = option;
        Ndk.getInstance().settingConifg(option.getDsk(), option.getDss(), option.getDeviceId(),
                option.getDeviceType());
    }

    /**
     * Reports the load failure as status -1 with the error text, routed through code 7 to the
     * options listener and the RTCM listeners.
     */
    private void reportLoadError() {
        if (!isNativeLoaded()) {
            onStatusChanged(-1, Ndk.getInstance().getLoadError());
        }
    }


    @Override
    public void onStatus(int status, String des) {
        // Native account status is re-posted as code 9 and fanned out to every AccountSession.
        Message.obtain(handler, 9, status, 0, des).sendToTarget();
    }

    @Override
    public void onQueryResult(List<Object> result) {
        Message.obtain(handler, 15, result).sendToTarget();
    }

    public void activateAccount(AccountSession accountSession) {
        // Checked before put, so at most six sessions are kept; once six exist, even an already
        // registered listener is refused.
        if (statusListeners.size() > 5) {
            return;
        }
        statusListeners.put(accountSession.getListener(), accountSession);

        Ndk.getInstance().activeAccount(accountSession.getAccount(), accountSession.getPassword());
    }

    public void reset() {

        // State 2 stops native updates through removeListener before cleanup, and state 3 is
        // already stopped. States 0 and 1 go straight to cleanup, and a second reset does nothing.
        if (state != 4) {
            if (state != 3) {
                removeListener(null);
            }
            state = 4;
            rtcmListeners.clear();
            statusListeners.clear();
            queryListeners.clear();
            options = null;
            Ndk.getInstance().cleanup();
        }
    }


    public QxCoordSysRsp getCoordinateSystem() {
        return Ndk.getInstance().getCoordinateSystem();
    }

    public void init(RtcmOptions options) {
        // state starts at 0, and only a repeated init while in state 1 is refused. If the
        // libraries failed to load, state still becomes 1, but no options are stored and no native
        // init runs.
        if (state == 1) {
            new RuntimeException("already inited").printStackTrace();
            return;
        }
        state = 1;

        if (isNativeLoaded()) {
            applyOptions(options);

            Ndk.getInstance().init(false);
        }

    }

    public void notifyAccountsStatus(int status, String des) {
        for (Map.Entry<StatusListener, AccountSession> entry : statusListeners.entrySet()) {
            entry.getValue().sendStatus(status, des);
        }
    }

    @Override
    public void onRtcmChanged(RtcmSnippet rtcmSnippet) {
        Message.obtain(handler, 8, rtcmSnippet).sendToTarget();
    }

    @Override
    public void onStatusChanged(int status, String des) {

        Message.obtain(handler, 7, status, 0, des).sendToTarget();
    }

    public void dispatchStatus(int status, String des) {

        if (options != null && options.getListenerHandler() != null)
            options.getListenerHandler().sendStatus(status, des);

        for (Map.Entry<RtcmListener, RtcmListenerHandler> entry : rtcmListeners.entrySet()) {
            entry.getValue().sendStatus(status, des);
        }
    }

    /**
     * RtcmManager forwards each client message through here onto this handler's looper.
     */
    public void postMessage(int what, Object obj) {
        Message.obtain(handler, what, obj).sendToTarget();
    }

    public void removeListener(Object obj) {

        // Only a started service removes listeners; in any other state the request is dropped.
        if (state != 2) {
            return;
        }

        RtcmListenerHandler rtcmListenerHandler = null;

        // A listener that is not in the map returns without stopping. Null or any non-listener
        // object clears every listener. An empty map stops native updates and moves to state 3.
        if (obj instanceof RtcmListener) {
            rtcmListenerHandler = rtcmListeners.remove(obj);
            if (rtcmListenerHandler == null) {

                return;
            }

        } else {
            rtcmListeners.clear();
        }
        if (rtcmListeners.size() == 0) {
            state = 3;
            Ndk.getInstance().stop();
        }
    }


    public void addListener(Object obj) {
        // Accepted in states 1, 2 and 3, so updates can restart after removeListener stopped them;
        // states 0 and 4 are refused.
        if (state < 1 || state > 3) {
            new RuntimeException("requestUpdates fail, must call init function first").printStackTrace();
            return;
        }
        RtcmListenerHandler rtcmListenerHandler = null;
        if (obj instanceof RtcmListenerHandler) {
            rtcmListenerHandler = (RtcmListenerHandler) obj;
        }

        if (rtcmListenerHandler != null) {
            // size <= 20 still allows a put at size 20, so up to 21 listeners are kept.
            if (rtcmListeners.size() <= 20)
                rtcmListeners.put(rtcmListenerHandler.getListener(), rtcmListenerHandler);
        }

        RtcmLog.info("RtcmServiceManager", "mRtcmListenerMap size:" + rtcmListeners.size());

        // Already started: the new listener joins the fan-out without restarting native updates.
        if (state == 2) {
            return;
        }
        state = 2;

        prepare();
        // The load error is reported before the native start is attempted.
        reportLoadError();
        Ndk.getInstance().start();
    }


    public void sendGga(String gga) {
        // GGA sentences go to native code only while started; in other states they are dropped.
        if (state == 2) {
            Ndk.getInstance().sendGga(gga);
        }
    }

}
