/*
 * Singular and plural labels as lowercase constants, so name() yields the word.
 */
package com.meltario.freeway.android.common;

public enum CountLabel {
    subscription, subscriptions;
}
