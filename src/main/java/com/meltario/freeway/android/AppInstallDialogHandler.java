/*
 * Drives a singleton, step-by-step install dialog for a downloadable app. begin stores the
 * activity and SessionInfo and opens the DOWNLOAD step. Each button press comes back through
 * onAction, which picks the next DialogType, opens a system settings screen, or starts the
 * download or the APK install. dialogStep, dialog, activity and downloadInfo are shared by all
 * these calls, and showDialog refuses to show anything while activity or downloadInfo is null.
 * Installed packages are matched against pendingInstalls in onPackageInstalled, which sends the
 * completion metric and, for the current session, releases the activity.
 */
package com.meltario.freeway.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import app.binding.Injector;
import app.context.AppContext;
import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources.ResourceIds;
import com.meltario.freeway.android.InstallGuideDialog.DialogType;
import com.meltario.freeway.android.analytics.MetricsTracker;
import com.meltario.freeway.android.common.InstallerStore;
import com.meltario.freeway.android.download.AppDownloader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class AppInstallDialogHandler implements InstallGuideDialog.DialogListener {

    static final String logTag = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI, "AppInstallationDialogHandler");

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this one object and every caller shares the state below.
     */
    private static AppInstallDialogHandler instance = new AppInstallDialogHandler();
    AppDownloader installWatcher = new AppDownloader();
    Handler mainHandler = new Handler(Looper.getMainLooper());
    Runnable timeoutTask;
    Timer pollTimer;
    int retryCount;
    SessionInfo downloadInfo;
    /**
     * Keyed by getRegion() of each session queued for installApk and looked up in
     * onPackageInstalled with the installed package name; each single get, put and remove is
     * synchronized by the wrapper.
     */
    Map<String, SessionInfo> pendingInstalls = Collections.synchronizedMap(new HashMap<String, SessionInfo>());
    InstallGuideDialog dialog;
    /**
     * Holds the last step passed to showDialog, even when the dialog could not be shown;
     * advanceDialog and onDialogDismissed compare against it, and onAction overrides it to
     * DOWNLOAD after FINAL and to null after an INTRO cancel.
     */
    DialogType dialogStep;
    Activity activity;

    private AppInstallDialogHandler() {
        initTimeoutTask();
    }

    public static AppInstallDialogHandler getInstance() {
        return instance;
    }

    /**
     * Runs ServiceStarterThread on a new thread; it is started from onDialogDismissed when the
     * PROGRESS dialog closes while PROGRESS is still the current step.
     */
    final void startInstallWatch() {
        if (this.installWatcher != null) {
            new ServiceStarterThread(this).start();
        }
    }

    /**
     * retryCount is reset only when a timer existed, so calling this with no timer running leaves
     * the count unchanged.
     */
    final void cancelTimer() {
        Logger.info(logTag, "cancelTimer");
        if (pollTimer != null) {
            pollTimer.cancel();
            this.pollTimer = null;
            retryCount = 0;
        }
    }

    private void initTimeoutTask() {
        timeoutTask = new ProgressUpdateTask(this);
    }

    /**
     * cancelTimer nulls pollTimer, so a fresh Timer is always created here, because a cancelled
     * java.util.Timer cannot take new tasks. UnknownSourceTimerTask first runs 500 ms after
     * scheduling and then every 500 ms until cancelTimer.
     */
    private void startTimer() {
        cancelTimer();
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        pollTimer.schedule(new UnknownSourceTimerTask(AppInstallDialogHandler.this), 500, 500);
    }

    /**
     * Clears the map of pending installs.
     */
    public void clearPending() {
        Logger.info(logTag, "clearData=> clear map which hold info of packages");
        pendingInstalls.clear();
    }


    public void dismissDialog() {
        if (isActivityAlive()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    public boolean isDialogShowing() {
        if (isActivityAlive()) {
            if (dialog != null && dialog.isShowing())
                return true;
        }
        return false;
    }

    public void advanceDialog() {
        // The settings step depends on API level: on 26+ the per-app unknown-sources permission is
        // handled from INTRO, and below 26 from NEXTSTEP via the security settings screen.
        // Example: on API 24, after NEXTSTEP opened security settings, dialogStep is still
        // NEXTSTEP, so this reopens NEXTSTEP if permission is still missing, else shows FINAL.
        final DialogType handlerDialogStep = Build.VERSION.SDK_INT >= 26 ? DialogType.INTRO : DialogType.NEXTSTEP;
        if (!isActivityAlive()) {
            return;
        }

        // Acts only when no dialog is visible and the last step was the settings step, so calls at
        // any other time do nothing.
        if ((dialog == null || !dialog.isShowing()) && dialogStep == handlerDialogStep) {
            if (!AppUtils.canInstallUnknownApps(this.activity)) {
                showDialog(handlerDialogStep);
            } else {
                showDialog(DialogType.FINAL);
                // Replaces the FINAL value set by showDialog, so a later advanceDialog no longer
                // matches the settings step and does not reopen FINAL.
                dialogStep = DialogType.DOWNLOAD;
            }
        }
    }

    public void resetDialog() {
        if (isActivityAlive()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // The reference is cleared even when the activity is gone, unlike in dismissDialog.
        dialog = null;
    }

    void showDialog(DialogType step) {
        // Assigned before the null and liveness checks, so the step advances even if nothing is
        // shown. It is also assigned before the old dialog is dismissed, so a dismissal callback
        // for the old PROGRESS dialog that runs after this sees the new step.
        this.dialogStep = step;
        if (activity == null || downloadInfo == null) {
            Logger.info(logTag, "can not create dialog. context is null: " + (activity == null) + " , downloadInfo is null: " + (downloadInfo == null));
            return;
        }

        if (!isActivityAlive()) {
            Logger.info(logTag, "can not create dialog. Activity is destroyed");
            return;
        }

        // Only one InstallGuideDialog is kept: the previous one is closed before the field is
        // replaced.
        dismissDialog();
        dialog = new InstallGuideDialog(activity, dialogStep, AppInstallDialogHandler.this);
        dialog.populate(downloadInfo);
        dialog.show();

        // Entering PROGRESS is what starts the download; the other steps only show their dialog.
        switch (step) {
            case PROGRESS:
                TrackingResultCallback onComplete = new TrackingResultCallback(this);
                installWatcher.startDownload(downloadInfo.getTransactionId(), downloadInfo.getRegion(), activity, onComplete);
                break;
        }
    }

    public void begin(SessionInfo downloadInfo, Activity activity) {
        this.activity = activity;
        this.downloadInfo = downloadInfo;
        showDialog(DialogType.DOWNLOAD);
    }

    @Override
    public void onAction(boolean cont, DialogType step) {
        if (step == DialogType.DOWNLOAD) {
            if (cont) {
                // A DOWNLOAD confirm is ignored unless that dialog is still on screen and still
                // the current step, so a stale press does not start a second download.
                if (isDialogShowing() && dialogStep == DialogType.DOWNLOAD) {
                    sendInstallStartEvent(InstallerStore.meltario);
                    showDialog(DialogType.PROGRESS);

                }
            } else {
                dismissDialog();
                // Declining the in-app download records gplay as the store and passes the
                // session's region, finished flag, product name and URL to launchOrOpenStore.
                sendInstallStartEvent(InstallerStore.gplay);
                sdk.common.ui.util.AppUtils.launchOrOpenStore(downloadInfo.getRegion(), activity, downloadInfo.isFinished(), downloadInfo.getProductName(), downloadInfo.getUrl());
            }
        } else if (step == DialogType.PROGRESS) {
            if (cont) {
                dismissDialog();
            }
        } else if (step == DialogType.INTRO) {
            if (cont) {
                if (!AppUtils.canInstallUnknownApps(activity)) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        dismissDialog();
                        // Opens the per-app MANAGE_UNKNOWN_APP_SOURCES screen for this package.
                        // dialogStep stays INTRO, so advanceDialog can pick up the flow again
                        // while the timer polls.
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + AppUtils.getPackageName2())));
                        startTimer();
                    } else {
                        showDialog(DialogType.NEXTSTEP);
                    }
                } else {
                    showDialog(DialogType.FINAL);
                    dialogStep = DialogType.DOWNLOAD;
                }
            } else {
                dismissDialog();
                // Cleared so that advanceDialog matches no step after a cancel.
                dialogStep = null;
            }

        } else if (step == DialogType.NEXTSTEP) {
            dismissDialog();
            if (cont) {
                activity.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                AppUtils.showToastResource(ResourceIds.scroll_down_to, Toast.LENGTH_LONG, false);
                startTimer();
            }

        } else if (step == DialogType.FINAL) {
            dismissDialog();
            if (cont) {
                // If the package named by getRegion() is already installed, it is opened through
                // launchOrOpenStore instead of being installed again.
                if (AppUtils.isAppInstalled(activity, downloadInfo.getRegion())) {
                    sdk.common.ui.util.AppUtils.launchOrOpenStore(downloadInfo.getRegion(), activity, false, null, null);
                } else {
                    // Registered before installApk so onPackageInstalled can find the session;
                    // onInstallStarted may null downloadInfo right after, but the map keeps its
                    // own reference.
                    pendingInstalls.put(downloadInfo.getRegion(), downloadInfo);
                    onInstallStarted(InstallerStore.meltario);
                    installWatcher.installApk();
                }
            }
        }
    }


    public void sendInstallStartEvent(InstallerStore store) {
        if (downloadInfo == null) {
            Logger.info(logTag, "appInstallStart=> downloadInfo object is null so can not send event");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put(MetricsTracker.EventField.campaignId.toString(), downloadInfo.getProductName());
        params.put(MetricsTracker.EventField.store.toString(), store.toString());
        params.put(MetricsTracker.EventField.operatorId.toString(), downloadInfo.getDescription());
        params.put(MetricsTracker.EventField.appId.toString(), downloadInfo.getStatusCode());

        MetricsTracker adapter = Injector.get(MetricsTracker.class);
        adapter.trackEvent(MetricsTracker.EventType.APP_INSTALL_START, params);
    }

    /**
     * activity stays referenced after it finishes, until onPackageInstalled clears it, so every
     * dialog operation checks this first.
     */
    public boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    @Override
    public void onDialogDismissed(DialogType dialogType) {
        Logger.info(logTag, "dialogCancelled:=> dialogType: " + dialogType);
        // Only a PROGRESS dialog that closes while PROGRESS is still the current step counts as a
        // failed download.
        if (dialogType == DialogType.PROGRESS && dialogStep == DialogType.PROGRESS) {
            startInstallWatch();
            AppUtils.showToastResource(ResourceIds.download_failed, Toast.LENGTH_SHORT, false);
        }
    }

    /**
     * Handles an installed package that was pending: sends the install complete event
     * and clears the dialog state when it belongs to the current download.
     */
    public void onPackageInstalled(String packageName) {
        Logger.info(logTag, "installed package name: " + packageName);
        Logger.info(logTag, "all entry of map: " + pendingInstalls.keySet().toString());
        // Empty or unknown package names are only logged. A known name is removed from the map
        // before reporting, so a second install notice for the same package finds nothing.
        if (!TextUtils.isEmpty(packageName) && pendingInstalls.containsKey(packageName)) {
            SessionInfo downloadInfo = pendingInstalls.get(packageName);
            pendingInstalls.remove(packageName);
            if (downloadInfo != null) {
                String installerpackagename = AppUtils.getInstallerPackage(packageName, AppContext.getContext());
                Logger.info(logTag, "package installer name: " + installerpackagename);
                String store = InstallerStore.meltario.toString();
                // A null installer and an unrecognised installer are both recorded as meltario.
                if (installerpackagename == null) {
                    store = InstallerStore.meltario.toString();
                } else if (InstallerStore.gplay.getPackageName().equalsIgnoreCase(installerpackagename)) {
                    store = InstallerStore.gplay.toString();
                } else if (InstallerStore.amazon.getPackageName().equalsIgnoreCase(installerpackagename)) {
                    store = InstallerStore.amazon.toString();
                } else if (InstallerStore.slideme.getPackageName().equalsIgnoreCase(installerpackagename)) {
                    store = InstallerStore.slideme.toString();
                } else if (InstallerStore.xiaomimarket.getPackageName().equalsIgnoreCase(installerpackagename)) {
                    store = InstallerStore.xiaomimarket.toString();
                } else if (InstallerStore.FDroid.getPackageName().equalsIgnoreCase(installerpackagename)) {
                    store = InstallerStore.FDroid.toString();
                } else {
                    store = InstallerStore.meltario.toString();
                }
                sendInstallCompleteEvent(store, installerpackagename, downloadInfo);

            } else {
                Logger.info(logTag, "appInstalled=> downloadInfo obj is null for packageName: " + packageName + " . so not able to send app complete event");
            }
            // Only an install of the current session's package closes the dialog, releases
            // downloadInfo and activity, and calls deleteForPackage; installs from other pending
            // sessions leave the current dialog alone.
            if (this.downloadInfo != null && packageName.equalsIgnoreCase(this.downloadInfo.getRegion())) {
                Logger.info(logTag, "appInstalled=> finishing dialog information");
                dismissDialog();
                this.downloadInfo = null;
                this.activity = null;
                installWatcher.deleteForPackage(packageName);
            }
        } else {
            Logger.info(logTag, "appInstalled=> packageName not found in map");
        }
    }


    public void sendInstallCompleteEvent(String store, String installerpackagename, SessionInfo downloadInfo) {
        if (downloadInfo == null) {
            Logger.info(logTag, "appInstallComplete=> downloadInfo object is null so can not send appInstallComplete event");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put(MetricsTracker.EventField.campaignId.toString(), downloadInfo.getProductName());
        // store is the name already mapped by onPackageInstalled; installerName is added only when
        // getInstallerPackage returned a value.
        params.put(MetricsTracker.EventField.store.toString(), store);

        //adding installerpackagename(source of downloaded) in appInstallComplete event
        if (installerpackagename != null) {
            params.put(MetricsTracker.EventField.installerName.toString(), installerpackagename);
        }

        params.put(MetricsTracker.EventField.operatorId.toString(), downloadInfo.getDescription());
        params.put(MetricsTracker.EventField.appId.toString(), downloadInfo.getStatusCode());
        Injector.get(MetricsTracker.class).trackEvent(MetricsTracker.EventType.APP_INSTALL_COMPLETE, params);
    }


    public void onInstallStarted(InstallerStore source) {
        // The installing events are sent on every call; downloadInfo is then dropped unless its
        // result code is success, which stops showDialog for this session until begin runs again.
        SponsoredAppInstallTracker.getInstance().sendInstallingEvents();
        if (downloadInfo != null) {
            if (downloadInfo.getResultCode() != MetricsTracker.EventField.success) {
                downloadInfo = null;
                Logger.info(logTag, "appInstallInstalling=> DownloadedStatus is failed so setting downloadInfo object as null");
            }
        }

    }
}
