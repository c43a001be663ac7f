/*
 * Builds a query-style string from a campaign id and a content id, caches it, and carries an
 * authorization header string alongside it; setting either id clears the cache so the next read
 * rebuilds it.
 */
package com.meltario.freewaysdk.android.utils;

import java.util.Locale;

public class AuthorizationInfo {

    private String mAdditionalAppInfo;
    private String mAuthorizationHeader;

    private int mCampaignId = -1;
    private int mContentId = -1;

    public String getAdditionalAppInfo() {
        if (mAdditionalAppInfo == null) {
            // A negative id is left out, and with both negative no branch runs and null is
            // returned; for example campaign 7 with content -1 gives cid=7.
            if (mContentId >= 0 && mCampaignId >= 0) {
                mAdditionalAppInfo = String.format(Locale.US, "cid=%d&aid=%d", mCampaignId, mContentId);
            } else if (mContentId >= 0) {
                mAdditionalAppInfo = String.format(Locale.US, "aid=%d", mContentId);
            } else if (mCampaignId >= 0) {
                mAdditionalAppInfo = String.format(Locale.US, "cid=%d", mCampaignId);
            }
        }
        return mAdditionalAppInfo;
    }

    public String getAuthorizationHeader() {
        return mAuthorizationHeader;
    }

    public void setAuthorizationHeader(String mAuthorizationHeader) {
        this.mAuthorizationHeader = mAuthorizationHeader;
    }

    public void setCampaignId(int id) {
        mCampaignId = id;
        mAdditionalAppInfo = null;
    }

    public void setContentId(int id) {
        mContentId = id;
        mAdditionalAppInfo = null;
    }
}
