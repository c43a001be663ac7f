package com.meltario.freeway.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.pointAppAt;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.waitFor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import app.binding.Injector;

import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.MpccActivationHandler;
import com.meltario.freeway.android.MpccActivationHandler.MpccActivationListener;
import com.meltario.freeway.android.MpccActivationHandler.MpccError;
import com.meltario.freeway.android.MpccActivationHandler.MpccRequestType;
import com.meltario.freeway.android.MpccActivationHandler.MpccResponse;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.ui.FreewayCategoryActivity;
import com.meltario.freeway.android.ui.RoamfreeMessageActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;
import vms.com.vn.mobifonego.R;

/**
 * The roaming brand's pack activation at the operator's portal (the server stand-in on the fixed
 * host): the launcher's pack list finds the free pack waiting for the user, and the activation
 * screen activates it; signed up, the user then reaches the roaming home, whose tabs read.
 */
@RunWith(RobolectricTestRunner.class)
public class MpccActivateFragmentTest {

    private static final String SIGN_UP_ACTION = "com.meltario.sponsered.open.authenticate.mobifonego";
    private static final String HOME_ACTION = "com.meltario.sponsered.open.freeway.category_freeway_2.0.mobifonego";

    private final List<MpccResponse> results = new ArrayList<>();
    private final MpccActivationListener listener = results::add;
    private StandInServer server;
    private ActivityController<RoamfreeMessageActivity> controller;
    private ActivityController<FreewayCategoryActivity> homeController;

    @Before
    public void startPortal() throws Exception {
        BrandConfig.brand = BrandConfig.Brand.ROAMFREE;
        server = new StandInServer(0).start();
        server.startFixedHosts(80, -1);
        MpccActivationHandler.getInstance().registerListener(listener);
    }

    @After
    public void stopPortal() {
        MpccActivationHandler.getInstance().unregisterListener(listener);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (homeController != null) {
            homeController.pause().stop().destroy();
            Injector.get(CatalogManager.class).stopRefreshTimer();
        }
        server.stop();
        BrandConfig.brand = BrandConfig.Brand.MELTARIO;
    }

    @Test
    public void listedFreePackIsActivatedFromTheActivationScreen() throws Exception {
        // What the launcher asks first: the free pack is listed but not active yet.
        MpccActivationHandler.getInstance().requestActivePackList();
        assertEquals(MpccError.userActionNeeded, await(MpccRequestType.GET_ACTIVE_PACK_LIST).getMpccError());

        RoamfreeMessageActivity activity = open("open.activate.mpcc.activation");
        ((CheckBox) activity.findViewById(R.id.mcpp_tos)).setChecked(true);
        activity.findViewById(R.id.activate).performClick();

        assertEquals(MpccError.success, await(MpccRequestType.ACTIVATE_PACK).getMpccError());
        assertTrue(MpccActivationHandler.getInstance().isMpccActivated());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SIGN_UP_ACTION, next.getAction());
        assertTrue(activity.isFinishing());

        // The portal now lists the pack among the active ones, so the launcher's check passes.
        MpccActivationHandler.getInstance().requestActivePackList();
        MpccResponse active = await(MpccRequestType.GET_ACTIVE_PACK_LIST);
        assertEquals(MpccError.success, active.getMpccError());
        assertEquals("ROAM1D", ((JSONObject) active.getData()).getString("packageCode"));

        // Signed up, the user lands on the roaming home: its featured pager opens on the weather.
        FreewayCategoryActivity home = openHome();
        ViewPager featured = home.findViewById(R.id.viewpager_offers);
        waitFor(() -> featured.getAdapter() != null && featured.getAdapter().getCount() > 1);
        assertTrue(featured.isShown());
        assertTrue(featured.findViewById(R.id.welcomeCityTv).isShown());
        // The tabs' names read on the selected (orange) tab and on the unselected (light) one.
        for (int[] tab : new int[][] {{R.id.tv_current_offers, R.id.offer_txt}, {R.id.tv_active_offers, R.id.active_txt}}) {
            int background = ((ColorDrawable) home.findViewById(tab[0]).getBackground()).getColor();
            int text = ((TextView) home.findViewById(tab[1])).getCurrentTextColor();
            assertTrue(ColorUtils.calculateContrast(text, background) >= 4.5);
        }
    }

    @Test
    public void nothingIsActivatedUntilTheTermsAreAccepted() throws Exception {
        RoamfreeMessageActivity activity = open("open.activate.mpcc.activation");
        activity.findViewById(R.id.activate).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // No request went to the portal, so no result came back, and the screen stays.
        assertTrue(results.isEmpty());
        assertFalse(activity.isFinishing());
    }

    /** Opens the message screen as the launcher does for a pack-list answer. */
    private RoamfreeMessageActivity open(String errorType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoamfreeMessageActivity.class);
        intent.putExtra("errorType", errorType);
        controller = Robolectric.buildActivity(RoamfreeMessageActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Home as the launcher opens it after sign-up: the catalogue fetched, then the home action. */
    private FreewayCategoryActivity openHome() throws Exception {
        JSONObject user = signUp(server, "84", "912345625", "device-25");
        pointAppAt(server, Injector.get(PreferenceHelper.class), user.getString("token"));
        CatalogManager catalog = Injector.get(CatalogManager.class);
        catalog.restartRefreshTimer();
        waitFor(() -> catalog.catalogState.get() == CatalogManager.CatalogState.AVAILABLE);
        homeController = Robolectric.buildActivity(FreewayCategoryActivity.class,
                new Intent(HOME_ACTION).putExtra("from_launcher", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return homeController.get();
    }

    /** The next result for a request type, as the handler posts it on the main thread. */
    private MpccResponse await(MpccRequestType type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (MpccResponse response : results) {
                if (response.getRequest() != null && response.getRequest().getType() == type) {
                    results.remove(response);
                    return response;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type + " result; got " + results);
    }
}
