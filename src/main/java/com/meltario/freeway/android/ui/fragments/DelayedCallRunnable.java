/*
 * Holds a share channel, package name and signature and, when run, passes them unchanged to the
 * fragment's handleShareResult, so that call can be deferred.
 */
package com.meltario.freeway.android.ui.fragments;

class DelayedCallRunnable implements Runnable {
    final FriendInviteFragment fragment;
    final String channel;
    final String packageName;
    final String signature;

    DelayedCallRunnable(FriendInviteFragment fragment, String channel, String packageName, String signature)
    {
        this.fragment = fragment;
        this.channel = channel;
        this.packageName = packageName;
        this.signature = signature;
    }

    @Override
    public void run()
    {
        fragment.handleShareResult(channel, packageName, signature);
    }
}
