package com.meltario.freeway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.StandInClient.post;
import static testsupport.StandInClient.pointAppAt;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.waitFor;

import app.binding.Injector;

import com.meltario.freeway.android.AppUtils.HomeTab;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/**
 * The offer catalogue of the server stand-in (stubs/server/data/catalog.json) for a registered
 * user, through the app's CatalogManager into the home tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogManagerTest {

    private static final String PHONE = "912345691";
    private final CatalogManager catalog = Injector.get(CatalogManager.class);
    private StandInServer server;
    private String token;

    @Before
    public void signIn() throws Exception {
        server = new StandInServer(0).start();
        token = signUp(server, "84", PHONE, "device-7").getString("token");
        PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
        pointAppAt(server, prefs, token);
    }

    @After
    public void stop() {
        catalog.stopRefreshTimer();
        server.stop();
    }

    @Test
    public void catalogueFromTheServerFillsTheTabs() throws Exception {
        assertEquals(CatalogManager.CatalogState.AVAILABLE, load());

        assertEquals(List.of(101, 102, 103, 104, 105, 106, 107, 108, 109), ids(catalog.getCampaignsFor(HomeTab.CURRENT)));
        assertEquals(List.of(110), ids(catalog.getCampaignsFor(HomeTab.UPCOMMING)));
        assertEquals(List.of(101, 102, 104, 107), ids(catalog.getCampaignsFor(HomeTab.FEATURED)));
        Campaign chat = catalog.getCampaignById(101);
        assertEquals(7L * 24 * 3600 * 1000, chat.getDuration());
        assertEquals("com.example.chatline", chat.getFirstContent().getPackageName());
        assertTrue(catalog.findCampaign(104, true, false).isRewardCampaign());
        assertEquals(2, catalog.getCampaignById(107).getProducts().size());
    }

    @Test
    public void unchangedCatalogueKeepsTheCachedOne() throws Exception {
        // The server answers 304 only when the user's state (changed by the sign-in) is older,
        // to the second, than the app's last load.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        load();
        List<Campaign> loaded = catalog.getCampaigns();

        assertEquals(CatalogManager.CatalogState.NO_CHANGE, load());
        assertSame(loaded, catalog.getCampaigns());
        assertEquals(9, catalog.getCampaignsFor(HomeTab.CURRENT).size());

        // The next start reads the catalogue from catalog.dat and campaign.dat.
        CatalogManager restarted = new CatalogManager(RuntimeEnvironment.getApplication());
        restarted.initialize();
        assertEquals(ids(catalog.getCampaignsFor(HomeTab.CURRENT)), ids(restarted.getCampaignsFor(HomeTab.CURRENT)));
        assertEquals("com.example.chatline", restarted.getCampaignById(101).getFirstContent().getPackageName());
    }

    @Test
    public void unreachableServerKeepsTheCatalogueAndSaysWhy() throws Exception {
        load();
        server.stop();

        CatalogManager.CatalogState state = load();

        assertEquals(CatalogManager.CatalogState.NOT_AVAILABLE, state);
        assertEquals(CatalogManager.LoadState.NETWORK_FETCH_FAILED, state.getReason());
        assertEquals(9, catalog.getCampaignsFor(HomeTab.CURRENT).size());
    }

    @Test
    public void claimMovesAnOfferToActiveAndAnEarnedRewardToHistory() throws Exception {
        load();

        Injector.get(ClaimManager.class).startClaim(ClaimManager.OfferCategory.CURRENT, 101);
        waitFor(() -> ids(catalog.getCampaignsFor(HomeTab.ACTIVE)).contains(101));
        assertFalse(ids(catalog.getCampaignsFor(HomeTab.CURRENT)).contains(101));

        // Reward 104, claimed and earned on the server: its status moves it to HISTORY.
        int claimId = post(server, "claimReward", "id=104&token=" + token).getInt("claimId");
        post(server, "conversion", "claimId=" + claimId);
        Injector.get(RewardStatusManager.class).fetchRewardStatus("104");
        waitFor(() -> ids(catalog.getCampaignsFor(HomeTab.HISTORY)).contains(104));
        assertEquals(List.of(101), ids(catalog.getCampaignsFor(HomeTab.ACTIVE)));
    }

    /** Fetches the catalogue as the app does for a signed-in user; the state it ended in. */
    private CatalogManager.CatalogState load() {
        AtomicBoolean ended = new AtomicBoolean();
        CatalogManager.RefreshListener listener = refreshed -> ended.set(true);
        catalog.addRefreshCallback(listener);
        catalog.refreshCatalogIfAuthenticated();
        waitFor(ended::get);
        catalog.stopRefreshTimer();
        catalog.removeRefreshCallback(listener);
        return catalog.catalogState.get();
    }

    private static List<Integer> ids(List<Campaign> campaigns) {
        List<Integer> ids = new ArrayList<>();
        for (Campaign campaign : campaigns) {
            ids.add(campaign.getId());
        }
        return ids;
    }
}
