/*
 * Maps each LogLevel ordinal to a case number: NONE to 1, ERROR to 2 and DEBUG to 3, with any
 * other level left at 0. Each assignment is guarded, so a constant that is absent at runtime
 * leaves its slot at 0 instead of failing class loading.
 */
package com.meltario.freewaysdk.android.utils;

import com.meltario.freewaysdk.android.LogLevel;

class LogLevelSwitchMap {
    static final int[] $SwitchMap$com$meltario$freewaysdk$android$LogLevel = new int[LogLevel.values().length];

    static {
        try {
            $SwitchMap$com$meltario$freewaysdk$android$LogLevel[LogLevel.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freewaysdk$android$LogLevel[LogLevel.ERROR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$meltario$freewaysdk$android$LogLevel[LogLevel.DEBUG.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
