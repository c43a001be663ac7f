// Stand-in for the Branch SDK's link properties under its own name: only the type of an argument
// of the session callback. The stand-in session never opens a link, so none is made.
package io.branch.referral.util;

public class LinkProperties {
    private LinkProperties() {
    }
}
