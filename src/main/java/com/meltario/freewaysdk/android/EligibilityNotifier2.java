/*
 * Keeps a list of EligibilityListener objects that subclasses notify through notifyListeners. The
 * list is a plain unsynchronized ArrayList that accepts duplicates, and remove drops only the
 * first match.
 */
package com.meltario.freewaysdk.android;

import java.util.ArrayList;
import java.util.List;

public abstract class EligibilityNotifier2 {

    private final List<EligibilityListener> listeners = new ArrayList<EligibilityListener>();

    public void addListener(EligibilityListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EligibilityListener listener) {
        listeners.remove(listener);
    }

    public abstract void notifyListeners(EligibilityListener listener);
}
