/*
 * Plain two-constant enum for yes and no answers.
 */
package com.meltario.freeway.android.common;

public enum YesNo {
    YES, NO
}
