package com.meltario.freeway.android.ui.fragments;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span that begins authentication when tapped.
 */
class ClickableLinkSpan extends ClickableSpan {

    /** Reference to the owning AuthenticateFragment. */
    final AuthenticateFragment authFragment;

    /** Whether or not the link is underlined. */
    final boolean underlined;

    /** Reference to the host Context. */
    final Context context;

    /**
     * Constructs a ClickableLinkSpan.
     *
     * @param authFragment the owning AuthenticateFragment
     * @param underlined true if the text should be underlined, false otherwise
     * @param context the host Context
     */
    ClickableLinkSpan(AuthenticateFragment authFragment,
            boolean underlined, Context context) {
        this.authFragment = authFragment;
        this.underlined = underlined;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Uses the context captured at construction, not the clicked view's context, and always
        // passes true.
        authFragment.beginAuthentication(context, true);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link colour and turns underline on, so the underline flag has to be
        // set after it to take effect.
        super.updateDrawState(ds);
        ds.setUnderlineText(underlined);
    }
}
