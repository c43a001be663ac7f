package com.meltario.freeway.android.ui.fragments;

import android.view.View;
import android.widget.CompoundButton;

import com.meltario.freeway.android.EndpointConfig;
import com.meltario.freeway.android.PreferenceHelper;

/**
 * OnCheckedChangeListener for the sandbox mode toggle.
 *
 * <p>Shows or hides the sandbox key container and persists the corresponding
 * preference values when the toggle is changed.
 */
class SandboxToggleListener implements CompoundButton.OnCheckedChangeListener {

    /** Reference to the owning LauncherFragment2. */
    final LauncherFragment2 settings;

    /**
     * Constructs a SandboxToggleListener.
     *
     * @param settings the owning LauncherFragment2
     */
    SandboxToggleListener(LauncherFragment2 settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Enabling fills the key field from the stored key. If none is stored, it seeds both the
        // field and the store with EndpointConfig's default. Disabling hides the field and clears
        // the stored key.
        if (isChecked) {
            // A request to enable sandbox mode

            String sandboxKey =
                    settings.settings.getStringValue(
                            PreferenceHelper.PrefKey.SANDBOX_KEY,
                            true);

            // Set the Sandbox key ui field
            if (sandboxKey != null) {
                // Only a null stored key takes the default branch, so a stored empty string is
                // shown as it is.
                settings.sandboxKeyField.setText(sandboxKey);
            } else {
                settings.sandboxKeyField.setText(EndpointConfig.getTestAppId());

                // The default is stored here, not only shown, so the field and the stored key
                // match while sandbox is on.
                settings.settings.storeString(
                        PreferenceHelper.PrefKey.SANDBOX_KEY,
                        EndpointConfig.getTestAppId(),
                        true);
            }

            settings.sandboxContainer.setVisibility(View.VISIBLE);
        } else {
            // A request to disable sandbox mode

            settings.sandboxContainer.setVisibility(View.GONE);
            // The key is cleared on disable, so a later enable starts again from the
            // stored-or-default check above.
            settings.settings.storeString(
                    PreferenceHelper.PrefKey.SANDBOX_KEY,
                    null,
                    true);
        }

        // Save our boolean value
        settings.settings.setBoolean(
                PreferenceHelper.PrefKey.IS_SANDBOX_KEY,
                isChecked,
                true);
    }
}
