/*
 * Shows the list of policy links: terms, privacy and DMCA. The title comes from the host
 * activity's intent. The three rows share PolicyLinksClickListener, which opens each document, and
 * the back image finishes the activity.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.binding.Injector;
import vms.com.vn.mobifonego.R;
import com.meltario.freeway.android.BrandConfig;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freeway.android.PreferenceHelper;

public class PolicyFragment extends Fragment {
    private PreferenceHelper appConfig;

    private RelativeLayout btnTerms;
    private RelativeLayout btnPrivacy;
    private RelativeLayout btnDmca;
    private ImageView backImage;
    private String policyType;

    /**
     * Created at field initialisation, so both listeners hold this fragment before any view
     * exists.
     */
    private View.OnClickListener backClickListener = new FinishActivityClickListener(this);
    private final View.OnClickListener linkClickListener = new PolicyLinksClickListener(this);

    /**
     * Hides the DMCA link for brands that don't offer it.
     */
    private void hideDmcaIfNotSupported() {
        // Four brand values hide the row; all others keep the visibility set in onCreateView.
        switch (BrandConfig.getBrand()) {
            case MOBIFONEGO:
            case ZRONET:
            case VODACOM_DATAPASS:
            case MYDATA:
                btnDmca.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_policies, container, false);
        appConfig = Injector.get(PreferenceHelper.class);
        TextView tv1 = (TextView) result.findViewById(R.id.title);
        btnTerms = (RelativeLayout) result.findViewById(R.id.btn_terms);
        btnPrivacy = (RelativeLayout) result.findViewById(R.id.btn_privacy);
        btnDmca = (RelativeLayout) result.findViewById(R.id.btn_dmca);
        // Roamfree hides the row and other brands show it. hideDmcaIfNotSupported runs later and
        // can still hide it.
        if (BrandConfig.isRoamfree()) {
            btnDmca.setVisibility(View.GONE);
        } else {
            btnDmca.setVisibility(View.VISIBLE);
        }
        backImage = (ImageView) result.findViewById(R.id.back_image);
        // A missing or empty extra leaves the layout's own title text.
        policyType = getActivity().getIntent().getStringExtra("com.meltario.freeway.android.extra.type");
        tv1.setTypeface(NetworkUtils.secondaryTypeface);
        if (!TextUtils.isEmpty(policyType)) {
            tv1.setText(policyType);
        }
        TextView tv = (TextView) result.findViewById(R.id.tv5);
        tv.setTypeface(NetworkUtils.secondaryTypeface);
        ((TextView) result.findViewById(R.id.privacy_policy_text)).setTypeface(NetworkUtils.secondaryTypeface);
        ((TextView) result.findViewById(R.id.dmca_policy_text)).setTypeface(NetworkUtils.secondaryTypeface);
        // All three rows share one listener, which tells them apart by view id.
        btnTerms.setOnClickListener(linkClickListener);
        btnPrivacy.setOnClickListener(linkClickListener);
        btnDmca.setOnClickListener(linkClickListener);
        backImage.setOnClickListener(backClickListener);
        // Runs after the brand check above, so its hiding takes effect last.
        hideDmcaIfNotSupported();

        return result;
    }
}
