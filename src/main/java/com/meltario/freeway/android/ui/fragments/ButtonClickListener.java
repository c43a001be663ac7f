/*
 * Handles clicks for the settings drawer of a LauncherFragment2, choosing a branch by the clicked
 * view's id. Most save buttons read one or two text fields from the fragment, swap blank input for
 * defaults from EndpointConfig (also written back into the fields), and store the result through
 * the fragment's settings helper. Other ids start activities, begin SDK setup, or pass the tap to
 * the fragment's onDebugTap and onSettingsTap. All state is read from and written to the owning
 * fragment, so its views must be bound before a click arrives.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.meltario.freeway.android.BaseFreewayApplication2;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.DialogHelper;
import com.meltario.freeway.android.EndpointConfig;
import com.meltario.freeway.android.PreferenceHelper;
import com.meltario.freeway.android.SessionManager2;
import com.meltario.freeway.android.endpoints.ApiEndpoints;
import com.meltario.freeway.android.ui.AuthenticateActivity;
import com.meltario.freeway.android.ui.BaseLauncherActivity;
import com.meltario.vpn.api.VpnBase;

import lib.resources.app.R;

/**
 * OnClickListener implementation for the LauncherFragment2 settings drawer buttons.
 */
class ButtonClickListener implements View.OnClickListener {

    /** Reference to the owning LauncherFragment2. */
    final LauncherFragment2 settings;

    /**
     * Constructs a ButtonClickListener for the given settings fragment.
     *
     * @param settings the owning LauncherFragment2
     */
    ButtonClickListener(LauncherFragment2 settings) {
        // Every branch reaches views, resources and the preference helper through this reference.
        this.settings = settings;
    }

