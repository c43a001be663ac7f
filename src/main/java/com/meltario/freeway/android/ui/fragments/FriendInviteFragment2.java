/*
 * Shows the invite-a-friend screen. onCreateView inflates the layout. onViewCreated then looks up
 * the views, sets their typefaces, wires the back and sign-up buttons to one shared click
 * listener, and decides which texts are visible. In a parallel space, or for any operator type
 * other than NON_SPONSORED, only the refer program text is shown. Otherwise the reward
 * instructions are shown, and the third one is filled with two credit amounts read from
 * ConfigParamController. bindViews must run before applyTypefaces and the visibility code, because
 * both read the fields it fills.
 */
package com.meltario.freeway.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.binding.Injector;
import app.resources.R;
import app.resources.ResourceIds;
import com.meltario.freeway.android.AppUtils;
import com.meltario.freeway.android.ConfigParamController;
import com.meltario.freeway.android.NetworkUtils;
import com.meltario.freewaysdk.android.OperatorType;

public class FriendInviteFragment2 extends BaseFragment {

    /**
     * Root view returned by onCreateView. bindViews searches inside it, so it must be set before
     * onViewCreated runs.
     */
    private View mView;

    private TextView referAndEarnText;
    private TextView instructionCountOne;
    private TextView instructionCountTwo;
    private TextView instructionCountThree;
    private TextView instructionOneDescription;
    private TextView instructionTwoDescription;
    private TextView instructionThreeDescription;
    private Button signUpButton;
    private ImageButton backButton;
    private TextView offerRewardText;
    private TextView referProgramText;

    private LinearLayout instructionThreeContainer;

    /**
     * Supplies the referringCredits and referredCredits values used in the third instruction. It
     * is fetched from the Injector when the fragment instance is built.
     */
    private ConfigParamController rewardService = Injector.get(ConfigParamController.class);

    /**
     * A single listener instance, built with this fragment, serves both the back button and the
     * sign-up button.
     */
    private View.OnClickListener clickListener = new SignUpClickListener(this);

    /**
     * Requires mView to be inflated from fragment_friend_invite_new_user_home, the layout that
     * holds all of these ids.
     */
    private void bindViews() {
        referAndEarnText = (TextView) mView.findViewById(R.id.refer_and_earn_tv);
        instructionCountOne = (TextView) mView.findViewById(R.id.instruction_count_one_tv);
        instructionCountTwo =  (TextView) mView.findViewById(R.id.instruction_count_two_tv);
        instructionCountThree =  (TextView) mView.findViewById(R.id.instruction_count_three_tv);
        instructionOneDescription =  (TextView) mView.findViewById(R.id.instruction_one_description_tv);
        instructionTwoDescription =  (TextView) mView.findViewById(R.id.instruction_two_description_tv);
        instructionThreeDescription =  (TextView) mView.findViewById(R.id.instruction_three_description_tv);
        signUpButton = (Button) mView.findViewById(R.id.sign_up_btn);
        backButton = (ImageButton) mView.findViewById(R.id.back_btn);
        offerRewardText = (TextView)mView.findViewById(R.id.offer_reward_txt);
        referProgramText = (TextView)mView.findViewById(R.id.refer_program_tv);

        instructionThreeContainer = (LinearLayout) mView.findViewById(R.id.instruction_three_container);
    }

    /**
     * Uses three shared NetworkUtils typefaces: symbolTypeface for the two header texts and the
     * sign-up button, captionTypeface for the step numbers, and bodyTypeface for the descriptions
     * and the offer text.
     */
    private void applyTypefaces() {
        referAndEarnText.setTypeface(NetworkUtils.symbolTypeface);
        instructionCountOne.setTypeface(NetworkUtils.captionTypeface);
        instructionCountTwo.setTypeface(NetworkUtils.captionTypeface);
        instructionCountThree.setTypeface(NetworkUtils.captionTypeface);
        instructionOneDescription.setTypeface(NetworkUtils.bodyTypeface);
        instructionTwoDescription.setTypeface(NetworkUtils.bodyTypeface);
        instructionThreeDescription.setTypeface(NetworkUtils.bodyTypeface);
        signUpButton.setTypeface(NetworkUtils.symbolTypeface);
        offerRewardText.setTypeface(NetworkUtils.bodyTypeface);
        referProgramText.setTypeface(NetworkUtils.symbolTypeface);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_friend_invite_new_user_home, null);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, after onCreateView has stored mView.
        bindViews();
        applyTypefaces();

        offerRewardText.setText(AppUtils.getStringResource(ResourceIds.back));
        backButton.setOnClickListener(clickListener);
        signUpButton.setOnClickListener(clickListener);

        // The operator type is matched ignoring case. Example: operator type "non_sponsored"
        // outside a parallel space takes the else branch and shows the reward instructions. Any
        // other operator type, or running in a parallel space, hides them and shows the refer
        // program text instead.
        if (AppUtils.isRunningInParallelSpace() ||  !AppUtils.getOperatorType().equalsIgnoreCase(OperatorType.NON_SPONSORED.name())) {
            referProgramText.setVisibility(View.VISIBLE);
            instructionThreeContainer.setVisibility(View.GONE);
            referAndEarnText.setVisibility(View.GONE);
        } else  {
            referProgramText.setVisibility(View.GONE);
            referAndEarnText.setVisibility(View.VISIBLE);
            instructionThreeContainer.setVisibility(View.VISIBLE);

            // Each credit value is concatenated with the localized mb string. Example: a
            // referringCredits config of 100 gives "100" followed by that suffix.
            String referringText = rewardService.getConfig(ConfigParamController.ConfigKey.referringCredits) + AppUtils.getStringResource(ResourceIds.mb);
            String referredText = rewardService.getConfig(ConfigParamController.ConfigKey.referredCredits) + AppUtils.getStringResource(ResourceIds.mb);
            // The instruction_three_discription resource is used as a format string with two
            // placeholders: the referring credits first, then the referred credits.
            String instructionThreeText =  String.format(AppUtils.getStringResource(ResourceIds.instruction_three_discription), referringText, referredText);
            instructionThreeDescription.setText(instructionThreeText);
        }

    }

}
