/*
 * Shows the subscription introduction screen. onCreateView inflates the layout and calls
 * bindViews, which keeps three radio buttons in fields, makes them non-clickable, and sets
 * typefaces from NetworkUtils' static fields on the screen's text views and buttons. This class
 * attaches no click listeners, so what the screen does on a tap is decided elsewhere.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meltario.freeway.android.NetworkUtils;

import lib.resources.app.R;

public class IntroSubscriptionFragment extends Fragment {

    /**
     * Set in bindViews each time a view is created, so they point at the newest view.
     */
    private RadioButton weekOneTimeRadio, weekSaveOneTimeRadio, monthOneTimeRadio;

    /**
     * Each cast assumes the layout has that id with that widget type. A missing id gives null, and
     * the next call on it throws NullPointerException.
     */
    private void bindViews(View view) {
        weekOneTimeRadio = (RadioButton) view.findViewById(R.id.week_one_time_charge_rb);
        weekSaveOneTimeRadio = (RadioButton) view.findViewById(R.id.week_save_one_time_charge_rb);
        monthOneTimeRadio = (RadioButton) view.findViewById(R.id.month_one_time_charge_rb);

        // Without click handling, a tap on the radio itself does not toggle it, though its checked
        // state can still be set in code.
        weekOneTimeRadio.setClickable(false);
        weekSaveOneTimeRadio.setClickable(false);
        monthOneTimeRadio.setClickable(false);

        ((TextView)view.findViewById(R.id.tv_subscription_title)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView)view.findViewById(R.id.tv_subscription_appname)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView)view.findViewById(R.id.tv_category_youtube)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.tv_offer_title_subscription)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.choose_your_offer)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.week_one_time_charge)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView)view.findViewById(R.id.one_time_charge)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.week_save_one_time_charge)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView)view.findViewById(R.id.save_one_time_charge)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.month_one_time_charge)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView)view.findViewById(R.id.month_save_one_time_charge)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.direction)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView)view.findViewById(R.id.choose_offer)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.select_buy_now)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.receive_unlimited_data)).setTypeface(NetworkUtils.bodyTypeface);
        ((TextView)view.findViewById(R.id.select_offer)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView)view.findViewById(R.id.tv_buy_now_desc)).setTypeface(NetworkUtils.captionTypeface);
        ((Button)view.findViewById(R.id.buy_now_button)).setTypeface(NetworkUtils.bodyTypeface);
        ((Button)view.findViewById(R.id.intro_subscription_button)).setTypeface(NetworkUtils.captionTypeface);
        ((TextView)view.findViewById(R.id.offer_text_week)).setTypeface(NetworkUtils.symbolTypeface);
        ((TextView)view.findViewById(R.id.offer_text_month)).setTypeface(NetworkUtils.symbolTypeface);
    }

    /**
     * Builds a fresh view on each call and styles it before returning it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; container
        // only supplies layout parameters.
        View view = inflater.inflate(
                R.layout.fragment_intro_subscription, container, false);

        // Runs before the view is returned, so it is styled when first shown.
        bindViews(view);
        return view;
    }
}
