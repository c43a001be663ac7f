/*
 * When a country row is clicked, returns that country's name, code and ISO name to the calling
 * activity with RESULT_OK and closes the picker.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.meltario.freeway.android.common.CountryCodes;

class CountryItemClickListener implements AdapterView.OnItemClickListener {
    final CountryListActivty activity;

    CountryItemClickListener(CountryListActivty activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> list, View view, int position, long id) {
        CountryCodes.Country country = (CountryCodes.Country) activity.countryListView.getItemAtPosition(position);
        String countryName = country.getName();
        String countryCode = country.getCode();
        String countryIsoName = country.getIsoName();

        Intent resultIntent = new Intent();
        // These three extra keys are what the caller must read back from the result intent.
        resultIntent.putExtra("country_name", countryName);
        resultIntent.putExtra("country_code", countryCode);
        resultIntent.putExtra("country_iso", countryIsoName);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
