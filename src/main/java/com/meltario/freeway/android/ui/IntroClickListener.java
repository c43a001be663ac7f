/*
 * Handles taps on the intro's next button, next text, skip text and got-it button, choosing
 * between moving one page forward and leaving the intro. Leaving either finishes with RESULT_OK
 * when the IS_FROM_HELP extra is set, or calls afterResume to open the next screen.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.view.View;

import vms.com.vn.mobifonego.R;

class IntroClickListener implements View.OnClickListener {
    final IntroActivity activity;

    IntroClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Compared with pageCount - 1 to find the last page; with a single page, the first tap on
        // next already leaves.
        int currPosition = this.activity.viewPager.getCurrentItem();
        if (id == R.id.next) {
            if (currPosition == this.activity.pageCount - 1) {
                if (this.activity.getIntent().getBooleanExtra(IntroActivity.IS_FROM_HELP, false)) {
                    this.activity.setResult(Activity.RESULT_OK);
                    this.activity.finish();
                    return;
                }
                this.activity.afterResume();
                return;
            }
            this.activity.viewPager.setCurrentItem(currPosition + 1);
        } else if (id == R.id.tv_next) {
            if (currPosition == this.activity.pageCount - 1) {
                if (this.activity.getIntent().getBooleanExtra(IntroActivity.IS_FROM_HELP, false)) {
                    this.activity.setResult(Activity.RESULT_OK);
                    this.activity.finish();
                    return;
                }
                // Only the text-style next control logs a done event; the next button leaves
                // without tracking.
                this.activity.trackIntroAction(IntroActivity.ExitReason.DONE.name(), 0);
                this.activity.afterResume();
                return;
            }
            this.activity.viewPager.setCurrentItem(currPosition + 1);
        } else if (id == R.id.tv_skip) {
            if (this.activity.getIntent().getBooleanExtra(IntroActivity.IS_FROM_HELP, false)) {
                this.activity.setResult(Activity.RESULT_OK);
                this.activity.finish();
                return;
            }
            // Adding one makes the tracked screen number 1-based and always above zero, so the
            // event keeps its skippedAtScreen field.
            this.activity.trackIntroAction(IntroActivity.ExitReason.SKIPPED.name(), currPosition + 1);
            this.activity.afterResume();
        } else if (id == R.id.got_it_button) {
            // Got-it leaves at once from any page, with no event tracked.
            if (!this.activity.getIntent().getBooleanExtra(IntroActivity.IS_FROM_HELP, false)) {
                this.activity.afterResume();
                return;
            }
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.finish();
        }
    }
}
