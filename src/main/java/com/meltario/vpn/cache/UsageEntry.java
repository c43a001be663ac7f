package com.meltario.vpn.cache;

/**
 * One sponsored offer as the vpn library sees it: the content and campaign its traffic counts for,
 * when it ends and how much data it allows. Kept in VpnData's cache keyed by package name.
 */
public class UsageEntry {

    private final int contentId;
    private final int campaignId;
    private final long serverTime;
    private final long endMillis;
    private final long dataLimit;
    /** Local time at which serverTime was the server's time. */
    private long referenceMillis;

    /**
     * @param contentId  the content the traffic counts for
     * @param campaignId the campaign of that content
     * @param serverTime the server's time when the entry is made, in milliseconds
     * @param endMillis  when the offer ends on the server's clock, -1 for no end
     * @param dataLimit  bytes the offer allows, -1 for no limit
     */
    public UsageEntry(int contentId, int campaignId, long serverTime, long endMillis, long dataLimit) {
        this.contentId = contentId;
        this.campaignId = campaignId;
        this.serverTime = serverTime;
        this.endMillis = endMillis;
        this.dataLimit = dataLimit;
        this.referenceMillis = System.currentTimeMillis();
    }

    public int getCampaignId() {
        return campaignId;
    }

    public int getContentId() {
        return contentId;
    }

    public long getDataLimit() {
        return dataLimit;
    }

    /**
     * The server's time now is serverTime plus the local time that has passed since the entry was
     * made or last touched. An entry without an end time never goes stale.
     */
    public boolean isStale() {
        if (endMillis < 0) {
            return false;
        }
        return serverTime + (System.currentTimeMillis() - referenceMillis) >= endMillis;
    }

    /**
     * Marks the entry as in use from now on: the server time it was given is taken as current
     * again, so an entry that was put back in use is judged from this moment.
     */
    public void touch() {
        referenceMillis = System.currentTimeMillis();
    }
}
