/*
 * Plays recorded voice messages when their bubble is tapped, one at a time across the whole chat.
 * Static isPlaying and currentPlayer let a tap on any bubble stop whatever is playing, and a
 * second tap on the bubble that is playing only stops it. playRecording saves the audio mode and
 * speakerphone state, routes the output, starts MediaPlayer and the bubble animation;
 * stopPlayback, run on completion or by another tap, undoes this and clears the activity's
 * lastReadId. The activity must be a ChatActivity.
 */
package com.mirotec.client.framework.im.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mirotec.client.database.im.DBHelper;
import com.mirotec.client.database.im.Messages;
import com.mirotec.client.family.R;
import com.mirotec.client.ui.im.ChatActivity;
import com.mirotec.client.ui.util.Logger;

import java.io.File;

public class VoicePlayer implements View.OnClickListener{
	private BaseAdapter adapter;
	ImageView iconView;
	ImageView readIndicator;
	Activity activity;
	MediaPlayer player = null;
	private AnimationDrawable animation = null;
	private int chatType;
	private int previousMode;
	private boolean previousSpeakerphone;
	Messages message;
	/**
	 * Shared by all instances so only one recording plays at once.
	 */
	public static boolean isPlaying = false;
	/**
	 * The instance whose playback is running; onClick on any bubble stops it.
	 */
	public static VoicePlayer currentPlayer = null;
	
	public VoicePlayer(Messages message,ImageView iconView,ImageView readIndicator,BaseAdapter adapter,Activity activity){
		this.message = message;
		this.readIndicator = readIndicator;
		this.adapter = adapter;
		this.iconView = iconView;
		this.activity = activity;
		this.chatType = message.getChat_type();
	}
	

	/**
	 * Requires animation to have been set by startPlayAnimation. Clears lastReadId to -1 and
	 * redraws the list so the icons reset. The audio mode and speakerphone go back to what they
	 * were before playRecording.
	 */
	public void stopPlayback() {
		animation.stop();
		if (message.getDirect() == 0) {
			iconView.setImageResource(R.drawable.chatfrom_voice_playing);
		} else {
			iconView.setImageResource(R.drawable.chatto_voice_playing);
		}
		if (player != null) {
			player.stop();
			player.release();
		}
		AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(previousMode);
		audioManager.setSpeakerphoneOn(previousSpeakerphone);
		isPlaying = false;
		((ChatActivity)activity).lastReadId = -1;
		adapter.notifyDataSetChanged();
	}
	
	
	public void playRecording(String path) {
		File file = new File(path);
		if(file.exists()){
			((ChatActivity)activity).lastReadId = message.getId();

			AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
			player = new MediaPlayer();
			previousMode = audioManager.getMode();
			previousSpeakerphone = audioManager.isSpeakerphoneOn();
			
			// When ChatHelper.isNotifyEnabled is false the sound goes through the loudspeaker on
			// the ring stream; otherwise it goes to the earpiece on the voice-call stream in call
			// mode.
			if(!ChatHelper.isNotifyEnabled(activity)){
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
				player.setAudioStreamType(AudioManager.STREAM_RING);
			}else{
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}
			
			try {
				player.setDataSource(path);
				player.prepare();
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Releasing and nulling the player here makes stopPlayback skip stop and
						// release on a player that is already freed.
						player.release();
						player = null;
						stopPlayback();
					}
				});
				// These flags are set only after prepare succeeded, so a file that cannot be
				// played never marks playback as running.
				isPlaying = true;
				currentPlayer = this;
				player.start();
				startPlayAnimation();
			} catch (Exception e) {
				Logger.getInstance().error("播放录音错误:"+e.getLocalizedMessage());
				if (player != null) {
					player.release();
					player = null;
				}
				// On failure only the audio routing is restored; the animation never started, so
				// stopPlayback is not called.
				audioManager.setMode(previousMode);
				audioManager.setSpeakerphoneOn(previousSpeakerphone);
			}
		}
	}
	
	private void startPlayAnimation(){
		if (message.getDirect() == 0) {
			// 左边
			iconView.setImageResource(R.anim.voice_from_icon);
		} else {
			// 右边
			iconView.setImageResource(R.anim.voice_to_icon);
		}
		// The resources are animation lists, so the drawable is an AnimationDrawable; keeping it
		// in the field lets stopPlayback stop it.
		animation = (AnimationDrawable) iconView.getDrawable();
		animation.start();
	}

	@Override
	public void onClick(View v) {
		if(isPlaying){
			// A tap on the message that is already playing acts as a toggle and only stops it.
			if(((ChatActivity)activity).lastReadId!=-1&&((ChatActivity)activity).lastReadId == message.getId()){				
				currentPlayer.stopPlayback();
				return;
			}else{
				currentPlayer.stopPlayback();
			}
		}
		
		// Direction 1 plays the content path at once; the other direction plays only when the
		// status is 1 and the file exists.
		if (message.getDirect() == 1) {
			playRecording(message.getContent());
		} else {
			if (message.getStatus() == 1) {

				// A null read flag counts as unread; the message is stored as read only while the
				// unread marker is still visible, and then saved through DBHelper.
				if (message.getReaded() == null || !message.getReaded()) {
					// 更新为已读
					if (readIndicator != null&&readIndicator.getVisibility()==View.VISIBLE) {
						readIndicator.setVisibility(View.INVISIBLE);
						message.setReaded(true);
						DBHelper.getInstance().updateMsg(message);
					}
				}

				File file = new File(message.getContent());
				if (file.exists() && file.isFile())
					playRecording(message.getContent());
				else {
					Logger.getInstance().error("播放的录音文件不存在:" + message.getContent());
				}
			}
		}
	}
}
