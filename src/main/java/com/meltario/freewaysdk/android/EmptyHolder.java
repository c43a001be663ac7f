/*
 * Declares a package-private class with no members.
 */
package com.meltario.freewaysdk.android;

class EmptyHolder {
}
