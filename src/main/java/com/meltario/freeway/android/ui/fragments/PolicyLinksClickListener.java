/*
 * Opens the tapped legal document in WebViewActivity. Each of the three buttons maps to a URL
 * template, a LegalDocumentType, a MenuSection route and a localized title, all passed as intent
 * extras.
 */
package com.meltario.freeway.android.ui.fragments;

import android.content.Intent;
import android.view.View;

import vms.com.vn.mobifonego.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.common.LegalDocumentType;
import com.meltario.freeway.android.common.MenuSection;
import com.meltario.freeway.android.ui.settings.WebViewActivity;

class PolicyLinksClickListener implements View.OnClickListener {
    final PolicyFragment fragment;

    PolicyLinksClickListener(PolicyFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View view) {
        // Ids other than the three policy buttons are ignored.
        int id = view.getId();
        if (id == R.id.btn_terms) {
            // The template and the document type go to AppUtils.getPolicyUrl, and its result
            // becomes the url extra.
            String urlTerms =
                    AppUtils.getPolicyUrl("https://legal.example/<brand>/<language_code>/terms", LegalDocumentType.TOS);
            Intent intent =
                    new Intent(fragment.getActivity(), WebViewActivity.class);
            intent.putExtra("com.meltario.freeway.android.extra.url", urlTerms);
            // The "type" key carries the MenuSection route. The title is stored separately under
            // the extra.type key.
            intent.putExtra("type",
                    MenuSection.TERMS_OF_SERVICE.getRoute());
            intent.putExtra("com.meltario.freeway.android.extra.type",
                    AppUtils.getStringResource(ResourceIds.terms_service));
            fragment.startActivity(intent);
        } else if (id == R.id.btn_privacy) {
            String urlPrivacy =
                    AppUtils.getPolicyUrl("https://legal.example/<brand>/<language_code>/privacy", LegalDocumentType.PRIVACY);
            Intent intent2 =
                    new Intent(fragment.getActivity(), WebViewActivity.class);
            intent2.putExtra("com.meltario.freeway.android.extra.url", urlPrivacy);
            intent2.putExtra("type",
                    MenuSection.PRIVACY_POLICY.getRoute());
            intent2.putExtra("com.meltario.freeway.android.extra.type",
                    AppUtils.getStringResource(ResourceIds.privacy_policy));
            fragment.startActivity(intent2);

        } else if (id == R.id.btn_dmca) {
            String urlDmca =
                    AppUtils.getPolicyUrl("https://legal.example/<brand>/<language_code>/dmca", LegalDocumentType.DMCA);
            Intent intent3 =
                    new Intent(fragment.getActivity(), WebViewActivity.class);
            intent3.putExtra("com.meltario.freeway.android.extra.url", urlDmca);
            intent3.putExtra("type",
                    MenuSection.DMCA_POLICY.getRoute());
            intent3.putExtra("com.meltario.freeway.android.extra.type",
                    AppUtils.getStringResource(ResourceIds.dmca_policy));
            fragment.startActivity(intent3);

        }
    }
}
