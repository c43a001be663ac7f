/*
 * Declares an empty package-private class with no members.
 */
package com.meltario.freeway.android.adapter;

class Placeholder {

}
