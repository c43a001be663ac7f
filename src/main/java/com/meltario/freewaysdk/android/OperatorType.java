/*
 * Classifies an operator's sponsorship; getOperatorType matches a name case-insensitively and
 * falls back to NOT_SUPPORTED for null or unknown names.
 */
package com.meltario.freewaysdk.android;

public enum OperatorType {
    SPONSORED,
    SPONSORED_WWAN,
    NON_SPONSORED,
    NOT_SUPPORTED;

    public static OperatorType getOperatorType(String name) {
        OperatorType operatorType = NOT_SUPPORTED;
        for (OperatorType operator : OperatorType.values()) {
            if (operator.name().equalsIgnoreCase(name)) {
                operatorType = operator;
                break;
            }
        }
        return operatorType;
    }
}
