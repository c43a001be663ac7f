/*
 * Maps each menu section to the route string given in its constant. Routes are lowercase except
 * dmcaPolicy, which keeps mixed case.
 */
package com.meltario.freeway.android.common;

public enum MenuSection {
    DATA_PACKS("datapacks"),
    SMART_LOAD("smartload"),
    ABOUT("about"),
    HELP("help"),
    TRIPOSO("triposo"),
    PRIVACY_POLICY("privacypolicy"),
    TERMS_OF_SERVICE("termsofservice"),
    DMCA_POLICY("dmcaPolicy");
    private String route;

    MenuSection(String route) {
        this.route = route;
    }

    public String getRoute() {
        return route;
    }
}
