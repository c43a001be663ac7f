/*
 * Lets the user submit an app name and URL as a content request. sendRequest locks the form and
 * posts both fields through WebApiClient with a RequestAnAppCallback. onRequestFinished unlocks
 * and clears the form, and closes the screen only on success. One click listener serves both the
 * send button and the back image, and onDestroy cancels any scheduled task.
 */
package com.meltario.freeway.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.common.TextFormatter;

import java.util.concurrent.ScheduledFuture;

import app.binding.Injector;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;

public class RequestAnAppActivity extends BaseActivity {

    /**
     * Both services come from the Injector when the activity object is constructed, before
     * onCreate runs.
     */
    com.meltario.freeway.android.SchedulerManager requestService = Injector.get(com.meltario.freeway.android.SchedulerManager.class);
    /**
     * cancel(true) in onDestroy may interrupt this task if it is still running.
     */
    ScheduledFuture<Void> scheduledTask;
    protected com.meltario.freeway.android.PreferenceHelper settings = Injector.get(com.meltario.freeway.android.PreferenceHelper.class);
    private View.OnClickListener clickListener = new RequestAnAppClickListener(this);

    Handler handler = new Handler(new RequestAnAppMessageCallback(this));

    final void onRequestFinished(int responseCode) {
        // The form is reset on every outcome, so the typed name and URL are cleared even when the
        // request failed.
        sendButton.setText(getResources().getString(ResourceIds.send_request));
        // Zeros clear the compound drawables on all four sides of the button.
        sendButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        sendButton.setClickable(true);
        appNameEdit.setEnabled(true);
        appUrlEdit.setEnabled(true);
        appNameEdit.setText("");
        appUrlEdit.setText("");
        // Only status 200 closes the screen; any other code leaves the emptied form open for
        // another try.
        if (responseCode == 200) {
            finish();
        }
    }

    final void sendRequest() {
        // The button and both fields are locked first, so a second tap cannot start another
        // request while this one is pending.
        sendButton.setClickable(false);
        appNameEdit.setEnabled(false);
        appUrlEdit.setEnabled(false);
        sendButton.setText(getResources().getString(ResourceIds.sending_request));
        try {
            com.meltario.freeway.android.endpoints.WebApiClient.postContentRequest(new RequestAnAppCallback(this, mHandler, dialogManager, this, false),
                    this.appNameEdit.getEditableText().toString(), this.appUrlEdit.getEditableText().toString(), primaryLoader, true);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_an_app);
        this.refreshLoader = new com.meltario.freeway.android.endpoints.WebApiClient.RequestConfig(this.settings, true, false);
        this.sendButton = (Button) findViewById(R.id.btn_send_app_request);
        this.appNameEdit = (EditText) findViewById(R.id.app_name);
        this.appUrlEdit = (EditText) findViewById(R.id.app_url);
        this.sendButton.setOnClickListener(this.clickListener);
        this.backImage = (ImageView) findViewById(R.id.back_image);
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setTypeface(NetworkUtils.secondaryTypeface);
        // The title is the request_cap string converted to initial caps.
        tv.setText(TextFormatter.format(getResources().getString(ResourceIds.request_cap), TextFormatter.CaseType.INITAL_CAPS_CASE));
        this.backImage.setOnClickListener(this.clickListener);
        TextView tv2 = (TextView) findViewById(R.id.tv2);
        tv2.setTypeface(NetworkUtils.secondaryTypeface);
        this.sendButton.setTypeface(NetworkUtils.secondaryTypeface);
        TextView yourFavoriteText = (TextView) findViewById(R.id.your_favorite_text);
        yourFavoriteText.setTypeface(NetworkUtils.secondaryTypeface);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.scheduledTask != null) {
            this.scheduledTask.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    Button sendButton;
    EditText appNameEdit;
    private EditText appUrlEdit;
    private ImageView backImage;
}
