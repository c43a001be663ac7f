/*
 * Shows a searchable list of countries loaded through CountryCodes. The adapter wraps the loaded
 * list, and the search field's text watcher and the list's click listener each receive this
 * activity to filter the list and handle choices. The search field takes focus at start, so typing
 * goes straight into it.
 */
package com.meltario.freeway.android.ui;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import team.activities.common.R;

import com.meltario.freeway.android.adapter.CountryCodeAdapter;
import com.meltario.freeway.android.common.CountryCodes;
import com.meltario.freeway.android.common.CountryCodes.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryListActivty extends BaseActivity {
    List<Country> countries = new ArrayList<>();
    CountryCodeAdapter countryAdapter;
    ListView countryListView;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        countryListView = ((ListView) findViewById(R.id.country_code_list_view));
        // Replaces the empty list the field starts with; the adapter is built afterwards, so it
        // wraps the loaded list.
        countries = CountryCodes.loadCountries(this);

        countryAdapter = new CountryCodeAdapter(this, countries);
        countryListView.setAdapter(countryAdapter);

        searchText = ((EditText) findViewById(R.id.search_text));
        searchText.requestFocus();
        searchText.addTextChangedListener(new CountryFilterWatcher(this));

        countryListView.setOnItemClickListener(new CountryItemClickListener(this));
    }
}
