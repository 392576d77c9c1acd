package com.qx.wz.rtcm;

import java.util.List;

/**
 * Forwards query result lists to its QueryListener on the handler's looper.
 */
public class QueryResultHandler extends ListenerHandler<QueryListener, List<Object>> {

    protected QueryResultHandler() {
        super(null, null);

    }

    @Override
    protected void onData(List<Object> list) {
        super.onData(list);

        listener.onQueryResult(list);
    }
}
