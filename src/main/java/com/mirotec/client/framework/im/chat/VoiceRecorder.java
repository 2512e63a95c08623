/*
 * Records microphone audio as AMR-NB into a timestamped file in a chosen or default audio folder
 * and signals a Handler to begin progress updates. startRecording prepares and starts
 * MediaRecorder and posts message 704 after 100 ms; the caller then keeps the file with
 * stopAndGetDuration and getRecordPath, or discards it with stopRecording, cancelRecording or
 * finishOrCancel, which delete it. The state field holds 706 while recording and 705 otherwise,
 * and updateVolumeIcon maps the latest peak level to one of ten microphone images.
 */
package com.mirotec.client.framework.im.chat;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.mirotec.client.family.R;
import com.mirotec.client.ui.util.CommonUtils;
import com.mirotec.client.ui.util.Logger;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class VoiceRecorder {

	private Handler handler;
	public static int defaultDelay = 100;
	public MediaRecorder recorder;
	private long startTime;
    public static final String recordDir = CommonUtils.getAudioDir();
	private File recordFile;
	public int state;
	/**
	 * Whole seconds last measured by stopAndGetDuration or getElapsedSeconds.
	 */
	private int elapsedSeconds;
	private File recordDirFile = null;
	
	public VoiceRecorder(Handler handler) {
		this.handler = handler;
		this.recordDirFile= new File(recordDir); 
		if (!recordDirFile.exists()) {
			recordDirFile.mkdirs();
		}
	}
	
	public VoiceRecorder(Handler handler,String dir){
		this.handler = handler ;
		// A null or empty dir falls back to the default audio folder.
		if(dir!=null&&!dir.isEmpty()){
			this.recordDirFile = new File(dir);
		}else{
			this.recordDirFile= new File(recordDir);
		}
		if (!recordDirFile.exists()) {
			recordDirFile.mkdirs();
		}
	}
	/**
	 * 开始录制音频
	 */
	public boolean startRecording(Context context) {
		state = 706; // recording
		Calendar TimeTemp = Calendar.getInstance();
		String timestamp = String.valueOf(TimeTemp.getTimeInMillis());
		try {
			// createTempFile appends random digits to the timestamp prefix and, with the empty
			// suffix, adds no extension.
			recordFile = File.createTempFile(timestamp, "",recordDirFile);
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: source, format, encoder, output file, then prepare
			// before start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordFile.getAbsolutePath());

			recorder.prepare();

			startTime = new Date().getTime();
			Logger.getInstance().error("startRecording start calling");
			recorder.start();
			Logger.getInstance().error("startRecording start called");
		} catch (Exception e) {
			// Releases the half set-up recorder and deletes the temp file before the
			// voice_permission message is shown.
			stopRecording();
			state = 705; // stopped
			Toast.makeText(context, R.string.voice_permission, Toast.LENGTH_LONG).show();
			Logger.getInstance().error("录音错误:"+e.getLocalizedMessage());
			return false;
		}
		Message msg = Message.obtain();
		msg.what = 704; // progress update
		handler.sendMessageDelayed(msg, 100L);
		return true;
		
	}

	public void stopRecording() {
		if (recorder != null) {
			state = 705; // stopped
			try {
				// stop can throw, for example when called just after start before any audio was
				// captured; release runs either way.
				recorder.stop();
				recorder.release();
				recorder = null;
			} catch (Exception e) {
				recorder.release();
				recorder = null;
			}

			// Deleting the file here makes every stop through this method a discard.
			if (recordFile != null) {
				recordFile.delete();
				recordFile = null;
			}
		}
	}
	
    /**
     * Stops and releases the recorder, then deletes the file.
     */
    public void cancelRecording() {
		state = 705;
		stopRecording();
		// Covers the case where stopAndGetDuration already released the recorder, when
		// stopRecording does nothing and the file would otherwise stay.
		if(recordFile!=null){
			recordFile.delete();
			recordFile = null;
		}
	}
	
	public void finishOrCancel(){
		if (recorder != null) {
			stopRecording();
		} else {
			if (recordFile != null) {
				recordFile.delete();
				recordFile = null;
			}
		}
		state = 705;
	}
	
	public int stopAndGetDuration(){
		if (recorder == null) {
			return 0;
		}
		long endTime = new Date().getTime();
		// Truncates to whole seconds: 2,900 ms gives 2. The file is kept for the caller.
		elapsedSeconds = (int) ((endTime - startTime) / 1000);
		state = 705;
		try {
			recorder.stop();
			recorder.release();
			recorder = null;
		} catch (Exception e) {
			recorder.release();
			recorder = null;
		}
		return elapsedSeconds;
	}
	
	public String getRecordPath() {
		// Empty string when no file has been created or set.
		return recordFile==null ? "":recordFile.getPath();
	}
	
	public void setRecordFile(String recordFileStr){
		// Only takes effect when no file is set yet; an existing one is never replaced.
		if(recordFile==null){
			this.recordFile = new File(recordFileStr);
		}
	}
	
	public String getRecordFileName(){
		// Requires a record file to be set, or this throws a NullPointerException.
		return recordFile.getName();
	}

	public boolean isRecording() {
		return state == 706;
	}

	public void updateVolumeIcon(ImageView view) {
		if (recorder != null) {
			// getMaxAmplitude gives the peak since the last call. For a peak of 1800: 1800/600 =
			// 3, 20*log10(3) = 9.54 gives 9, halved to 4, so mic5 shows; any peak below 1200 gives
			// mic1, and large peaks are capped at 9 for mic10.
			int valume = recorder.getMaxAmplitude() / 600;
			int votethumb = 0;
			if(valume>1){
				votethumb = (int) (20 * Math.log10(valume));
			}
			if (votethumb / 2 > 9) {
				votethumb = 9;
			} else {
				votethumb =votethumb / 2;
			}
			switch (votethumb) {
			case 0:
				view.setImageResource(R.drawable.mic1);
				break;
			case 1:
				view.setImageResource(R.drawable.mic2);
				break;
			case 2:
				view.setImageResource(R.drawable.mic3);
				break;
			case 3:
				view.setImageResource(R.drawable.mic4);
				break;
			case 4:
				view.setImageResource(R.drawable.mic5);
				break;
			case 5:
				view.setImageResource(R.drawable.mic6);
				break;
			case 6:
				view.setImageResource(R.drawable.mic7);
				break;
			case 7:
				view.setImageResource(R.drawable.mic8);
				break;
			case 8:
				view.setImageResource(R.drawable.mic9);
				break;
			case 9:
				view.setImageResource(R.drawable.mic10);
				break;

			default:
				break;
			}
		}
	}
	
	public int getElapsedSeconds(){
		// Measures from startTime without stopping the recorder.
		long endTime = new Date().getTime();
		elapsedSeconds = (int) ((endTime - startTime) / 1000);
		return elapsedSeconds;
	}

}
