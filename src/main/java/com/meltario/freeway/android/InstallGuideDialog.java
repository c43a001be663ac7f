/*
 * Shows one of five app-install dialog screens, chosen by DialogType, and reports clicks and
 * dismissal to one DialogListener. The constructor fixes the type and listener. populate must run
 * before showing: it inflates a shell layout once, adds a type-specific body, fills name, icon and
 * status from a SessionInfo, and wires the buttons to the shared DialogClickListener. Both
 * callbacks carry the type, so a single listener can serve several dialogs.
 */
package com.meltario.freeway.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import app.core.util.LogFormatter;
import app.core.util.Logger;
import app.resources2.LayoutIds;
import app.resources.ResourceIds;
import vms.com.vn.mobifonego.R;

import com.meltario.freeway.android.common.TextFormatter;

public class InstallGuideDialog extends Dialog implements DialogInterface.OnDismissListener {
    /**
     * Log tag, also used by DialogClickListener.
     */
    static final String tag = LogFormatter.formatMessage(LogFormatter.LogModule.SPON_LIB, InstallGuideDialog.class.getSimpleName());
    private Context context;
    private LinearLayout dialogView;
    /**
     * One listener instance serves every clickable view. It reads type and listener from this
     * dialog when a click happens.
     */
    private View.OnClickListener clickListener = new DialogClickListener(this);
    /**
     * Package-visible so DialogClickListener can read type and listener directly.
     */
    DialogType type;
    DialogListener listener;

    public InstallGuideDialog(Context context, DialogType type, DialogListener listener) {
        super(context);
        this.context = context;
        this.type = type;
        this.listener = listener;
        // Outside touches do not close the dialog; any dismissal that does happen still reaches
        // onDismiss.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);

        // requestWindowFeature has to run before setContentView, which populate calls, so it sits
        // in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        // Without a listener, dismissal is only logged.
        if (listener == null) {
            Logger.info(tag,
                    "mCustomDialogListener is null so not able to send callback for onDismiss");
            return;
        }
        listener.onDialogDismissed(type);
    }

