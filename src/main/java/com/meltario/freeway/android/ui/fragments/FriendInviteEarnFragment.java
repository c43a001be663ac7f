/*
 * Shows the refer-and-earn screen, with the user's referral count drawn as one box per digit. The
 * fragment registers as the invite manager's balance listener in onCreate and asks for a refresh
 * in onStart. Each balance update is posted to the UI thread as a ReferralCountUpdater, which
 * rebuilds the digit row through addEarnPoint and addEarnedPointView. Views are looked up in
 * onViewCreated, and the layout variant depends on whether the app runs in a parallel space and on
 * the operator type.
 */
package com.meltario.freeway.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.binding.Injector;
import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.BranchCreditManager;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freewaysdk.android.OperatorType;

public class FriendInviteEarnFragment extends BaseFragment implements BranchCreditManager.BalanceListener {
  private View mView;
  private TextView rewardText;
  private ImageButton backButton;
  private TextView referAndEarnText;
  private TextView thanksText;
  private TextView friendNumber;
  private RelativeLayout friendNumberContainer;
  private TextView friendsUsedLinkText;
  private Button shareLinkButton;
  private TextView keepSharingText;
  LinearLayout earnedPointContainer;
  TextView referralProgramText;
  private BranchCreditManager inviteManager;
  /**
   * Text size for the trailing label that addEarnedPointView appends.
   */
  private int textSize = 20;
  /**
   * Captured in onCreateView; onBalanceUpdated and ReferralCountUpdater check it for null before
   * touching views.
   */
  Activity activity;
  private View spaceView;
  private LinearLayout earnInfoContainer;

  private void bindViews() {
    rewardText = (TextView) mView.findViewById(R.id.offer_reward_txt);
    backButton = (ImageButton) mView.findViewById(R.id.back_btn);
    referAndEarnText = (TextView) mView.findViewById(R.id.refer_and_earn_tv);
    thanksText = (TextView) mView.findViewById(R.id.thanks_for_joining_tv);
    friendNumber = (TextView) mView.findViewById(R.id.friend_number);
    friendNumberContainer = (RelativeLayout) mView.findViewById(R.id.friend_number_container);
    friendsUsedLinkText = (TextView) mView.findViewById(R.id.friend_have_used_your_link_tv);
    referralProgramText = (TextView) mView.findViewById(R.id.with_the_refer_and_earn_program_tv);
    keepSharingText = (TextView) mView.findViewById(R.id.keep_sharing_your_link);
    shareLinkButton = (Button) mView.findViewById(R.id.share_link_button);
    earnedPointContainer = (LinearLayout) mView.findViewById(R.id.earned_point_container);
    spaceView = mView.findViewById(R.id.space_view);
    earnInfoContainer = (LinearLayout) mView.findViewById(R.id.earn_info_container);
  }

  /**
   * Appends one text view after the digit boxes, showing the ResourceIds.mb string in white at
   * textSize with a left padding.
   */
  final void addEarnedPointView() {
    TextView textView = new TextView(activity);
    textView.setTextColor(AppUtils.getColor2(R.color.White));
    textView.setTypeface(NetworkUtils.captionTypeface);
    textView.setText(AppUtils.getStringResource(ResourceIds.mb));
    textView.setTextSize(textSize);
    textView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.padding_left_unit), 0, 0, 0);
    textView.setTextColor(AppUtils.getColor2(R.color.White));
    earnedPointContainer.addView(textView);
  }

  private void applyTypefaces() {
    rewardText.setTypeface(NetworkUtils.bodyTypeface);
    referAndEarnText.setTypeface(NetworkUtils.symbolTypeface);
    thanksText.setTypeface(NetworkUtils.symbolTypeface);
    friendNumber.setTypeface(NetworkUtils.bodyTypeface);
    friendsUsedLinkText.setTypeface(NetworkUtils.bodyTypeface);
    referralProgramText.setTypeface(NetworkUtils.bodyTypeface);
    keepSharingText.setTypeface(NetworkUtils.bodyTypeface);
    shareLinkButton.setTypeface(NetworkUtils.symbolTypeface);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inviteManager = Injector.get(BranchCreditManager.class);
    // Cleared again in onDestroy, so balance updates stop reaching this fragment once it is gone.
    inviteManager.setBalanceListener(this);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // With no parent passed, the root's layout attributes are not turned into layout params at
    // inflation; the fragment container supplies them when it attaches the view.
    mView = inflater.inflate(R.layout.fragment_friend_invite_earn, null);
    activity = getActivity();
    return mView;
  }

  @Override public void onStart() {
    super.onStart();
    // Each start asks for a fresh balance, which arrives later through onBalanceUpdated.
    inviteManager.refresh();
  }

  @Override public void onDestroy() {
    inviteManager.setBalanceListener(null);
    super.onDestroy();
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binding must come first, because applyTypefaces and the code below use the fields it fills.
    bindViews();
    applyTypefaces();

    // For a non-sponsored operator outside a parallel space, the earn info is shown and the spacer
    // is hidden. Every other case shows the spacer and the referral program text instead.
    if (!AppUtils.isRunningInParallelSpace() && AppUtils.getOperatorType()
        .equalsIgnoreCase(OperatorType.NON_SPONSORED.name())) {
      earnInfoContainer.setVisibility(View.VISIBLE);
      spaceView.setVisibility(View.GONE);
      referAndEarnText.setText(AppUtils.getStringResource(ResourceIds.returning_home_refer_and_earn_text));
    } else {
      earnInfoContainer.setVisibility(View.GONE);
      spaceView.setVisibility(View.VISIBLE);
      referAndEarnText.setText(AppUtils.getStringResource(ResourceIds.refrel_program));
    }

    rewardText.setText(AppUtils.getStringResource(ResourceIds.back));
    backButton.setOnClickListener(clickListener);
    shareLinkButton.setOnClickListener(clickListener);
    friendsUsedLinkText.setText(AppUtils.getStringResource(ResourceIds.friends_have_used_your_link));
  }

  /**
   * Built when the fragment is constructed, so it already exists when onViewCreated attaches it to
   * the buttons.
   */
  private View.OnClickListener clickListener = new ShareEarnClickListener(this);

  /**
   * Method to add view for each character of referral count
   *
   * @param earnedAmount single character to show in the point view
   */
  final void addEarnPoint(String earnedAmount) {
    // Passing the container with attachToRoot false makes the inflater build
    // LinearLayout.LayoutParams for the view, which the cast below relies on, without adding the
    // view yet.
    View view = LayoutInflater.from(activity).inflate(R.layout.earn_point_view, earnedPointContainer, false);
    TextView pointText = (TextView) view.findViewById(R.id.earning_tv);
    pointText.setText(earnedAmount);
    // add margin in linear layout
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
    // Only a right margin is set, which gives a fixed gap after each digit box.
    params.setMargins(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.margin_between_earning_point), 0);
    view.setLayoutParams(params);
    earnedPointContainer.addView(view);
  }

  @Override public void onBalanceUpdated(final String balance) {
    // Dropped when there is no activity or the fragment is not added; otherwise posted to the UI
    // thread, where view changes must happen.
    if (activity != null && isAdded()) {
      activity.runOnUiThread(new ReferralCountUpdater(this, balance));
    }
  }
}
