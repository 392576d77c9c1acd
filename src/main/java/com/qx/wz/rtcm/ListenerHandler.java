/*
 * Moves status and data callbacks onto a chosen looper. sendStatus and sendData may run on any
 * thread and post to a Handler on that looper. handleMessage then calls the onStatus or onData
 * hook there, and subclasses override those hooks to reach the listener.
 */
package com.qx.wz.rtcm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ListenerHandler<Listener, Data> implements Handler.Callback {

    /**
     * 监听回调
     */
    Listener listener;

    Handler handler;


    public ListenerHandler(Listener listener, Looper l) {
        this.handler = new Handler(l, this);
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    protected void onStatus(int status, String des) {
    }

    protected void onData(Data data) {

    }

    protected void sendStatus(int status, String des) {

        Message.obtain(handler, 1, status, 0, des).sendToTarget();
    }

    protected void sendData(Data data) {
        Message.obtain(handler, 2, data).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.onStatus(msg.arg1, Utils.asString(msg.obj));
                break;
            case 2:
                this.onData((Data) msg.obj);
                break;
        }
        // Returning false lets Handler.handleMessage run as well; a plain Handler does nothing
        // there.
        return false;
    }
}
