/*
 * Runs a sign-out flow from a settings screen. signOut shows a progress dialog, starts observing
 * the catalog state, registers this fragment as the SessionManager2 init listener and then asks
 * the application to log out. The flow ends when SessionManager2 calls back on onInitialized or
 * onInitFailed. On success, a connected session is stopped and the timer service is started if
 * isVpnServiceRunning reports false. openWebPage builds the intent that WebViewActivity reads.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.Intent;
import android.view.View;

import app.binding.Injector;
import app.binding.Observables;
import app.context.AppContext;
import app.core.util.LogFormatter;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.CatalogManager;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.SessionManager;
import com.meltario.freeway.android.SessionManager2;
import com.meltario.freeway.android.ui.settings.BaseSettingsFragment;
import com.meltario.freeway.android.ui.settings.WebViewActivity;
import com.meltario.freeway.backgroundtask.FreewayManageTimerService;

import static sdk.common.ui.util.AppUtils.isVpnServiceRunning;

public class PhoneSettingsFragment extends BaseSettingsFragment implements SessionManager2.InitListener {
    private static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.PHONE_CLIENT, "PhoneSettingsFragment");
    protected CatalogManager catalogManager = Injector.get(CatalogManager.class);
    boolean loadingShown = false;
    /**
     * Set false in onResume and true in onPause. It is package-visible, so the listeners that hold
     * this fragment can read it.
     */
    boolean paused;

    public DialogHelper dialogHelper;
    /**
     * Built when the field is initialized and given this fragment. createClickListener returns
     * this same instance on every call.
     */
    private final View.OnClickListener clickListener = new PhoneSettingsClickListener(this);
    Observables.ValueObserver<CatalogManager.CatalogState> updateListener = new PhoneSettingsUpdateListener(this);

    @Override
    protected View.OnClickListener createClickListener() {
        return clickListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    final void signOut() {
        loadingShown = true;
        dialogHelper = BaseFreewayApplication2.getInstance().createStartScreen(getActivity());

        // Dialog id 522 must match the id that onInitFailed passes to dismissDialog, so the two
        // values have to change together.
        dialogHelper.showProgressDialog(  getResources().getString(vms.com.vn.mobifonego.R.string.dialog_laucher_activity_loading_header),
                getResources().getString(vms.com.vn.mobifonego.R.string.dialog_laucher_activity_loading_message),
                522);

        // Registered before handleLogout runs, so updateListener is in place for catalog state
        // changes from this point on.
        catalogManager.catalogState.addObserver2(updateListener);


        // The listener must be set before handleLogout, because the init callbacks are what finish
        // this flow.
        SessionManager2.getInstance().setListener(this);
        BaseFreewayApplication2.getInstance().handleLogout(true);
    }

    /**
     * Both init callbacks clear the session listener, reset loadingShown and call notifyAvailable.
     * dialogHelper is set in signOut, which must run first.
     */
    @Override
    public void onInitFailed() {
        SessionManager2.getInstance().clearListener();
        loadingShown = false;
        catalogManager.notifyAvailable();
        dialogHelper.dismissDialog(522);
    }

    @Override
    public void onInitialized() {
        // A session that is still connected is stopped before the listener is cleared and the
        // catalog is marked available.
        SessionManager session = SessionManager.getInstance();
        if(session.isConnected()) {
            session.stop();
        }
        // restart the timer service if it is not running
        if (!isVpnServiceRunning(AppContext.getContext())) {
            AppUtils.startServiceCompat(AppContext.getContext(), FreewayManageTimerService.class);
        }

        SessionManager2.getInstance().clearListener();
        loadingShown = false;
        catalogManager.notifyAvailable();
    }

    /**
     * WebViewActivity reads the url under the extra url key and the title under the extra type
     * key. The type argument goes under the plain "type" key. url must be non-null, because
     * equalsIgnoreCase is called on it.
     */
    final void openWebPage(String url, String title, String type) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("com.meltario.freeway.android.extra.url", url);
        // The whole string is compared, ignoring case, so only this one address adds
        // shouldFinishOnBack as a boolean intent extra.
        if(url.equalsIgnoreCase("http://roam.example")){
            intent.putExtra("shouldFinishOnBack", true);
        }
        intent.putExtra("type", type);
        intent.putExtra("com.meltario.freeway.android.extra.type", title);
        startActivity(intent);
    }
}
