/*
 * Pairs a StatusListener with the account and password that are passed to Ndk.activeAccount, and
 * delivers status updates to that listener on the looper given at construction.
 */
package com.qx.wz.rtcm;

import android.os.Looper;

public class AccountSession extends ListenerHandler<StatusListener, Object> {

    @Override
    protected void onStatus(int status, String des) {
        super.onStatus(status, des);
        // Runs on the session's looper after sendStatus; the superclass hook is empty.
        listener.onStatus(status, des);


    }

    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public AccountSession(StatusListener listener, Looper l, String account, String password) {
        super(listener, l);
        this.account = account;
        this.password = password;
    }

}
