/*
 * Routes taps on the weather widget by view id: the arrows move the horizontal list one item
 * beyond what is visible, and the card background opens a web page activity and records the tap.
 */
package com.meltario.freeway.android.featureSectionUi;

import android.content.Intent;
import android.view.View;

import vms.com.vn.mobifonego.R;

import com.meltario.freeway.android.ui.WebViewOfferActivity;

class WidgetClickListener implements View.OnClickListener {
    final WeatherWidget widget;

    WidgetClickListener(WeatherWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.widget_scroll_right_arrow) {
            // Brings the item after the last visible one into view; for example, with items 2 to 4
            // visible it targets 5.
            widget.recyclerView.getLayoutManager().scrollToPosition(widget.layoutManager.findLastVisibleItemPosition() + 1);
        } else if (i == R.id.widget_scroll_left_arrow) {
            widget.recyclerView.getLayoutManager().scrollToPosition(widget.layoutManager.findFirstVisibleItemPosition() - 1);
        } else if (i == R.id.weather_widget_parent_rl) {
            Intent offerIntent = new Intent(widget.activity, WebViewOfferActivity.class);
            offerIntent.putExtra("weatherUrl", "https://m.accuweather.com/en/es/madrid/308526/weather-forecast/308526");
            widget.activity.startActivity(offerIntent);
            widget.openWeatherPage();

        }

    }
}
