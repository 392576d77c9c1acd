/*
 * Delivers status and snippets to one RtcmListener on its looper, turning sendStatus and sendData
 * into onStatusChanged and onRtcmChanged.
 */
package com.qx.wz.rtcm;

import android.os.Looper;

/**
 * 差分数据获取回调，参见{@link RtcmManager#requestUpdates(RtcmListener)}
 */
public class RtcmListenerHandler extends ListenerHandler<RtcmListener, RtcmSnippet> {

    public RtcmListenerHandler(RtcmListener rtcmListener, Looper l) {
        super(rtcmListener, l);
    }



    @Override
    public void onStatus(int status, String des) {
        listener.onStatusChanged(status, des);
    }

    @Override
    protected void onData(RtcmSnippet ntripSnippet) {
        super.onData(ntripSnippet);
        listener.onRtcmChanged(ntripSnippet);
    }


}