    /**
     * Repeated calls reuse the inflated view and refresh only text, icon, progress and click
     * wiring. data and data.getToken() must be non-null, because every type calls replace on the
     * token.
     */
    public void populate(SessionInfo data) {
        // The body is added only on the first call, so repeated calls do not stack duplicate
        // bodies in info_container_ll.
        if (dialogView == null) {
            dialogView = (LinearLayout) View.inflate(context, LayoutIds.install_app_custom_dialog, null);

            LinearLayout infoContainer = (LinearLayout) dialogView.findViewById(R.id.info_container_ll);
            // DOWNLOAD, INTRO and FINAL share custom_simple_dialog; PROGRESS and NEXTSTEP each
            // have their own body layout.
            if (type.toString().equalsIgnoreCase(DialogType.DOWNLOAD.name())) {
                infoContainer.addView(View.inflate(context, LayoutIds.custom_simple_dialog, null));
            } else if (type.toString().equalsIgnoreCase(DialogType.PROGRESS.name())) {
                infoContainer.addView(View.inflate(context, LayoutIds.download_progress_dialog, null));
            } else if (type.toString().equalsIgnoreCase(DialogType.INTRO.name())) {
                infoContainer.addView(View.inflate(context, LayoutIds.custom_simple_dialog, null));
            } else if (type.toString().equalsIgnoreCase(DialogType.NEXTSTEP.name())) {
                infoContainer.addView(View.inflate(context, LayoutIds.custom_unknown_source_dialog, null));
            } else if (type.toString().equalsIgnoreCase(DialogType.FINAL.name())) {
                infoContainer.addView(View.inflate(context, LayoutIds.custom_simple_dialog, null));
            }
        }

        ImageView appIcon = (ImageView) dialogView.findViewById(R.id.downlod_app_icon);
        TextView appName = (TextView) dialogView.findViewById(R.id.download_app_name);
        TextView appStatus = (TextView) dialogView.findViewById(R.id.download_app_status);
        LinearLayout buttonContainer = (LinearLayout) dialogView.findViewById(R.id.button_icon_container);
        LinearLayout twoButtonContainer = (LinearLayout) dialogView.findViewById(R.id.two_button_container);
        TextView messageText = (TextView) dialogView.findViewById(R.id.message_text);
        LinearLayout cancelButtonContainer = (LinearLayout) dialogView.findViewById(R.id.cancel_button_ll);
        LinearLayout continueButtonContainer = (LinearLayout) dialogView.findViewById(R.id.continue_button_ll);
        TextView cancelButton = (TextView) dialogView.findViewById(R.id.cancel_button_text);
        TextView continueButton = (TextView) dialogView.findViewById(R.id.continue_button_text);

        // Default labels are set and upper-cased for every type before the branch. NEXTSTEP later
        // replaces the cancel label with open_your_phone text, which is not upper-cased.
        cancelButton.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.cancel), TextFormatter.CaseType.UPPER_CASE));
        continueButton.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.continue_txt), TextFormatter.CaseType.UPPER_CASE));

        if (type.toString().equalsIgnoreCase(DialogType.DOWNLOAD.name())) {
            ImageView downloadFromGoogle = (ImageView) dialogView.findViewById(R.id.google_play_download_icon);
            ImageView downloadFromFreeway = (ImageView) dialogView.findViewById(R.id.freeway_download_icon);

            appName.setText(data.getSessionId());
            // The "<type>" placeholder in the token is replaced before loading the icon; for
            // example, "a/<type>/b" becomes "a/small/b". Every branch does the same.
            ImageLoaderHelper.loadImage(data.getToken().replace("<type>", "small"), appIcon);
            appStatus.setText(AppUtils.getStringResource(ResourceIds.how_would_you));
            // please_choose is used as a format string, with the session id as its argument.
            messageText.setText(String.format(AppUtils.getStringResource(ResourceIds.please_choose), data.getSessionId()));
            // DOWNLOAD shows the icon row instead of the two-button row, and both icons share
            // clickListener.
            buttonContainer.setVisibility(View.VISIBLE);
            twoButtonContainer.setVisibility(View.GONE);

            downloadFromGoogle.setOnClickListener(clickListener);
            downloadFromFreeway.setOnClickListener(clickListener);
        } else if (type.toString().equalsIgnoreCase(DialogType.PROGRESS.name())) {
            ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.offer_progress_bar);
            int progress = 0;
            // Progress defaults to 0 when there is no result. Otherwise percent is passed to the
            // bar unscaled, so a percent of 40 sets progress 40.
            if (data.getResult() != null) progress = data.getResult().percent;
            progressBar.setProgress(progress);
            appName.setText(data.getSessionId());
            ImageLoaderHelper
                    .loadImage(data.getToken().replace("<type>", "small"),
                            appIcon);
            String callback = "";
            // A null callback becomes "" before formatting, so the status shows an empty value
            // rather than "null".
            if (data.getCallback() != null) callback = data.getCallback().toString();
            appStatus.setText(String.format(AppUtils.getStringResource(ResourceIds.status), callback));
            // PROGRESS keeps only the cancel half of the two-button row.
            buttonContainer.setVisibility(View.GONE);
            twoButtonContainer.setVisibility(View.VISIBLE);
            continueButtonContainer.setVisibility(View.GONE);
            cancelButton.setOnClickListener(clickListener);
        } else if (type.toString().equalsIgnoreCase(DialogType.INTRO.name())) {
            appName.setText(data.getSessionId());
            ImageLoaderHelper
                    .loadImage(data.getToken().replace("<type>", "small"),
                            appIcon);
            appStatus.setText(AppUtils.getStringResource(ResourceIds.enable_install));
            messageText.setText(AppUtils.getStringResource(ResourceIds.install_app_via));
            buttonContainer.setVisibility(View.GONE);
            twoButtonContainer.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(clickListener);
            continueButton.setOnClickListener(clickListener);
        } else if (type.toString().equalsIgnoreCase(DialogType.NEXTSTEP.name())) {
            Switch unknownSwitch = (Switch) dialogView.findViewById(R.id.unknown_source_check);
            // The switch is display-only; it is made non-clickable so it cannot be toggled here.
            unknownSwitch.setClickable(false);
            appName.setText(data.getSessionId());
            ImageLoaderHelper
                    .loadImage(data.getToken().replace("<type>", "small"),
                            appIcon);
            appStatus.setText(AppUtils.getStringResource(ResourceIds.enable_install));
            buttonContainer.setVisibility(View.GONE);
            twoButtonContainer.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
            // The cancel slot becomes the single action for NEXTSTEP, and DialogClickListener
            // reports it as isPositive true.
            cancelButton.setText(AppUtils.getStringResource(ResourceIds.open_your_phone));
            continueButtonContainer.setVisibility(View.GONE);
            cancelButton.setOnClickListener(clickListener);
        } else if (type.toString().equalsIgnoreCase(DialogType.FINAL.name())) {
            appName.setText(data.getSessionId());
            ImageLoaderHelper
                    .loadImage(data.getToken().replace("<type>", "small"),
                            appIcon);
            appStatus.setText(AppUtils.getStringResource(ResourceIds.enable_install));
            messageText.setText(AppUtils.getStringResource(ResourceIds.you_can_use_this));
            // FINAL hides the cancel half, leaving only continue wired.
            twoButtonContainer.setVisibility(View.VISIBLE);
            cancelButtonContainer.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.GONE);
            continueButton.setOnClickListener(clickListener);
        }
        // Called on every populate, including refreshes, with the same view object each time.
        setContentView(dialogView);
    }

    /**
     * Compared through name() in populate and DialogClickListener, so every type branch depends on
     * these constant names.
     */
    public enum DialogType {DOWNLOAD, PROGRESS, INTRO, NEXTSTEP, FINAL}

    /**
     * The meaning of isPositive for each type is fixed in DialogClickListener.
     */
    public interface DialogListener {
        void onDialogDismissed(DialogType dialogType);

        void onAction(boolean isPositive, DialogType dialogType);
    }
}
