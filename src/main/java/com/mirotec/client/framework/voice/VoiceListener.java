/*
 * Callbacks through which VoiceManager reports status, elapsed time, input level, the time-limit
 * warning and finishing, each tagged with the action.
 */
package com.mirotec.client.framework.voice;

public interface VoiceListener {
	public void onStatusChanged(int action, int status);
	public void onTimeChanged(int action, String timeText, long timeSeconds);
	public void onAmplitude(int action, int level);
	public void onWarn(int action, boolean warned);
	public void onFinished(int action, int status);	
}
