/*
 * Enumerates five share page identifiers, from the user-info intro to the earn page.
 */
package com.meltario.freeway.android.common;

public enum SharePage {
    USER_INFO_INTRO,
    USER_INFO,
    ALL_SET_SHARE_PAGE,
    KEEP_SHARING_SHARE_PAGE,
    EARN_PAGE;
}
