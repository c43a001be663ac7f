/*
 * Declares an empty package-private class, EmptyPlaceholder, with no members.
 */
package com.meltario.freeway.android.adapter;

class EmptyPlaceholder {

}
