/*
 * Click handler for NoSmartOperatorActivity: tapping the without-data button returns RESULT_OK and
 * closes the activity.
 */
package com.meltario.freeway.android.ui;

import android.app.Activity;
import android.view.View;

import app.client.mobile.resources.R;

class WithoutDataClickListener implements View.OnClickListener
{
    final NoSmartOperatorActivity activity;

    WithoutDataClickListener ( NoSmartOperatorActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick ( View view )
    {
        // Clicks from any other view are ignored.
        if ( view.getId() == R.id.without_data_btn )
        {
            activity.setResult ( Activity.RESULT_OK );
            activity.finish();
        }
    }
}
