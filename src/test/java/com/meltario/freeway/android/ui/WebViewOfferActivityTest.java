package com.meltario.freeway.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandInClient.pointAppAt;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.binding.Injector;
import app.context.AppContext;
import app.resources.ResourceIds;
import app.ui.base.R;

import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.PreferenceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandInServer;

/**
 * The sponsored browser on web offer 103 of the stand-in's catalogue: its page is news.example,
 * its inclusion list news.example and img.news.example, its exclusion list ads.example.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewOfferActivityTest {

    private final CatalogManager catalog = Injector.get(CatalogManager.class);
    private StandInServer server;

    @Before
    public void loadTheCatalogue() throws Exception {
        server = new StandInServer(0).start();
        pointAppAt(server, Injector.get(PreferenceHelper.class), null);
        catalog.restartRefreshTimer();
        for (int i = 0; i < 200 && catalog.getCampaignById(103) == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void stop() {
        catalog.stopRefreshTimer();
        server.stop();
    }

    @Test
    public void linkOnTheExclusionListIsNotLoadedAndTheUserIsTold() {
        Intent intent = new Intent(AppContext.getContext(), WebViewOfferActivity.class)
                .putExtra("campaignId", 103).putExtra("from", "CURRENT");
        WebViewOfferActivity activity = Robolectric.buildActivity(WebViewOfferActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertEquals("http://news.example/", shadowOf(page).getLastLoadedUrl());

        assertFalse(client.shouldOverrideUrlLoading(page, "http://img.news.example/photo.jpg"));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://ads.example/banner?id=7"));

        assertEquals("http://news.example/", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nonsponsored_content_message_layout).getVisibility());
        assertEquals(activity.getString(ResourceIds.sponsored_content_not_available),
                ((TextView) activity.findViewById(R.id.slide_conditional_message)).getText().toString());
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
        Intent intent = new Intent(AppContext.getContext(), WebViewOfferActivity.class)
                .putExtra("campaignId", 103).putExtra("from", "CURRENT");
        WebViewOfferActivity activity = Robolectric.buildActivity(WebViewOfferActivity.class, intent).setup().get();
        WebChromeClient chrome = shadowOf((WebView) activity.findViewById(R.id.webView)).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();

        chrome.onGeolocationPermissionsShowPrompt("http://news.example/", (origin, allow, retain) -> answers.add(allow));
        assertTrue(answers.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(false), answers);
    }
}
