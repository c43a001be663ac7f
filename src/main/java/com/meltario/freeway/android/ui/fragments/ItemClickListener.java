/*
 * Turns a tap on the invite grid into a referral request for the tapped app's package.
 */
package com.meltario.freeway.android.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener
    implements AdapterView.OnItemClickListener {

    final FriendInviteFragment fragment;

    ItemClickListener(FriendInviteFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        // The item is read from the fragment's gridView by position, not from the adapterview
        // argument.
        FriendInviteFragment.AppItem item = (FriendInviteFragment.AppItem) fragment.gridView.getItemAtPosition(i);
        String label;
        // For the catch-all package, compared without case, the fragment's appLabel replaces the
        // item's own label.
        if (FriendInviteFragment.othersPackage.equalsIgnoreCase(item.packageName))
        {
            label = fragment.appLabel;
        } else
        {
            label = item.label;
        }
        fragment.requestReferral(item.packageName, label);
    }
}
