/*
 * Shows a fixed screen whose only wired control is the without-data button, handled by
 * WithoutDataClickListener. The back key is swallowed, so this class offers no other way out.
 */
package com.meltario.freeway.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.core.util.Logger;
import vms.com.vn.mobifonego.R;

public class NoSmartOperatorActivity extends BaseActivity {
    private final String TAG = "NoSmartOperatorActivity";
    private int emojiCode = 128542;
    private View.OnClickListener withoutDataListener = new WithoutDataClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_smart_operator);
        // Logs once per creation with the class-level tag.
        Logger.info(this.TAG, "onCreate : ");
        ImageView imageEmo = (ImageView) findViewById(R.id.emo_desc);

        Button withoutData = (Button) findViewById(R.id.without_data_btn);
        withoutData.setOnClickListener(this.withoutDataListener);
    }

    /**
     * Left empty so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
