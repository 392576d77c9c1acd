/*
 * Receives status changes and RTCM snippets; RtcmListenerHandler calls both on its looper.
 */
package com.qx.wz.rtcm;

/**
 * Rtcm 监听器
 */
public interface RtcmListener {

    void onStatusChanged(int statusCode, String des);

    void onRtcmChanged(RtcmSnippet rtcmSnippet);
}
