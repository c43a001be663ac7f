package com.meltario.freeway.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.StandInClient.signUp;
import static testsupport.StandInClient.pointAppAt;
import static testsupport.StandInClient.waitFor;

import android.content.Intent;
import android.widget.TextView;

import app.binding.Injector;

import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.billing.OperatorBillingHelper;
import com.meltario.freeway.android.endpoints.CatalogData.Campaign;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;
import vms.com.vn.mobifonego.R;

/**
 * An operator subscription with a code sent by SMS, as the brand that bills through the user's
 * registered account buys it: the detail screen asks for the code, the code screen sends it back
 * and the purchase is verified; the detail screen shows the product's offer code and, once bought,
 * the product bought and its end.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDataSubscribeOtpActivityTest {

    private static final String PHONE = "912345681";
    private final PreferenceHelper prefs = Injector.get(PreferenceHelper.class);
    private final BrandConfig.Brand brand = BrandConfig.brand;
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        BrandConfig.brand = BrandConfig.Brand.MYDATA;
        server = new StandInServer(0).start();
        JSONObject verified = signUp(server, "84", PHONE, "device-14b");
        pointAppAt(server, prefs, verified.getString("token"));
    }

    @After
    public void stop() {
        BrandConfig.brand = brand;
        server.stop();
    }

    @Test
    public void theCodeFromTheSmsVerifiesTheChosenProduct() throws Exception {
        CatalogManager catalog = Injector.get(CatalogManager.class);
        catalog.refreshCatalogIfAuthenticated();
        waitFor(() -> catalog.getCampaignById(107) != null);
        Campaign offer = catalog.getCampaignById(107);
        String signInCode = server.lastVerificationCode(PHONE);
        Injector.get(OperatorBillingHelper.class).startPurchase(offer, offer.getProducts().get(1));
        waitFor(() -> !signInCode.equals(server.lastVerificationCode(PHONE)));

        // The detail screen opens the code screen for the product it shows at position 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDataSubscribeOtpActivity.class)
                .putExtra("CampaignId", 107).putExtra("position", 1);
        MyDataSubscribeOtpActivity activity = Robolectric.buildActivity(MyDataSubscribeOtpActivity.class, intent)
                .setup().get();
        activity.onOtpReceived(server.lastVerificationCode(PHONE));
        activity.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> offer.isSubscribed());

        assertTrue(activity.isFinishing());
        assertEquals("social_month", offer.getProductId());
        assertNotEquals(0, offer.getPurchaseId());
        assertEquals("{}", prefs.getStringValue(PrefKey.PENDING_SUBSCRIPTION_MCP_IDS, true));
        // Reopened, the detail screen shows the product bought.
        assertEquals("50,000 \u20ab a month", ((TextView) openDetail().findViewById(R.id.subs_offer_value)).getText().toString());
    }

    @Test
    public void theDetailShowsTheProductsOfferCodeAndTheWeekBoughtEndsAWeekOn() throws Exception {
        CatalogManager catalog = Injector.get(CatalogManager.class);
        catalog.refreshCatalogIfAuthenticated();
        waitFor(() -> catalog.getCampaignById(107) != null);
        TextView direction = openDetail().findViewById(R.id.direction_text_tv_new);
        assertTrue(direction.getText().toString().endsWith("Send SOCIAL7 to 9090 to subscribe."));

        // The week is bought with the code sent by SMS, as the code screen sends it.
        Campaign offer = catalog.getCampaignById(107);
        OperatorBillingHelper billing = Injector.get(OperatorBillingHelper.class);
        String signInCode = server.lastVerificationCode(PHONE);
        billing.startPurchase(offer, offer.getProducts().get(0));
        waitFor(() -> !signInCode.equals(server.lastVerificationCode(PHONE)));
        billing.startPurchaseWithOtp(offer, offer.getProducts().get(0), server.lastVerificationCode(PHONE));
        waitFor(() -> offer.isSubscribed());
        catalog.refreshCatalogIfAuthenticated();
        waitFor(() -> catalog.getCampaignById(107).getEndMillis() > 0);

        assertEquals(System.currentTimeMillis() + 7 * 86400000L, catalog.getCampaignById(107).getEndMillis(), 60000);
    }

    private OffersAndRewardDetailActivity openDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OffersAndRewardDetailActivity.class)
                .putExtra("campaignId", 107).putExtra("from", "CURRENT");
        return Robolectric.buildActivity(OffersAndRewardDetailActivity.class, intent).setup().get();
    }
}
