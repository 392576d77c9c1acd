/*
 * Receives query results, delivered on a looper by QueryResultHandler.
 */
package com.qx.wz.rtcm;

import java.util.List;

/**
 * 命令交互回调
 */
public interface QueryListener {

    void onQueryResult(List<Object> result);
}
