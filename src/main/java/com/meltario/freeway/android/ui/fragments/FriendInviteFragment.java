/*
 * Shows the invite-a-friend share screen: a referral link plus a grid of apps that can share it.
 * In onCreate it fetches the two link managers from Injector and registers itself as their
 * listener; onDestroy unregisters it. onViewCreated binds views and builds the package list.
 * onStart then requests a referral link for this app's own package. When a link comes back for
 * that package it is shown in linkText. When it comes back for any other package, a share intent
 * for that package is launched and a share event is tracked. The grid is rebuilt on resume after
 * any pause, so it reflects the apps installed and enabled at that moment.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.binding.Injector;
import app.resources.DrawableIds;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.BranchCreditManager;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.ConfigParamController.ConfigKey;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.UrlShortener;
import com.meltario.freeway.android.adapter.ShareOptionsAdapter;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.ReferralSource;
import com.meltario.freeway.customviews.ExpandableGridView;
import com.meltario.freewaysdk.android.OperatorType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fragment is both the BranchCreditManager URL listener and the UrlShortener listener, so
 * either manager can deliver a finished link to it.
 */
public class FriendInviteFragment extends BaseFragment implements BranchCreditManager.UrlListener, UrlShortener.ShortUrlListener {

    private View mView;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private TextView offerRewardText, youAreAllSetText, shareLinkDescText, shareWithText, copyLinkText;
    /**
     * Package-private, unlike most fields, so other classes in this package can read or update it.
     */
    TextView linkText;
    private ScrollView scrollView;
    ExpandableGridView gridView;
    /**
     * Created with this fragment so the listener can call back into it; it is attached to the back
     * button and the link-icon container in bindViews.
     */
    private View.OnClickListener clickListener = new InviteClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
    private RelativeLayout linkIconContainer;
    /**
     * Ordered candidate packages for the share grid, filled by buildPackageList. setupAppList
     * turns it into AppItems.
     */
    private List<String> packageList;

    public static String whatsappPackage = "com.whatsapp";
    public static String facebookPackage = "com.facebook.katana";
    public static String bbmPackage = "com.bbm";
    public static String gmailPackage = "com.google.android.gm";
    public static String emailPackage = "com.android.email";
    public static String twitterPackage = "com.twitter.android";
    /**
     * Static and overwritten by buildPackageList with the device's default SMS app when one is
     * found. startShareIntent compares the chosen package against it to pick the SMS branch.
     */
    public static String defaultSmsPackage = "";
    /**
     * Not a real app; buildAppItems and startShareIntent treat it as the marker for the generic
     * "more ways to share" entry.
     */
    public static String othersPackage =  "com.others.moreways.android";
    private BranchCreditManager shareManager;
    private ConfigParamController appConfig;
    private UrlShortener inviteManager;
    /**
     * Set in onPause and cleared by a successful setupAppList, so onResume rebuilds the grid only
     * after the fragment was actually paused.
     */
    private boolean needsRefresh;
    private String packageName;
    /**
     * This app's own label; together with packageName it forms the first referral request made in
     * onStart.
     */
    String appLabel;

