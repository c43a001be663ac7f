/*
 * Screen that offers a pack activation. onViewCreated fills in the terms checkbox and the buttons
 * and picks which box to show from the "errorType" argument. MpccActivateClickListener sends the
 * request once the terms are accepted, and onResult opens the next screen and closes this one.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.core.util.Logger;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.MpccActivationHandler;
import com.meltario.freeway.android.common.TextFormatter;
import com.meltario.freeway.android.ui.RoamfreeMessageActivity;

/**
 * The activate mpcc fragment
 *
 *
 */

public class MpccActivateFragment extends Fragment implements MpccActivationHandler.MpccActivationListener {
  private LinearLayout activateBox;
  private LinearLayout unsupportedBox;
  /**
   * Package-private so MpccActivateClickListener can check whether the terms were accepted.
   */
  CheckBox agreeCheckBox;

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_activate_mpcc_offer, container, false);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    activateBox = (LinearLayout) view.findViewById(R.id.mcpp_activate_box);
    unsupportedBox = (LinearLayout) view.findViewById(R.id.mcpp_unsupported_box);
    final Button activateButton = (Button) view.findViewById(R.id.activate);
    agreeCheckBox = (CheckBox) view.findViewById(R.id.mcpp_tos);
    // The checkbox text is HTML built from a string resource with the terms link inserted, and
    // LinkMovementMethod makes that link tappable inside the checkbox.
    agreeCheckBox.setText(Html.fromHtml(
        getString(ResourceIds.mcpp_tos_text, "http://tos.example:86/smartph-up/#/terms")));
    agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

    Button closeButton = (Button) view.findViewById(R.id.close);
    closeButton.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.mcpp_close),
        TextFormatter.CaseType.UPPER_CASE));

    activateButton.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.mcpp_activate_btn),
        TextFormatter.CaseType.UPPER_CASE));
    activateButton.setOnClickListener(clickListener);
    closeButton.setOnClickListener(clickListener);

    // With no arguments, neither box's visibility is changed, so the layout's defaults apply.
    Bundle bundle = getArguments();
    if (bundle != null){
      String errorType = bundle.getString("errorType");

      // Only this exact error type shows the unsupported box; any other value, including null,
      // shows the activate box.
      if ("open.unsupported.mpcc.activation".equals(errorType)){
        unsupportedBox.setVisibility(View.VISIBLE);
        activateBox.setVisibility(View.GONE);
      } else {
        unsupportedBox.setVisibility(View.GONE);
        activateBox.setVisibility(View.VISIBLE);
      }
    }
  }
  /**
   * Built at construction, so it exists before onViewCreated assigns it to the buttons.
   */
  private View.OnClickListener clickListener = new MpccActivateClickListener(this);

  @Override public void onResult(MpccActivationHandler.MpccResponse mpccResponse) {
    Logger.info("RoamFreeActivateMpccFragment", "mpccResponse : " + mpccResponse);
    // Acts only on responses to an ACTIVATE_PACK request while the fragment is attached. Other
    // responses are only logged, and the listener stays registered.
    if (this.getActivity() != null && this.isAdded() && mpccResponse.getRequest().getType() == MpccActivationHandler.MpccRequestType.ACTIVATE_PACK) {
      Intent intent = new Intent();;
      // Success launches the next screen by action with FLAG_ACTIVITY_FORWARD_RESULT, so a result
      // expected by this activity's caller is passed on. Any error opens the message activity with
      // an empty errorType.
      if (mpccResponse.getMpccError() == MpccActivationHandler.MpccError.success) {
        intent.setAction("com.meltario.sponsered.open.authenticate.mobifonego");
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
      } else {
        intent = new Intent(this.getActivity(), RoamfreeMessageActivity.class);
        intent.putExtra("errorType", "");
      }
      startActivity(intent);
      this.getActivity().finish();
      // Unregistering after the handled response stops later responses from reaching the finished
      // fragment.
      MpccActivationHandler.getInstance().unregisterListener(this);
    }
  }

}