    @Override
    public void onClick(View clickedButton) {
        // The id picks one branch below; a view whose id matches none of them does nothing.
        int id = clickedButton.getId();

        if (id == R.id.btn_register) {
            // Called on the host activity, so the result for request code 1003 reaches the
            // activity's onActivityResult, not this fragment's.
            Intent intent = new Intent();
            intent.setAction("com.meltario.sponsered.open.register.mobifonego");
            settings.getActivity().startActivityForResult(intent, 1003);

        } else if (id == R.id.btn_sign_in){
            Intent intent = new Intent();
            intent.setAction("com.meltario.sponsered.open.signin.mobifonego");
            // A second request code lets the activity tell the sign-in result apart from the
            // register result.
            settings.getActivity().startActivityForResult(intent, 1004);

        }else if (id == R.id.btn_save) {
            // Get the text from the sandbox key ui field
            String sandboxKey = settings.sandboxKeyField.getText().toString();

            // isEmpty covers null and "", and the trim check also catches whitespace-only input
            // such as "   ", which is replaced by the default too.
            if (TextUtils.isEmpty(sandboxKey) || sandboxKey.trim().length() == 0) {

                // Set our default sandbox key
                settings.settings.storeString(
                        PreferenceHelper.PrefKey.SANDBOX_KEY,
                        EndpointConfig.getTestAppId(),
                        true);

                // Show the default Sandbox key in the ui field
                settings.sandboxKeyField.setText(EndpointConfig.getTestAppId());

                // The default branch shows a different message, so the user can tell the typed key
                // was not used.
                settings.showToast(
                        settings.getResources().getString(
                                R.string.sandbox_default_value));

            } else {

                // Set our new sandbox key
                settings.settings.storeString(
                        PreferenceHelper.PrefKey.SANDBOX_KEY,
                        sandboxKey,
                        true);

                // The key is stored as typed, untrimmed, so " abc " keeps its spaces.
                settings.showToast(
                        settings.getResources().getString(
                                R.string.setting_value));
            }

        } else if (id == R.id.btn_save_dev_key) {

            // Both fields are read before either is checked, because the pair is treated as one
            // unit.
            String devKey = settings.devKeyField.getEditableText().toString();
            String sdkEndPoint = settings.sdkEndPointField.getEditableText().toString();
            // If either field is blank, both values are replaced. For example, dev key "k" with a
            // blank endpoint stores the default dev key and the default endpoint, and the typed
            // "k" is dropped.
            if (TextUtils.isEmpty(devKey) || TextUtils.isEmpty(sdkEndPoint) || devKey.trim().length() == 0 || sdkEndPoint.trim().length() == 0) {
                // The toast is built directly here, where the sandbox branch uses the fragment's
                // showToast.
                Toast.makeText(
                        settings.getActivity(),
                        settings.getResources().getString(R.string.setting_default_value),
                        Toast.LENGTH_SHORT).show();

                devKey = EndpointConfig.getDevKey();
                sdkEndPoint = EndpointConfig.getSdkEndPoint();

                // The defaults are put back in the fields so they show what is about to be stored.
                settings.devKeyField.setText(devKey);
                settings.sdkEndPointField.setText(sdkEndPoint);

            }

            // Reached on both paths, so the pair is stored whether it came from the user or from
            // the defaults.
            settings.settings.storeString(
                    PreferenceHelper.PrefKey.DEV_KEY,
                    devKey,
                    true);

            settings.settings.storeString(
                    PreferenceHelper.PrefKey.SDK_END_POINT,
                    sdkEndPoint,
                    true);

        }else if (id == R.id.btn_save_freeway_connector_details) {

            // Same pair pattern as the dev key branch, for the connector fields and their
            // preference keys.
            String devKey = settings.connectorDevKeyField.getEditableText().toString();
            String endpoint = settings.connectorEndPointField.getEditableText().toString();
            // One blank field resets both connector values, as in the dev key branch.
            if (TextUtils.isEmpty(devKey) || TextUtils.isEmpty(endpoint) || devKey.trim().length() == 0 || endpoint.trim().length() == 0) {
                Toast.makeText(
                        settings.getActivity(),
                        settings.getResources().getString(R.string.setting_default_value),
                        Toast.LENGTH_SHORT).show();

                // Defaults come from the connector getters, not the SDK ones used above.
                devKey = EndpointConfig.getConnectorDevKey();
                endpoint = EndpointConfig.getConnectorEndPoint();

                settings.connectorDevKeyField.setText(devKey);
                settings.connectorEndPointField.setText(endpoint);

            }

            // Both stores run on both paths.
            settings.settings.storeString(
                    PreferenceHelper.PrefKey.FREEWAY_CONNECTOR_DEV_KEY,
                    devKey,
                    true);

            settings.settings.storeString(
                    PreferenceHelper.PrefKey.FREEWAY_CONNECTOR_END_POINT,
                    endpoint,
                    true);

        } else if (id == R.id.btn_save_freeway_prod_connector_details) {

            // Same pattern again, using the production connector fields, defaults and keys.
            String devKey = settings.prodConnectorDevKeyField.getEditableText().toString();
            String endpoint = settings.prodConnectorEndPointField.getEditableText().toString();
            if (TextUtils.isEmpty(devKey) || TextUtils.isEmpty(endpoint) || devKey.trim().length() == 0 || endpoint.trim().length() == 0) {
                Toast.makeText(
                        settings.getActivity(),
                        settings.getResources().getString(R.string.setting_default_value),
                        Toast.LENGTH_SHORT).show();

                // Production defaults, kept apart from the non-production connector defaults
                // above.
                devKey = EndpointConfig.getProdConnectorDevKey();
                endpoint = EndpointConfig.getProdConnectorEndPoint();

                settings.prodConnectorDevKeyField.setText(devKey);
                settings.prodConnectorEndPointField.setText(endpoint);

            }

            settings.settings.storeString(
                    PreferenceHelper.PrefKey.FREEWAY_PROD_CONNECTOR_DEV_KEY,
                    devKey,
                    true);

            settings.settings.storeString(
                    PreferenceHelper.PrefKey.FREEWAY_PROD_CONNECTOR_END_POINT,
                    endpoint,
                    true);

        }
        else if (id == R.id.btn_save_freeway_details) {

            // Get the text from the freeway host ui field
            String endpoint = settings.freewayHostField.getText().toString();
            // A blank host shows ApiEndpoints.getApiHost in the field and stores "" as the custom
            // endpoint. Non-blank input is stored untrimmed.
            if (TextUtils.isEmpty(endpoint) || endpoint.trim().length() == 0) {
                Toast.makeText(
                        settings.getActivity(),
                        settings.getResources().getString(R.string.setting_default_value),
                        Toast.LENGTH_SHORT).show();

                // This host value, not the empty string stored next, is what setCustomEndpoint
                // receives after the branch.
                endpoint = ApiEndpoints.getApiHost(settings.settings);

                settings.freewayHostField.setText(endpoint);

                // Clear the custom API endpoint
                settings.settings.storeString(
                        PreferenceHelper.PrefKey.FREEWAY_API_ENDPOINT,
                        "",
                        true);

            } else {
                settings.settings.storeString(
                        PreferenceHelper.PrefKey.FREEWAY_API_ENDPOINT,
                        endpoint,
                        true);
            }


            // This runs on both paths, appending the legacy path to the host. For example, host
            // "h" gives "h" + getV2Path().
            VpnBase.setCustomEndpoint(endpoint + ApiEndpoints.getV2Path());

        } else if (id == R.id.authenticate_text) {
            // The launcher is not finished here, so Back returns to it, unlike the non-MyData path
            // of the next button.
            Intent intent = new Intent(settings.getActivity(), AuthenticateActivity.class);
            settings.startActivity(intent);

        } else if (id == R.id.next) {

            // MyData builds either check the saved token or start SDK setup; other builds go
            // straight to authentication.
            if (BrandConfig.isMyData()) {

                // Created from the application's static current activity; the helper is used only
                // when no token is saved.
                DialogHelper dialogHelper = BaseFreewayApplication2.getInstance().createStartScreen(BaseFreewayApplication2.currentActivity);

                // A non-empty saved token skips SDK setup and goes to the activity's build-expiry
                // check, which needs the host to be a BaseLauncherActivity.
                String authToken = settings.settings.getStringValue(PreferenceHelper.PrefKey.APP_AUTH_TOKEN, true);
                if (!TextUtils.isEmpty(authToken)) {
                    ((BaseLauncherActivity) settings.getActivity()).checkBuildExpiry();
                } else {
                    // Show the dialog
                    dialogHelper.showProgressDialog(
                            settings.getResources().getString(R.string.dialog_laucher_activity_loading_header),
                            settings.getResources().getString(R.string.dialog_laucher_activity_loading_message),
                            502);

                    // Register the fragment as listener before initializing the SDK
                    SessionManager2.getInstance().setListener(settings);

                    SessionManager2.getInstance().initializeSdk();
                }
            } else {
                // Non-MyData builds open authentication directly.
                Intent intent = new Intent(settings.getActivity(), AuthenticateActivity.class);
                settings.startActivity(intent);
                // Finishing the host removes the launcher from the back stack, so Back does not
                // return to it.
                settings.getActivity().finish();
            }

        } else if(id == R.id.setting_text_container){
            // Tap counting and timing are left to the fragment.
            settings.onDebugTap();

        } else if (id == R.id.freeway_welcome_txt) {
            // The settings tap is honored when the is_development flag is false and ignored when
            // it is true.
            if (!settings.getResources().getBoolean(R.bool.is_development)) {
                settings.onSettingsTap();
            }
        }
    }
}
