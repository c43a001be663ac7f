/*
 * Shows one number and animates changes with two stacked TextViews. The old value slides up out of
 * view while the new one slides up from below, both over 250 ms. initViews inflates the two text
 * fields and starts the counter at 0 without animation. DigitAnimationListener is attached to the
 * slide-in with this view and the new count.
 */
package com.meltario.freeway.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltario.freeway.android.NetworkUtils;

import app.resources.R;

/**
 * A Text view which can set digits to that view
 */
public class CounterTextView extends FrameLayout {

    TextView currentText;
    private TextView nextText;


    public CounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Method to set the digit on to the counter , If the new digit is different from current then it is animated in.
     *
     * @param updatedCount - new digit.
     */

    public void setDigit(int updatedCount) {
        // Empty text is first filled with the new value so that parseInt below has a number to
        // read. This also makes the first call skip the animation.
        if (currentText.getText() == null || currentText.getText().length() == 0) {
            currentText.setText(String.valueOf(updatedCount));
        }
        // Precondition: currentText holds a decimal integer, or parseInt throws
        // NumberFormatException. An equal value leaves both views untouched.
        if (Integer.parseInt(currentText.getText().toString()) != updatedCount) {
            nextText.setText(String.valueOf(updatedCount));
            currentText.animate().translationY(-this.getHeight()).setDuration(250).start();
            nextText.setTranslationY(nextText.getHeight());
            nextText.animate().translationY(0).setDuration(250).setListener(new DigitAnimationListener(this, updatedCount)).start();
        }
    }


    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.digit_text_view, this);
        this.currentText = (TextView) this.getRootView().findViewById(R.id.currentTextView);
        this.nextText = (TextView) this.getRootView().findViewById(R.id.nextTextView);
        this.currentText.setTypeface(NetworkUtils.bodyTypeface);
        this.nextText.setTypeface(NetworkUtils.bodyTypeface);
        nextText.setTranslationY(this.getHeight());
        setDigit(0);
    }

    public CounterTextView(Context context) {
        super(context);
        initViews(context);
    }


}
