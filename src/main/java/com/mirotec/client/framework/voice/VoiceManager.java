/*
 * Drives one voice clip through recording or playback as a state machine whose states are single
 * bits in status. Callers go prepare(action), start(), stop() and then release(), or use
 * forceStop() or deleteVoiceFile() to abandon. Each guarded step passes the bits it accepts to
 * checkStatus, which throws a RuntimeException otherwise. While running, a handler message repeats
 * every 100 ms to advance time, report input level and stop at 119 seconds; a second message
 * repeats each second once a recording passes 110 seconds. The clip file is kept across prepare
 * calls, so playback after a recording plays that recording until a run under one second or
 * deleteVoiceFile removes the file.
 */
package com.mirotec.client.framework.voice;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.mirotec.client.ui.util.DbTools;
import com.mirotec.client.ui.util.Logger;
import com.mirotec.client.ui.util.SafeHandler;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class VoiceManager {
	private MediaPlayer player = null;
	private MediaRecorder recorder = null;

	// action: 1 = play, 2 = record
	private int actionType = 2;
	// status bits: 1 unknown, 2 ready, 4 start, 8 doing, 16 pause, 32 stop, 64 finish, 128 error
	private int status = 1;

	private File voiceFile = null;
	/**
	 * When non-null and no voice file exists yet, prepare uses this file instead of creating a
	 * temp file.
	 */
	private File customerVoiceFile = null;
	/**
	 * Wall-clock milliseconds at which a run started from ready; elapsed time is measured from
	 * here.
	 */
	private long startTime = 0;
	/**
	 * Seconds of the current run, capped at 119 by ticks and stops.
	 */
	private long durationSeconds = 0;
	/**
	 * Last whole second sent to onTimeChanged, so that each second is reported once.
	 */
	private long reportedSeconds = 0;
	/**
	 * Length of the last recording; playback reports at least this long even if the player's own
	 * duration is shorter.
	 */
	private long recordedSeconds = 0;
	/**
	 * Set once a recording passes 110 seconds, so the warn loop is started only once per run.
	 */
	private boolean warned = false;
	/**
	 * Makes a nested stop() call made while stopping return at once.
	 */
	private boolean stopping = false;

	private VoiceListener listener = null;
	/**
	 * Code 4097 is the 100 ms time tick and 4098 the repeating warn tick; other codes return false
	 * and are left to the handler.
	 */
	private final Handler.Callback handlerCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean ret = false;
			switch (msg.what) {
			case 4097: // time tick
				updateTime();
				updateAmplitude();
				ret = true;
				break;

			case 4098: // warn tick
				updateWarn();
				ret = true;
				break;
			}
			return ret;
		}
	};

	private SafeHandler handler = new SafeHandler(handlerCallback);

	/**
	 * Allowed only from unknown, stop, finish or error; status is reset to unknown before the
	 * player or recorder is set up.
	 */
	public void prepare(int action) {
		// unknown | stop | finish | error
		checkStatus(1 | 32 | 64 | 128);
		actionType = action;
		status = 1;

		if (voiceFile == null) {
			if (customerVoiceFile == null) {
				// The current time in milliseconds becomes the temp file's name prefix.
				String prefix = String.valueOf(Calendar.getInstance()
						.getTimeInMillis());

				try {
					voiceFile = File.createTempFile(prefix, ".amr",
							DbTools.getDataDir());
				} catch (IOException e) {
					voiceFile = null;
					e.printStackTrace();
					
					updateStatus(128);
				}
			} else {
				voiceFile = customerVoiceFile;
			}
		}
		

		Logger.getInstance().debug(
				"VoiceManager prepare action=" + actionType + " mVoiceFile="
						+ voiceFile + " mVoiceFileCustomer="
						+ customerVoiceFile);

		switch (actionType) {
		case 1:
			// An existing player is reused, but its listeners and data source are set on every
			// prepare.
			if (player == null) {
				player = new MediaPlayer();
			}

			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer arg0, int what, int extra) {
					return false;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// When playback reaches its end the manager moves to stop through the normal
					// path.
					VoiceManager.this.stop();
				}
			});
			try {
				player.setDataSource(voiceFile.getAbsolutePath());
				player.prepare();
			} catch (IllegalArgumentException e) {
				// The failed player is freed and the error status is set, which makes the check
				// after the switch throw.
				player.release();
				player = null;

				e.printStackTrace();
				updateStatus(128);
			} catch (IllegalStateException e) {
				player.release();
				player = null;

				e.printStackTrace();
				updateStatus(128);
			} catch (IOException e) {
				player.release();
				player = null;

				e.printStackTrace();
				updateStatus(128);
			}
			break;

		case 2:
			if (recorder == null) {
				recorder = new MediaRecorder();
			}
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// Raw AMR narrowband output matches the .amr suffix of the temp file.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
				@Override
				public void onError(MediaRecorder mr, int what, int extra) {
				}
			});
			try {
				recorder.prepare();
			} catch (IllegalStateException e) {
				recorder.release();
				recorder = null;

				e.printStackTrace();
				updateStatus(128);
			} catch (IOException e) {
				recorder.release();
				recorder = null;

				e.printStackTrace();
				updateStatus(128);
			}
			break;

		default:
			updateStatus(128);
			Logger.getInstance().error(
					"VoiceManager prepare error unknown action=" + actionType);
			break;
		}
		// Any error set above leaves status at error, so this check throws and prepare fails after
		// listeners have seen the error status.
		checkStatus(1);
		updateStatus(2);
	}

	/**
	 * From ready a new run begins with timers reset and 0:00 reported; from pause the earlier
	 * start time and reported seconds are kept.
	 */
	public void start() {
		// ready | pause
		checkStatus(2 | 16);
		if ((status & 2) != 0) {
			startTime = new Date().getTime();
			reportedSeconds = 0;
			durationSeconds = 0;
			
			if (listener != null) {
				// Formats minutes and two-digit seconds, e.g. 75 seconds gives 1:15; the
				// 119-second cap keeps minutes at 0 or 1.
				String mDuration = String.format("%1d:%02d", (durationSeconds / 60) % 60 , durationSeconds % 60);
				listener.onTimeChanged(actionType, mDuration, durationSeconds);
			}
		}

		switch (actionType) {
		case 1:
			player.start();
			break;
		case 2:
			// Cleared so the new recording's length replaces the previous one once it stops.
			recordedSeconds = 0;
			recorder.start();
			break;
		default:
			updateStatus(128);
			Logger.getInstance().error(
					"VoiceManager start error unknown action=" + actionType);
			break;
		}

		// An unknown action set error above, so this check throws before the state becomes start.
		checkStatus(2 | 16);
		updateStatus(4);

		if (handler != null) {
			// The first tick comes after 100 ms; updateTime then reschedules itself.
			handler.sendEmptyMessageDelayed(4097, 100);
		} else {
			updateStatus(128);
			Logger.getInstance().warn(
					"VoiceManager start error mHandler is null, UI can't refresh");
		}
	}

	/**
	 * Allowed from start, pause or doing; it ends ticking, stops and resets the active object
	 * without freeing it, reports the final time and moves to stop.
	 */
	public void stop() {
		if (stopping) {
			return;
		}
		// start | pause | doing
		checkStatus(4 | 16 | 8);

		stopping = true;
		try {
		warned= false;
		if (handler != null) {
			handler.removeMessages(4097);
			handler.removeMessages(4098);
		}
		switch (actionType) {
		case 1:
			// Milliseconds to whole seconds, e.g. 4500 ms gives 4, then raised to the recorded
			// length if that is longer.
			durationSeconds = player.getDuration() / 1000;
			if (durationSeconds < recordedSeconds) {
				durationSeconds = recordedSeconds;
			}
			player.stop();
			player.reset();
			break;

		case 2:
			// Wall-clock length, e.g. start at 10,000 ms and stop at 15,800 ms gives 5 seconds.
			durationSeconds = (new Date().getTime() - startTime) / 1000;
			recordedSeconds = durationSeconds;
			recorder.stop();
			recorder.reset();
			break;

		default:
			updateStatus(128);
			Logger.getInstance().error(
					"VoiceManager stop error unknown action=" + actionType);
			break;
		}
		
		if (durationSeconds >= 119) {
			durationSeconds = 119;
		}
		// The final time is sent only if this second was not already reported by a tick.
		if (listener != null && reportedSeconds < durationSeconds) {
			reportedSeconds = durationSeconds;
		
			String mDuration = String.format("%1d:%02d", (durationSeconds / 60) % 60 , durationSeconds % 60);
			listener.onTimeChanged(actionType, mDuration, durationSeconds);
		}
		checkStatus(4 | 16 | 8);
		updateStatus(32);
		} finally {
		
			// The guard is cleared even when a status check above throws.
			stopping = false;
		}
	}

	/**
	 * Needs the stop state; only the object for the current action is freed, and the state becomes
	 * finish.
	 */
	public void release(){
		// stop
		checkStatus(32);
		switch (actionType) {
		case 1:
			player.release();
			player = null;
			break;
		case 2:
			recorder.release();
			recorder = null;
			break;
		default:
			updateStatus(128);
			Logger.getInstance().error(
					"VoiceManager finish error unknown action=" + actionType);
			break;
		}
		checkStatus(32);
		updateStatus(64);

		// A run under one second is discarded: the file is deleted and the custom file forgotten;
		// onFinished is sent only on this path.
		if (durationSeconds < 1) {
			customerVoiceFile = null;
			if (voiceFile != null && voiceFile.exists()) {
				voiceFile.delete();
				voiceFile = null;
			}

			if (listener != null) {
				listener.onFinished(actionType, status);
			}
		}
	}

	/**
	 * Abandons a running action without status checks: stops, resets and frees the player or
	 * recorder in one step and jumps to finish, with no final time report and no onFinished.
	 */
	public void forceStop(){
		warned = false;
		if (handler != null) {
			handler.removeMessages(4097);
			handler.removeMessages(4098);
		}
		switch (actionType) {
		case 1:
			durationSeconds = player.getDuration() / 1000;
			if (durationSeconds < recordedSeconds) {
				durationSeconds = recordedSeconds;
			}
			player.stop();
			player.reset();
			player.release();
			player = null;
			break;

		case 2:
			durationSeconds = (new Date().getTime() - startTime) / 1000;
			recordedSeconds = durationSeconds;
			recorder.stop();
			recorder.reset();
			recorder.release();
			recorder = null;
			break;

		default:
			updateStatus(128);
			Logger.getInstance().error(
					"VoiceManager forceStop error unknown action=" + actionType);
			break;
		}
		updateStatus(64);

		if (durationSeconds >= 119) {
			durationSeconds = 119;
		}
		
		// A run under one second is discarded the same way as in release.
		if (durationSeconds < 1) {
			customerVoiceFile = null;
			if (voiceFile != null && voiceFile.exists()) {
				voiceFile.delete();
				voiceFile = null;
			}
		}
	}
	
	public void setListener(VoiceListener l) {
		listener = l;
	}

	public void clearListener() {
		listener = null;
	}

	public int getStatus() {
		return status;
	}

	public File getVoiceFile() {
		return voiceFile;
	}
	
	/**
	 * Returns the manager to its initial state: halts a running action, frees objects left by
	 * prepare, zeroes the timers and deletes the file.
	 */
	public void deleteVoiceFile() {
		Logger.getInstance().debug("VoiceManager deleteVoiceFile");
		
		// start | pause | doing
		if ((status & (4 | 16 | 8)) != 0) {
			forceStop();
		} else if ((status & 2) != 0) {
			if (player != null) {
				player.release();
				player = null;
			}
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
		}
		
		customerVoiceFile = null;
		reportedSeconds = 0;
		durationSeconds = 0;
		startTime = 0;
		if (voiceFile != null && voiceFile.exists()) {
			voiceFile.delete();
			voiceFile = null;
		}
		// Status changes before actionType returns to record, so onStatusChanged still reports the
		// previous action.
		updateStatus(1);
		actionType = 2;
	}

	/**
	 * Listeners are told only on a real change, so setting error twice notifies once.
	 */
	private void updateStatus(int newStatus) {
		if (status != newStatus) {
			Logger.getInstance().info(
					"VoiceManager updateStatus from " + statusName(status)
							+ " to " + statusName(newStatus));

			status = newStatus;
			if (listener != null) {
				listener.onStatusChanged(actionType, status);
			}
		}
	}

	/**
	 * statusNeeds is a mask of allowed states; e.g. status 32 passes checkStatus(1|32|64|128)
	 * because 32 & 225 is 32.
	 */
	private void checkStatus(int statusNeeds) {
		if ((status & statusNeeds) == 0) {
			Logger.getInstance().error(
					"VoiceManager checkStatus failed now is "
							+ statusName(status) + ", but want is "
							+ statusNames(statusNeeds));
			throw new RuntimeException("VoiceManager checkStatus failed");
		}
	}

	/**
	 * Names a single status bit; combined or unknown values get a hex text.
	 */
	private String statusName(int status) {
		String ret = null;
		switch (status) {
		case 1:
			ret = "unknown";
			break;

		case 2:
			ret = "ready";
			break;

		case 4:
			ret = "start";
			break;

		case 8:
			ret = "doing";
			break;

		case 16:
			ret = "pause";
			break;

		case 32:
			ret = "stop";
			break;

		case 64:
			ret = "finish";
			break;

		case 128:
			ret = "error";
			break;

		default:
			ret = "not exist name status=0x" + Integer.toHexString(status);
			break;
		}

		return ret;
	}

	/**
	 * Names each set bit from 1 to 128 in order, e.g. 225 gives "unknown stop finish error". Bits
	 * are cleared as they are named, so the loop ends early; if no bit up to 128 was set, the
	 * leftover value is shown in hex.
	 */
	private String statusNames(int status) {
		String ret = "";

		int change = 1;
		while (change <= 128) {
			if ((status & change) != 0) {
				if (!ret.isEmpty()) {
					ret += " ";
				}
				ret += statusName(change);

				status -= change;
			}
			if (status == 0) {
				break;
			}
			change <<= 1;
		}

		if (ret.isEmpty()) {
			ret = "not exist names status=0x" + Integer.toHexString(status);
		}

		return ret;
	}

	/**
	 * The first tick after start moves the state to doing; any other state besides doing is only
	 * logged, and the tick still runs.
	 */
	private void updateTime() {
		if ((status & 4) != 0) {
			updateStatus(8);
		} else if ((status & ~8) != 0) {
			Logger.getInstance().warn(
					"VoiceManager updateTime mVoiceStatus change to "
							+ statusName(status));
		}

		durationSeconds = (new Date().getTime() - startTime) / 1000L;
		if (durationSeconds >= 119) {
			durationSeconds = 119;
		}

		// Only recording warns, once at 110 seconds; the warn message goes out at once and then
		// repeats each second from updateWarn.
		if ((actionType & 2) != 0
				&& durationSeconds >= 110 && !warned) {
			warned = true;
			if (handler != null) {
				handler.sendEmptyMessage(4098);
			} else {
				updateStatus(128);
				Logger.getInstance().warn(
						"VoiceManager updateTime error 1 mHandler is null, UI can't refresh");
			}
		}

		// With ten ticks a second, the time is reported only when the whole-second value grows.
		if (listener != null && reportedSeconds < durationSeconds) {
			reportedSeconds = durationSeconds;
		
			String mDuration = String.format("%1d:%02d", (durationSeconds / 60) % 60 , durationSeconds % 60);
			listener.onTimeChanged(actionType, mDuration, durationSeconds);
		}

		// The tick is rescheduled before the possible stop below, and stop removes pending 4097
		// and 4098 messages, which ends both loops.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(4097, 100);
		} else {
			updateStatus(128);
			Logger.getInstance().warn(
					"VoiceManager updateTime error 2 mHandler is null, UI can't refresh");
		}

		// At 119 seconds a running action stops by itself.
		if (durationSeconds >= 119) {
			if ((status & 8) != 0) {
				stop();
			}
		}
	}

	/**
	 * Maps the recorder's peak amplitude to an index from 0 to 12: ratio is peak/600, dB is
	 * 20·log10(ratio) when ratio is above 1, and the index is dB/2. E.g. a peak of 6000 gives
	 * ratio 10, 20 dB and index 10; larger peaks are capped at 12. With no recorder or no listener
	 * nothing is sent.
	 */
	private void updateAmplitude() {
		if (recorder == null || listener == null) {
			return;
		}

		int ratio = recorder.getMaxAmplitude() / 600;
		int db = 0;
		if (ratio > 1) {
			db = (int) (20 * Math.log10(ratio));
		}
		int imageIndex = db / 2;
		imageIndex = imageIndex > 12 ? 12 : imageIndex;
		listener.onAmplitude(actionType, imageIndex);
	}

	/**
	 * Sends the warned flag and reschedules itself each second until stop or forceStop removes the
	 * message; with no listener the loop ends.
	 */
	private void updateWarn() {
		if (listener == null) {
			return;
		}

		listener.onWarn(actionType, warned);

		if (handler != null) {
			handler.sendEmptyMessageDelayed(4098, 1000);
		} else {
			updateStatus(128);
			Logger.getInstance().warn(
					"VoiceManager updateWarn error mHandler is null, UI can't refresh");
		}
	}
}
