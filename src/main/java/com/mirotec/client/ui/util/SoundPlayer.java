/*
 * Creates a SoundPool on the notification stream, loads the incoming ring sound and records its
 * returned id under key 1 in soundIds. When a load completes, the listener plays sample id 1 once
 * at full left and right volume, with no looping and at normal rate.
 */
package com.mirotec.client.ui.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mirotec.client.family.R;

import java.util.HashMap;

public class SoundPlayer {

	static SoundPool soundPool;
	static HashMap<Integer, Integer> soundIds;
	private static Context context; 
	
	public static void init(Context mContext) {
		context = mContext;
		
		soundIds = new HashMap<Integer, Integer>();
		// Allows at most 4 streams to play at the same time.
		soundPool = new SoundPool(4, AudioManager.STREAM_NOTIFICATION, 100);
		soundIds.put(1, soundPool.load(context, R.raw.incoming_ring, 1));
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				SoundPlayer.soundPool.play(1, 1, 1, 1, 0, 1);
			}
		});
	}
}
