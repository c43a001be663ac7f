/*
 * Base fragment that fetches the shared PreferenceHelper from the Injector in onCreate and keeps
 * it in a protected field, so subclasses can read it from onCreate onward.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import app.binding.Injector;
import com.meltario.freeway.android.PreferenceHelper;

/**
 * Base Fragment that provides the preference helper
 *
 *
 */

public class BaseFragment extends Fragment {
  protected PreferenceHelper account;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    account = Injector.get(PreferenceHelper.class);
  }
}