    public FriendInviteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The managers come from Injector rather than being built here; the listener registration
        // on them is undone in onDestroy.
        shareManager = Injector.get(BranchCreditManager.class);
        appConfig = Injector.get(ConfigParamController.class);
        inviteManager = Injector.get(UrlShortener.class);
        shareManager.setUrlListener(this);
        inviteManager.setListener(this);
        // The application package name later tells handleShareResult that a returned link is for
        // display here rather than for sharing.
        packageName = getActivity().getApplicationContext().getPackageName();
        appLabel = AppUtils.getAppLabel(getActivity(), packageName);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, and the root is kept in mView because bindViews looks up
        // every child from it.
        mView = inflater.inflate(R.layout.fragment_friend_invite_share, null);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners are cleared so the managers stop calling back into a destroyed fragment.
        shareManager.clearUrlListener();
        inviteManager.clearListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause marks the grid stale, since apps may be installed, removed or disabled while
        // the screen is away.
        needsRefresh = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            setupAppList();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so progressBar and the text views bound in bindViews
        // already exist here. Each start issues a fresh referral request for this app and rebinds
        // the texts.
        requestReferral(packageName, appLabel);
        bindShareTexts();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        applyTypefaces();
        // Seeds the package list from the configured set; setupAppList right after depends on
        // packageList being filled.
        buildPackageList(appConfig.getConfigList(ConfigParamController.ConfigKey.appPackagesForInvite));
        // bindShareTexts sets the same text again on every onStart.
        offerRewardText.setText(AppUtils.getStringResource(ResourceIds.back));
        setupAppList();
    }

    /**
     * Plain holder for one grid cell. label and packageName start empty and icon stays null until
     * buildAppItems sets them.
     */
    public static class AppItem {
        String label = "";
        String packageName = "";
        private Drawable icon;

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getLabel() {
            return label;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Builds the list in this order: configured packages, then the default SMS app, Gmail and the
     * email app if not already present, then othersPackage last. Example: config {whatsapp} with a
     * default SMS app gives [whatsapp, sms, gmail, email, others]. The order among configured
     * entries follows the set's iteration order.
     */
    private void buildPackageList(Set<String> packageSet) {
        packageList = new ArrayList<>();
        // A null or empty config set leaves only the built-in entries.
        if (packageSet != null && packageSet.size() > 0) {
            packageList.addAll(packageSet);
        }
        String defaultSms = getDefaultSmsPackage();
        if (!TextUtils.isEmpty(defaultSms)) {
            if (!packageList.contains(defaultSms)) {
                packageList.add(defaultSms);
            }
            // Recorded in the static field even when it was already in the config list, so the SMS
            // branch of startShareIntent can match it.
            defaultSmsPackage = defaultSms;
        }
        if (!TextUtils.isEmpty(gmailPackage)) {
            if (!packageList.contains(gmailPackage)) {
                packageList.add(gmailPackage);
            }
        }
        if (!TextUtils.isEmpty(emailPackage)) {
            if (!packageList.contains(emailPackage)) {
                packageList.add(emailPackage);
            }
        }
        // Appended without the contains check used above, so the "more ways" entry always ends the
        // list.
        packageList.add(othersPackage);
    }

    /**
     * The default SMS app can only be queried from KitKat on; older devices get null, which
     * buildPackageList skips through TextUtils.isEmpty.
     */
    private String getDefaultSmsPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.getDefaultSmsPackage(getActivity());
        }
        return null;
    }

    /**
     * Keeps list order. It drops empty names, and packages that are not installed or not enabled,
     * so the grid can be shorter than packageList.
     */
    private ArrayList<AppItem> buildAppItems(List<String> packageList) {
        ArrayList<AppItem> items = new ArrayList<>();
        PackageManager packageManager = getActivity().getPackageManager();
        for (int i = 0; i < packageList.size(); i++) {
            String packageName = packageList.get(i);
            if (!TextUtils.isEmpty(packageName)) {
                // Names are trimmed before both the othersPackage comparison and the
                // PackageManager lookup, so config entries with stray spaces still resolve.
                packageName = packageName.trim();
                if (othersPackage.equalsIgnoreCase(packageName)) {
                    // The marker entry gets its label and icon from app resources, because there
                    // is no real package to query.
                    AppItem item = new AppItem();
                    item.setPackageName(packageName);
                    item.setLabel(AppUtils.getStringResource(ResourceIds.more_ways_to_share_text));
                    item.setIcon(getActivity().getResources().getDrawable(DrawableIds.more_button));
                    items.add(item);
                } else {
                    if (packageManager != null) {
                        try {
                            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                            // Disabled apps are left out just like missing ones.
                            if (info != null && info.enabled) {
                                AppItem item = new AppItem();
                                item.setPackageName(packageName);
                                item.setLabel(info.loadLabel(packageManager).toString());
                                item.setIcon(packageManager.getApplicationIcon(packageName));
                                items.add(item);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return items;
    }

    private void applyTypefaces() {
        offerRewardText.setTypeface(NetworkUtils.bodyTypeface);
        youAreAllSetText.setTypeface(NetworkUtils.captionTypeface);
        shareLinkDescText.setTypeface(NetworkUtils.bodyTypeface);
        shareWithText.setTypeface(NetworkUtils.captionTypeface);
        copyLinkText.setTypeface(NetworkUtils.captionTypeface);
        linkText.setTypeface(NetworkUtils.bodyTypeface);
    }

    /**
     * Must run before applyTypefaces, setupAppList and onStart, which all use these fields.
     */
    private void bindViews() {
        progressBar = (ProgressBar) mView.findViewById(R.id.progressbar);
        backButton = (ImageButton) mView.findViewById(R.id.back_btn);
        offerRewardText = (TextView) mView.findViewById(R.id.offer_reward_txt);
        gridView = (ExpandableGridView) mView.findViewById(R.id.gridview);
        scrollView = (ScrollView) mView.findViewById(R.id.scroll_view);
        youAreAllSetText = (TextView) mView.findViewById(R.id.you_are_all_set_tv);
        shareLinkDescText = (TextView) mView.findViewById(R.id.share_this_link_desc_tv);
        shareWithText = (TextView) mView.findViewById(R.id.share_with_tv);
        copyLinkText = (TextView) mView.findViewById(R.id.copy_link_tv);
        linkText = (TextView) mView.findViewById(R.id.link_text);
        linkIconContainer = (RelativeLayout) mView.findViewById(R.id.link_icon_container);
        backButton.setOnClickListener(clickListener);
        linkIconContainer.setOnClickListener(clickListener);
    }

    /**
     * With an empty or null package list nothing is set up and needsRefresh stays as it was, so a
     * later resume tries again.
     */
    private void setupAppList() {
        if (packageList != null && packageList.size() > 0) {
            ArrayList<AppItem> items = buildAppItems(packageList);
            ShareOptionsAdapter adapter = new ShareOptionsAdapter(items, getActivity());
            gridView.setAdapter(adapter);
            gridView.setExpanded(true);
            // A new touch listener is attached on every rebuild, along with the shared item-click
            // listener.
            gridView.setOnTouchListener(new MoveTouchListener(this));
            gridView.setOnItemClickListener(itemClickListener);
            needsRefresh = false;
        }

    }

    private void bindShareTexts() {
        // keepSharing is false when there are no arguments, but true when arguments exist and lack
        // the key. An empty Bundle therefore selects the "keep sharing" texts.
        boolean keepSharing = false;
        Bundle args = getArguments();
        if (args != null) {
            keepSharing = args.getBoolean("key_keep_sharing", true);
        }
        String referredCredit;
        String referringCredit;
        offerRewardText.setText(AppUtils.getStringResource(ResourceIds.back));
        if (keepSharing) {
            youAreAllSetText.setText(AppUtils.getStringResource(ResourceIds.keep_sharing_text));
            shareLinkDescText.setText(AppUtils.getStringResource(ResourceIds.share_this_link_short_text));
        } else {
            // Same condition as in requestReferral: a non-parallel-space, non-sponsored operator
            // sees the credit amounts; every other case gets the short text.
            if (!AppUtils.isRunningInParallelSpace() && AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name())) {
                // The referring amount is the config value, then the space resource, then the mb
                // resource; the referred amount below has no space resource between them.
                referringCredit = appConfig.getConfig(ConfigKey.referringCredits) + AppUtils.getStringResource(ResourceIds.space) + AppUtils.getStringResource(ResourceIds.mb);
                referredCredit = appConfig.getConfig(ConfigKey.referredCredits) + AppUtils.getStringResource(ResourceIds.mb);
                // The description string is expected to take two %s-style arguments: the referring
                // amount first, the referred amount second.
                String descText = String.format(AppUtils.getStringResource(ResourceIds.share_this_link_desc_text), referringCredit, referredCredit);
                shareLinkDescText.setText(descText);
            } else {
                shareLinkDescText.setText(AppUtils.getStringResource(ResourceIds.share_this_link_short_text));
            }
            youAreAllSetText.setText(AppUtils.getStringResource(ResourceIds.you_are_all_set_text));
        }
    }

    @Override
    public void onUrlStored(String packageName, String appLabel, String url) {
        // Delivered results go straight to handleShareResult on the calling thread.
        handleShareResult(packageName, appLabel, url);
    }

    @Override
    public void onUrlShortened(String packageName, String appLabel, String url) {
        // This result is posted to the current activity's UI thread through DelayedCallRunnable
        // instead of being handled directly.
        BaseFreewayApplication2.currentActivity.runOnUiThread(new DelayedCallRunnable(this, packageName, appLabel, url));
    }

    /**
     * Hides the spinner shown by requestReferral. Then it either displays the link, when the
     * request was made for this app's own package, or shares it through the chosen app. It needs
     * getActivity() to be non-null when called.
     */
    final void handleShareResult(String packageName, String appLabel, String url) {
        progressBar.setVisibility(View.GONE);
        if (packageName.equalsIgnoreCase(getActivity().getPackageName())) {
            linkText.setText(url);
        } else {
            startShareIntent(packageName, url);
            // appLabel is recorded as the "via" field of the share event.
            shareReferralLink(appLabel);
        }
    }

    /**
     * Records one SHARE_REFERAL_LINK event whose only parameter is the via field.
     */
    final void shareReferralLink(String via) {
        MetricsTracker metricTracker = Injector.get(MetricsTracker.class);
        Map<String, Object> params = new HashMap<>();
        params.put(MetricsTracker.EventField.via.toString(), via);
        metricTracker.trackEvent(MetricsTracker.EventType.SHARE_REFERAL_LINK, params);
    }

    /**
     * Shows the spinner, then asks one of the two managers for a link. Non-parallel-space,
     * non-sponsored users go through shareManager with source sharing; everyone else goes through
     * inviteManager with source freeway_referral. Both pass the configured message id, and the
     * result returns through one of the listener callbacks registered in onCreate.
     */
    final void requestReferral(String packageName, String appLabel) {
        progressBar.setVisibility(View.VISIBLE);
        if (!AppUtils.isRunningInParallelSpace() && AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name())) {
            shareManager.openLink(packageName, appLabel, ReferralSource.sharing, appConfig.getConfig(ConfigKey.referralMsgId));
        } else {
            inviteManager.shortenInviteUrl(packageName, appLabel, ReferralSource.freeway_referral, appConfig.getConfig(ConfigKey.referralMsgId));
        }
    }

    /**
     * Picks a branch by case-insensitive package match, in this order: WhatsApp, Gmail, email,
     * Facebook, Twitter, BBM, default SMS, then anything else through a chooser. A null
     * packageName does nothing.
     */
    private void startShareIntent(String packageName, String shareUrl) {
        if (packageName != null) {
            String otherShareMessage = appConfig.getConfig(ConfigKey.referralOtherMessage);
            // WhatsApp and BBM share the same payload: the configured message, a newline, then the
            // link.
            if (packageName.equalsIgnoreCase(whatsappPackage)) {
                //launch whatsapp
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, otherShareMessage + "\n" + shareUrl);
                whatsappIntent.setType("text/plain");
                whatsappIntent.setPackage(whatsappPackage);
                launchIntent(whatsappIntent);
            } else if (packageName.equalsIgnoreCase(gmailPackage)) {
                String referredCredit = appConfig.getConfig(ConfigKey.referredCredits) + AppUtils.getStringResource(ResourceIds.mb);
                // The email body template is formatted with the referred amount only, e.g. the
                // config value followed by the mb resource. The link is appended on its own line
                // after it.
                String emailBody = String.format(appConfig.getConfig(ConfigKey.referralEmailBody), referredCredit);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, appConfig.getConfig(ConfigKey.referralEmailSubject));
                intent.putExtra(Intent.EXTRA_TEXT, emailBody + "\n" + shareUrl);
                intent.setPackage(gmailPackage);
                // Pins the exact activity inside Gmail when one resolves; otherwise the intent
                // relies on setPackage alone.
                String className = findActivityClassName(intent);
                if (!TextUtils.isEmpty(className)) {
                    intent.setClassName(gmailPackage, className);
                }
                launchIntent(intent);
            } else if (packageName.equalsIgnoreCase(emailPackage)) {
                String referredCredit = appConfig.getConfig(ConfigKey.referredCredits) + AppUtils.getStringResource(ResourceIds.mb);
                String emailMessage = String.format(appConfig.getConfig(ConfigKey.referralEmailBody), referredCredit);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, appConfig.getConfig(ConfigKey.referralEmailSubject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailMessage + "\n" + shareUrl);
                emailIntent.setPackage(emailPackage);
                String className = findActivityClassName(emailIntent);
                if (!TextUtils.isEmpty(className)) {
                    emailIntent.setClassName(emailPackage, className);
                }
                launchIntent(emailIntent);
            } else if (packageName.equalsIgnoreCase(facebookPackage)) {
                //launch facebook
                try {
                    Intent facebookIntent = new Intent();
                    facebookIntent.setAction(Intent.ACTION_SEND);
                    facebookIntent.setType("text/plain");
                    // Only the bare link is sent to the Facebook app, with no message text.
                    facebookIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    facebookIntent.setPackage(facebookPackage);
                    String className = findActivityClassName(facebookIntent);
                    if (!TextUtils.isEmpty(className)) {
                        facebookIntent.setClassName(facebookPackage, className);
                    }
                    launchIntent(facebookIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                    shareUrl = "https://www.facebook.com/sharer/sharer.php?u=" + shareUrl;
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
                    launchIntent(webIntent);
                }

            } else if (packageName.equalsIgnoreCase(twitterPackage)) {
                // The store URL is the fallback target if encoding fails below and the tweet URL
                // is never built.
                String tweetUrl = appConfig.getStoreUrl();
                try {
                    // Message and link are URL-encoded separately and placed into the text and url
                    // query parameters.
                    tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                            URLEncoder.encode(otherShareMessage, "UTF-8"),
                            URLEncoder.encode(shareUrl, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(tweetUrl));
                final List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                // The loop does not break, so the last handler whose lowercased package starts
                // with the Twitter package is pinned. With no such handler, the system resolves
                // the view intent as usual.
                for (final ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith(twitterPackage)) {
                        intent.setPackage(info.activityInfo.packageName);
                    }
                }
                launchIntent(intent);
            } else if (packageName.equalsIgnoreCase(bbmPackage)) {
                //launch bbm
                Intent bbmIntent = new Intent();
                bbmIntent.setAction(Intent.ACTION_SEND);
                bbmIntent.putExtra(Intent.EXTRA_TEXT, otherShareMessage + "\n" + shareUrl);
                bbmIntent.setType("text/plain");
                bbmIntent.setPackage(bbmPackage);
                launchIntent(bbmIntent);
            } else if (packageName.equalsIgnoreCase(defaultSmsPackage)) {
                final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.setData(Uri.parse("smsto:"));
                // The text goes in the sms_body extra of a view intent aimed at the smsto: scheme,
                // with no recipient.
                smsIntent.putExtra("sms_body", otherShareMessage + "\n" + shareUrl);
                launchIntent(smsIntent);
            } else {//launch others
                Intent otherIntent = new Intent();
                otherIntent.setAction(Intent.ACTION_SEND);
                otherIntent.putExtra(Intent.EXTRA_TEXT, otherShareMessage + "\n" + shareUrl);
                otherIntent.setType("text/plain");
                // The chooser is started directly, not through launchIntent, so this path has
                // neither the resolve check nor the failure toast.
                startActivity(Intent.createChooser(otherIntent,
                        AppUtils.getStringResource(ResourceIds.more_ways_to_share_text)));
            }
        }
    }

    /**
     * Returns the activity name of the first match in the intent's own package that has a
     * non-empty name. If there is no match in that package it returns null, and it can return an
     * empty name when the last match in the package had one. Callers treat null and empty alike
     * through TextUtils.isEmpty.
     */
    private String findActivityClassName(Intent intent) {
        String className = null;
        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
        for (final ResolveInfo info : matches) {
            if (!info.activityInfo.packageName.equals(intent.getPackage())) {
                continue;
            }
            className = info.activityInfo.name;
            if (className == null || className.isEmpty()) {
                continue;
            }
            break;
        }
        return className;
    }

    /**
     * Shows the can_not_launch toast when nothing resolves the intent or when startActivity
     * throws; no exception leaves this method.
     */
    private void launchIntent(Intent intent) {
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            try{
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                AppUtils.showToast(AppUtils.getStringResource(ResourceIds.can_not_launch), Toast.LENGTH_SHORT, false);
            } catch (Exception e) {
                AppUtils.showToast(AppUtils.getStringResource(ResourceIds.can_not_launch), Toast.LENGTH_SHORT, false);
            }
        } else {
            AppUtils.showToast(AppUtils.getStringResource(ResourceIds.can_not_launch), Toast.LENGTH_SHORT, false);
        }
    }

}
