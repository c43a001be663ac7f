/*
 * Keeps the intro's dots and labels in step with the pager: on each selected page it moves the
 * highlighted dot, and on the last page it hides skip and shows the done and return labels,
 * restoring next and skip on any other page.
 */
package com.meltario.freeway.android.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.common.TextFormatter;

import app.resources.ResourceIds;

class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
    final IntroActivity activity;

    IntroPageChangeListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.updateIndicator(position);
        // Uses the same last-page test as IntroClickListener, so the labels and the tap behavior
        // switch together.
        if (position == this.activity.pageCount - 1) {
            this.activity.skipTextView.setVisibility(View.INVISIBLE);
            this.activity.nextTextView.setText(AppUtils.getStringResource(ResourceIds.done));
            this.activity.nextButton.setText(AppUtils.getStringResource(ResourceIds.return_text));
            return;
        }
        // Moving back from the last page restores the next labels and the skip link.
        this.activity.nextButton.setText(AppUtils.getStringResource(ResourceIds.next));
        this.activity.nextTextView.setText(TextFormatter.format(AppUtils.getStringResource(ResourceIds.next), TextFormatter.CaseType.INITAL_CAPS_CASE));
        this.activity.skipTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
