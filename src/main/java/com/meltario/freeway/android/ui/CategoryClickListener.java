/*
 * Routes clicks from the category screen's header views to actions on the shared
 * FreewayCategoryActivity, choosing the branch by view id. It reads and writes the activity's
 * searchActive and rightPaneVisible flags and drives its fader, search field and flyout layout, so
 * those must be set up before a click arrives. A click from a view whose id matches no branch does
 * nothing.
 */
package com.meltario.freeway.android.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.meltario.freeway.android.ui.everything.FlyoutContainerLayout;

import vms.com.vn.mobifonego.R;

class CategoryClickListener implements View.OnClickListener {

	final FreewayCategoryActivity categoryActivity;

	CategoryClickListener(FreewayCategoryActivity activity) {
		this.categoryActivity = activity;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// The category dropdown only opens while no search is active.
		if (viewId == R.id.ll_category) {
			if (!categoryActivity.searchActive) {
				categoryActivity.showCategoryDropdown();
			}
		} else if (viewId == R.id.invite_friend_icon) {
			Intent intent = new Intent(categoryActivity, FriendInvitationActivity.class);
			categoryActivity.startActivity(intent);
		} else if (viewId == R.id.btn_right) {
			// The right-pane button flips the fader and the rightPaneVisible flag together, then
			// asks the flyout to move the right pane whichever way the flag went; settings are
			// refreshed before the pane moves.
			categoryActivity.settingsFragment.refreshSettings();

			if (!categoryActivity.rightPaneVisible) {
				categoryActivity.fader.setVisibility(View.VISIBLE);
				categoryActivity.rightPaneVisible = true;
			} else {
				categoryActivity.fader.setVisibility(View.GONE);
				categoryActivity.rightPaneVisible = false;				
			}
			categoryActivity.flyoutLayout.movePane(FlyoutContainerLayout.PaneMove.MOVE_RIGHT_PANE);

		} else if(viewId == R.id.btn_search) {
			// While a search is active this button does nothing. Otherwise a hidden field is
			// shown, focused and given the soft keyboard, and the button icon becomes a cross; a
			// visible field is instead handed to the activity's scheduled reset.
			if (!categoryActivity.searchActive) {
				if(categoryActivity.searchEditText.getVisibility() == View.GONE) {
					categoryActivity.searchEditText.setVisibility(View.VISIBLE);
					categoryActivity.searchEditText.requestFocus();
					((InputMethodManager) categoryActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
							categoryActivity.searchEditText, InputMethodManager.SHOW_IMPLICIT);

					categoryActivity.searchButton.setImageResource(R.drawable.cross_icon);
				} else if(categoryActivity.searchEditText.getVisibility() == View.VISIBLE){
					categoryActivity.scheduleSearchReset();
				}
			}
			
		} else if (viewId == R.id.fader) {
			// The fader can be clicked while the flyout layout is still null, so the click ends
			// early.
			if (categoryActivity.flyoutLayout == null) {
				return;
			}
			FlyoutContainerLayout.FlyoutState state = categoryActivity.flyoutLayout.getFlyoutState();
			categoryActivity.settingsFragment.refreshSettings();

			// Tapping the fader closes whichever pane is open by moving that same pane again and
			// clears rightPaneVisible; with neither pane open only the settings refresh happens.
			if (state == FlyoutContainerLayout.FlyoutState.LEFT_PANE_OPENED) {
				categoryActivity.fader.setVisibility(View.GONE);
				categoryActivity.rightPaneVisible = false;
				categoryActivity.flyoutLayout.movePane(FlyoutContainerLayout.PaneMove.MOVE_LEFT_PANE);
			} else if (state == FlyoutContainerLayout.FlyoutState.RIGHT_PANE_OPENED) {
				categoryActivity.fader.setVisibility(View.GONE);
				categoryActivity.rightPaneVisible = false;
				categoryActivity.flyoutLayout.movePane(FlyoutContainerLayout.PaneMove.MOVE_RIGHT_PANE);
			}
		}
	}
}
