package com.qx.wz.rtcm;

/**
 * Status from sendStatus reaches the StatusListener after the empty base hook runs.
 */
public class AccountSession extends ListenerHandler<StatusListener, Object> {

    @Override
    protected void onStatus(int status, String des) {
        super.onStatus(status, des);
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

    protected AccountSession() {
        super(null, null);
    }

}
