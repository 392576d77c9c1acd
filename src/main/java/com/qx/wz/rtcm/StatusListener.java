/*
 * Status callback; AccountSession calls it on its looper with a code and description.
 */
package com.qx.wz.rtcm;

public interface StatusListener {
    void onStatus(int status, String des);
}
