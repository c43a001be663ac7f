/*
 * Shows a forced-update dialog on launch, using the key_is_force_upgrade_app extra as the upgrade
 * target. With a non-empty value, the dialog has a positive button handled by
 * ForceUpgradePositiveClickListener with that value, plus the negative button. With a null or
 * empty value, only the negative button handled by ForceUpgradeClickListener appears.
 */
package com.meltario.freeway.backgroundtask;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.core.util.LogFormatter;
import app.resources.ResourceIds;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.ui.BaseActivity;

public class ForceUpgradeActivity extends BaseActivity{

    private static final String TAG = LogFormatter.formatMessage(LogFormatter.LogModule.COMMON_UI,"ForceUpgradeActivity");


    public void showForceUpgradeDialog(String upgradeApp) {
        boolean isNegitive = true;
        // isNegitive stays true for null or empty input. Both the positive label and its listener
        // are then passed as null.
        if((upgradeApp != null) && !TextUtils.isEmpty(upgradeApp)){
            isNegitive = false;
        }
        // If dialogManager is null, nothing is shown.
        if(dialogManager!= null) {
            dialogManager.showTwoButtonDialog(
                    AppUtils.getStringResource(ResourceIds.dialog_force_update_header),
                    AppUtils.getStringResource(ResourceIds.dialog_force_update_message),
                    isNegitive?null:AppUtils.getStringResource(
                            ResourceIds.dialog_force_update_positive_button),
                    isNegitive?null:new ForceUpgradePositiveClickListener(this,upgradeApp),
                    AppUtils.getStringResource(
                            ResourceIds.dialog_force_update_negative_button),
                    new ForceUpgradeClickListener(this),507);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String upgradeApp = intent.getStringExtra("key_is_force_upgrade_app");
        showForceUpgradeDialog(upgradeApp);
    }
}
