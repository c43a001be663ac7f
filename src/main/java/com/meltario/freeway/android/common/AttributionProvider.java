/*
 * Enumerates attribution providers; its one constant stores a display label that getLabel returns.
 */
package com.meltario.freeway.android.common;

public enum AttributionProvider {
    BRANCH_IO("Branch.io");

    private String label;


    AttributionProvider(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
