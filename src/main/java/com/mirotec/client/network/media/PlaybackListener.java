/*
 * Receives the two AudioCache events: audio ready to play, and playback finished.
 */
package com.mirotec.client.network.media;

public interface PlaybackListener {
	public void		onPlaybackComplete();
	public void 	onBufferReady();
}
