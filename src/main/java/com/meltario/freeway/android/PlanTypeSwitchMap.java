/*
 * Empty package-private class with no members.
 */
package com.meltario.freeway.android;

class PlanTypeSwitchMap {
}
