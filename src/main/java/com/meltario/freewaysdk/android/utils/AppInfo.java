/*
 * Holds a campaign id and a content id, where the no-argument constructor sets both to -1.
 */
package com.meltario.freewaysdk.android.utils;

public class AppInfo {

    private int campaignId;
    private int contentId;

    public AppInfo() {
        this(-1, -1);
    }

    public int getCampaignId() {
        return campaignId;
    }

    public int getContentId() {
        return contentId;
    }

    public AppInfo(int campaignId, int contentId) {
        this.campaignId = campaignId;
        this.contentId = contentId;
    }

}
