package com.meltario.freeway.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for listener registries, providing registration, de-registration and dispatching of events.
 *
 */
public abstract class ListenerRegistry<T, K> {
    /**
     * Not synchronized, so register, unregister and dispatch must stay on one thread.
     */
    private final List<T> items = new ArrayList<>();

    /**
     * Registers the supplied item.
     * @param item
     */
    public void register(T item) {
        // Duplicates, judged by equals(), are ignored.
        if (!items.contains(item)) items.add(item);
    }

    /**
     * Unregisters the supplied item.
     * @param item
     */
    public void unregister(T item) {
        items.remove(item);
    }

    /**
     * Dispatches the event to all listeners
     * @param event
     */
    public void dispatchAll(K event) {
        // Registering or unregistering inside onDispatch throws ConcurrentModificationException.
        for (T item : items) {onDispatch(item, event);}
    }

    abstract void onDispatch(T item, K data);
}
