/*
 * Keeps a single static instance whose Handler runs on the main Looper, so postEmptyMessage can
 * queue a message code there from any thread after init; before init posts are dropped, and
 * handleMessage consumes every message without acting.
 */
package com.meltario.vpn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadHandler implements android.os.Handler.Callback {

	private static MainThreadHandler instance;
	private final Context context;
	private final Handler handler;

	private MainThreadHandler(Context context) {
		this.context = context;
		this.handler = new Handler(Looper.getMainLooper(), this);
	}

	public static void init(Context context) {
		// Each call replaces the previous instance, so later posts use the Handler built here.
		instance = new MainThreadHandler(context);
	}

	public static void postEmptyMessage(int what) {
		if (instance != null) {
			instance.handler.sendEmptyMessage(what);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return true;
	}
}
