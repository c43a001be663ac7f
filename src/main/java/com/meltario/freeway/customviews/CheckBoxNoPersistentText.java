/*
 * A checkbox whose label is left unchanged when saved state is restored. The text present before
 * restoring is set again afterwards, so only the rest of the saved state, such as the checked
 * flag, comes back.
 */
package com.meltario.freeway.customviews;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class CheckBoxNoPersistentText extends AppCompatCheckBox {
    public CheckBoxNoPersistentText(Context context) {
        super(context);
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // keep the current text instead of the one restored from the saved state
        final CharSequence textCache = getText();
        // The text must be cached before this call, which applies the saved text.
        super.onRestoreInstanceState(state);
        setText(textCache);
    }

    public CheckBoxNoPersistentText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxNoPersistentText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
