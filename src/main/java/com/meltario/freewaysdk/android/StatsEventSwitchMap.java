/*
 * Builds a table indexed by SdkEvent ordinal that holds 1 for START_STATS_COLLECTION, 2 for
 * STOP_STATS_COLLECTION and 0 for every other event.
 */
package com.meltario.freewaysdk.android;

import com.meltario.freewaysdk.android.base.SdkEvent;

// Maps stats events to their switch case indices
class StatsEventSwitchMap {
  static final int[] $SwitchMap$com$meltario$freewaysdk$android$base$SdkEvent =
      new int[SdkEvent.values().length];

  static {
    // Each assignment has its own try, so a NoSuchFieldError on one constant leaves that slot at 0
    // and does not stop the other assignment.
    try {
      $SwitchMap$com$meltario$freewaysdk$android$base$SdkEvent[SdkEvent.START_STATS_COLLECTION.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$meltario$freewaysdk$android$base$SdkEvent[SdkEvent.STOP_STATS_COLLECTION.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
  }
}
