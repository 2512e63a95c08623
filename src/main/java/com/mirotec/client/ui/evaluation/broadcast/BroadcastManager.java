/*
 * Thin helper that passes receiver registration, unregistration and broadcast sending straight to
 * the Activity given on each call, so every action uses that activity's context; it keeps no state
 * of its own.
 */
package com.mirotec.client.ui.evaluation.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadcastManager {

	/**
	 * Shared instance built when the class loads and returned by getInstance; the public
	 * constructor still permits other instances, which act the same because there are no fields.
	 */
	private static BroadcastManager instance = new BroadcastManager();

	public BroadcastManager() {

	}

	public static BroadcastManager getInstance() {
		return instance;
	}

	public void registerReceiver(Activity activity, BroadcastReceiver receiver,
								 IntentFilter filter) {
		activity.registerReceiver(receiver, filter);
	}

	/**
	 * Must get the same activity and receiver used to register; Android throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	public void unregisterReceiver(Activity activity, BroadcastReceiver receiver) {
		activity.unregisterReceiver(receiver);
	}

	public void sendBroadcast(Activity activity, Intent intent) {
		activity.sendBroadcast(intent);
	}
}
