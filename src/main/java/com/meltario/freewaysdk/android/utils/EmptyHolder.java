/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.meltario.freewaysdk.android.utils;

class EmptyHolder {
}
