/*
 * Empty package-private class with no members, fields or behaviour.
 */
package com.meltario.freeway.android;

class Placeholder {}
