/*
 * Filters the country picker as the user types: on each change it rebuilds the adapter's list from
 * the activity's countries and refreshes the list view.
 */
package com.meltario.freeway.android.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.meltario.freeway.android.common.CountryCodes;

import java.util.ArrayList;
import java.util.List;

class CountryFilterWatcher implements TextWatcher {
    final CountryListActivty activity;

    CountryFilterWatcher(CountryListActivty activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        List<CountryCodes.Country> countryList = new ArrayList<CountryCodes.Country>();
        // Empty text hands the activity's own countries list to the adapter rather than a filtered
        // list.
        if (TextUtils.isEmpty(text.toString())) {
            countryList = activity.countries;
        } else {
            for (CountryCodes.Country filterableString : activity.countries) {
                // Prefix match after lower-casing both sides, so "ger" matches "Germany" but not
                // "Algeria".
                if (filterableString.getName().toLowerCase().startsWith(text.toString().toLowerCase())) {
                    countryList.add(filterableString);
                }
            }
        }

        activity.countryAdapter.setCountries(countryList);
        activity.countryAdapter.notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    }

    @Override
    public void afterTextChanged(Editable text) {
    }
}
