/*
 * On creation, stores in preferences that the app was killed, then shows a dialog that cannot be
 * cancelled. The dialog's title is the app name and its message is the crash text formatted with
 * that name. Its single button is handled by ForceCloseClickListener, which is given this
 * activity.
 */
package com.meltario.freeway.backgroundtask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.binding.Injector;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;

public class ForceCloseDialogActivity extends Activity{

    private void showCrashDialog(){
        int theme;
        // API 11 and above get the Holo light dialog theme, older versions the light no-title
        // theme. The chosen theme is what the Dialog constructor receives.
        if (Build.VERSION.SDK_INT >= 11) {
            theme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
            new ContextThemeWrapper(ForceCloseDialogActivity.this, theme);
        } else {
            theme = android.R.style.Theme_Light_NoTitleBar;
            new ContextThemeWrapper(ForceCloseDialogActivity.this, theme);
        }
        final Dialog dialog = new Dialog(ForceCloseDialogActivity.this, theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogwithok);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and outside touches cannot close the dialog, so the OK button is the only
        // way to dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button btnOk=(Button)dialog.findViewById(R.id.btn_ok);
        TextView tvTitle=(TextView)dialog.findViewById(R.id.title);
        TextView tvMessage=(TextView)dialog.findViewById(R.id.message);
        tvTitle.setText(getString(ResourceIds.app_name));
        // crash_text is used as a format string with the app name as its only argument.
        tvMessage.setText(String.format(getString(ResourceIds.crash_text), getString(ResourceIds.app_name)));
        tvTitle.setTypeface(NetworkUtils.bodyTypeface);
        tvMessage.setTypeface(NetworkUtils.bodyTypeface);
        btnOk.setTypeface(NetworkUtils.captionTypeface);
        btnOk.setOnClickListener(new ForceCloseClickListener(this));
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.adjustLayoutScaling((Context) this);
        super.onCreate(savedInstanceState);
        // The killed flag is stored before the dialog appears, so it is set even if the user never
        // taps OK.
        Injector.<PreferenceHelper>get(PreferenceHelper.class)
                .setBoolean(PreferenceHelper.PrefKey.IS_APP_IS_KILLED,true,true);
        showCrashDialog();
    }
}
