/*
 * Runs on the UI thread to redraw the referral count. A positive number is shown as one view per
 * digit; otherwise the program text and the digit row are hidden.
 */
package com.meltario.freeway.android.ui.fragments;

import android.text.TextUtils;
import android.view.View;

class ReferralCountUpdater implements Runnable {
  final FriendInviteEarnFragment owner;
  final String countText;

  ReferralCountUpdater(FriendInviteEarnFragment owner, String countText) {
    this.owner = owner;
    this.countText = countText;
  }

  @Override public void run() {
    if (!TextUtils.isEmpty(countText) && Integer.parseInt(countText) > 0 && owner.activity != null) {
      owner.referralProgramText.setVisibility(View.VISIBLE);
      owner.earnedPointContainer.setVisibility(View.VISIBLE);
      // Cleared first so that repeated updates don't stack old digits.
      owner.earnedPointContainer.removeAllViews();
      // For example, "12" adds boxes "1" and "2", followed by the trailing label from
      // addEarnedPointView.
      for (int index = 0; index < countText.length(); index++) {
        String number = countText.substring(index, index + 1);
        owner.addEarnPoint(number);
      }
      owner.addEarnedPointView();
    } else {
      owner.referralProgramText.setVisibility(View.GONE);
      owner.earnedPointContainer.setVisibility(View.GONE);
    }
  }
}
