/*
 * Delivers query result lists to one QueryListener on the given looper, so sendData from
 * RtcmServiceManager ends in onQueryResult there.
 */
package com.qx.wz.rtcm;

import android.os.Looper;

import java.util.List;

public class QueryResultHandler extends ListenerHandler<QueryListener, List<Object>> {

    public QueryResultHandler(QueryListener listener, Looper l) {
        super(listener, l);

    }

    @Override
    protected void onData(List<Object> list) {
        super.onData(list);

        listener.onQueryResult(list);
    }
}
