/*
 * Receives status codes, operator ids and operator-detection event maps pushed by
 * OperatorInfoManager.
 */
package com.meltario.freewaysdk.android;

import java.util.Map;

public interface OperatorInfoCallback {
    void onStatusCode(int statusCode);
    void onOperatorId(int operatorId, boolean isFromWwan,OperatorType type);
    void onOperatorEvent(Map<String, Object> map);
}
