package com.meltario.freeway.android;

import app.binding.Injector;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Ids that wait for the server: claimed rewards (campaign ids) and top-ups. A claim adds its id;
 * each parsed catalogue replaces both sets with the ids it reports pending.
 */
public class PendingIdTracker implements Injector.Component {

    private final Set<Integer> campaignIds = new LinkedHashSet<>();
    private final Set<Integer> topUpIds = new LinkedHashSet<>();

    @Override
    public void initialize() {
    }

    private Set<Integer> idsOf(boolean isCampaign) {
        return isCampaign ? campaignIds : topUpIds;
    }

    public synchronized void addId(boolean isCampaign, Integer id) {
        idsOf(isCampaign).add(id);
    }

    public synchronized void removeId(boolean isCampaign, Integer id) {
        idsOf(isCampaign).remove(id);
    }

    public synchronized void replaceIds(boolean isCampaign, List<Integer> ids) {
        Set<Integer> set = idsOf(isCampaign);
        set.clear();
        if (ids != null) set.addAll(ids);
    }

    public synchronized List<Integer> getIds(boolean isCampaign) {
        return new ArrayList<>(idsOf(isCampaign));
    }
}
