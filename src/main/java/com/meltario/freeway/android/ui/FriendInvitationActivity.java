/*
 * Hosts a chain of invitation pages as full-screen fragments, choosing the first page from whether
 * a user name is stored. showPage builds the fragment for a page with createPageFragment and swaps
 * it in with replaceFragment. While the activity is paused, it parks the page and its back-stack
 * choice in pendingPage and pendingKeepSharing, and onPostResume replays them. The resumed flag,
 * flipped by onPause and onPostResume, decides which of the two paths runs. Reaching the all-set
 * page empties the back stack first, so back cannot return to the earlier pages.
 */
package com.meltario.freeway.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import app.core.util.LogFormatter;

import com.meltario.freeway.android.FacebookLogin;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.common.SharePage;
import com.meltario.freeway.android.ui.fragments.FriendInviteEarnFragment;
import com.meltario.freeway.android.ui.fragments.FriendInviteFragment;
import com.meltario.freeway.android.ui.fragments.FriendInviteFragment2;
import com.meltario.freeway.android.ui.fragments.UserInfoFragment;

public class FriendInvitationActivity extends BaseActivity {

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "FriendInvitationActivity");
    /**
     * Page waiting to be shown after the next resume; null when nothing waits, and reset to null
     * on every onPostResume.
     */
    private SharePage pendingPage;
    private boolean pendingKeepSharing;
    /**
     * Fragment built by the latest createPageFragment call; it keeps its old value when the page
     * matches no case in the switch.
     */
    private Fragment currentFragment;
    /**
     * Starts true so the showPage calls made from onCreate take the immediate path instead of
     * waiting for a resume.
     */
    private boolean resumed = true;

    private boolean isAllSetSharePage(SharePage sharePage) {
        return sharePage == SharePage.ALL_SET_SHARE_PAGE;
    }

    /**
     * Pops entries one at a time with popBackStackImmediate, so the count is read again after each
     * pop and the loop stops at zero.
     */
    private void clearBackStack() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

        while (backStackEntryCount > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        }

    }

    /**
     * keepSharing doubles as the add-to-back-stack choice passed to replaceFragment, and the page
     * name becomes the back-stack tag. Example: showPage(KEEP_SHARING_SHARE_PAGE, true) builds a
     * FriendInviteFragment with key_keep_sharing set and pushes it under that page's name, so back
     * returns to the previous page.
     */
    public void showPage(SharePage sharePage, boolean keepSharing) {
        // The fragment is built even while paused, so onPostResume can commit currentFragment
        // without building it again.
        createPageFragment(sharePage);

        // While paused, remember the page and show it on the next resume
        if (!resumed) {
            this.pendingPage = sharePage;
            this.pendingKeepSharing = keepSharing;
            return;
        }

        // Clearing runs before the new replace, so the earlier page entries are gone by the time
        // the all-set page goes in.
        if (isAllSetSharePage(sharePage)) {
            clearBackStack();
        }

        replaceFragment(currentFragment, keepSharing, sharePage.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with request code 64206 go on to the FacebookLogin singleton;
        // other codes and cancelled results stop at the base class.
        if (resultCode == RESULT_OK && requestCode == 64206) {
            FacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onBackPressed() {
        // With entries on the back stack, back returns to the previous page; with none, it closes
        // the activity.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceHelper.PrefKey userProfileKey = PreferenceHelper.PrefKey.USER_PROFILE;
        // A stored USER_PROFILE value leads to the earn page; a null or empty one starts with the
        // user-info intro. Both are shown without a back-stack entry, so back from the first page
        // finishes the activity.
        String userName = featureFlags.getStringValue(userProfileKey, true);

        if (TextUtils.isEmpty(userName)) {
            showPage(SharePage.USER_INFO_INTRO, false);
        } else {
            showPage(SharePage.EARN_PAGE, false);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // From here until onPostResume, showPage only records the page instead of committing a
        // fragment transaction.
        resumed = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The replay uses the parked keepSharing flag and the same all-set rule as showPage.
        resumed = true;

        if (pendingPage != null && currentFragment != null) {

            if (isAllSetSharePage(pendingPage)) {
                clearBackStack();
            }

            replaceFragment(currentFragment, pendingKeepSharing, pendingPage.toString());
        }

        // Cleared whether or not anything was replayed, so a parked page is shown at most once
        // even if pause and resume repeat.
        pendingPage = null;
    }

    /**
     * Maps each page to a new fragment; keep-sharing and all-set both use FriendInviteFragment and
     * differ only in the key_keep_sharing argument. Any other page leaves currentFragment as it
     * was, so showPage would show the previous fragment again.
     */
    private void createPageFragment(SharePage sharePage) {

        switch (sharePage) {
            case USER_INFO_INTRO:
                currentFragment = new FriendInviteFragment2();
                break;
            case USER_INFO:
                currentFragment = new UserInfoFragment();
                break;
            case KEEP_SHARING_SHARE_PAGE:
                currentFragment = new FriendInviteFragment();
                Bundle args = new Bundle();
                args.putBoolean("key_keep_sharing", true);
                currentFragment.setArguments(args);
                break;
            case ALL_SET_SHARE_PAGE:
                currentFragment = new FriendInviteFragment();
                break;
            case EARN_PAGE:
                currentFragment = new FriendInviteEarnFragment();
                break;
            default:
                break;
        }

    }

    /**
     * Replaces whatever sits in the root content view android.R.id.content. When addToStack is
     * false no back-stack entry is kept, so back skips this page; commit schedules the transaction
     * rather than running it at once.
     */
    public void replaceFragment(Fragment fragment, boolean addToStack, String tag) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(android.R.id.content, fragment);

        if (addToStack) {
            ft.addToBackStack(tag);
        }

        ft.commit();
    }
}
