/*
 * Plays audio from a URL through a single shared instance, caching each file in the context's
 * cache directory under the hashed URL. A cached file is played at once. Otherwise a new thread
 * downloads it, and when the download finishes it calls playUrl again, which finds the file and
 * plays it. The listener hears when audio is ready and when playback completes.
 */
package com.mirotec.client.network.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AudioCache {
	public static AudioCache 	instance 			= null;
	/**
	 * Static, holding the URL of the latest playUrl request; a finished download plays only if its
	 * URL still equals this, so a newer request supersedes an older download.
	 */
	private static String		currentUrl			= null;
	private boolean				paused;
	private Md5Hasher			hasher;
	private	Context				context;
	private long				delay;
	private MediaPlayer 		player;
	private File				cacheFile;
	private File				downloadFile;
	private PlaybackListener	listener;
    private MediaPlayer 		nextPlayer;
	private	int					bufferMode;
		
	/**
	 * Later calls return the existing instance and ignore their arguments, so setup is the way to
	 * change the context, listener, delay or buffer mode.
	 */
	public static AudioCache getInstance(Context context, PlaybackListener listener, long delay, int bufferMode) {
		if(instance == null) {
			instance = new AudioCache(context, listener, delay, bufferMode);
		}
		
		return instance;
	}
	
	public void setup(Context context, PlaybackListener listener, long delay, int bufferMode) {
		this.context	= context;
		this.listener	= listener;
		this.delay		= delay;
		this.bufferMode	= bufferMode;
	}
	
	private AudioCache(Context context, PlaybackListener listener, long delay, int bufferMode) {
		this.context	= context;
		this.listener	= listener;
		this.delay		= delay;
		this.bufferMode	= bufferMode;
		hasher 			= new Md5Hasher();
	}
	
	public void playUrl(final String url) {
		currentUrl	= url;
		// Because the name is the hashed URL, the same URL always maps to the same file and a
		// finished download is reused.
		cacheFile 	= new File(context.getCacheDir(), hasher.hashToString(url));
	
		if(cacheFile.exists()) {
			listener.onBufferReady();
			playFile(cacheFile);
		} else {    
			Runnable downloader = new Runnable() {
				public void run() {
					try {
						downloadAndPlay(url);
					} catch (IOException e) {
					}
				}
			};		
			
			// Each uncached request starts its own thread, so the listener calls and playback that
			// follow the download run on that thread.
			Thread thread = new Thread(downloader);
			thread.start();
		}
	}
	
	public void stopPlayback() {	
		if(player != null) {
			player.stop();
			player.release();
			player 		= null;
			currentUrl	= null;
		}
	}
		
	public void playFile(File file) {
		try {
			// A new player is built only when none exists or the current one is not playing; while
			// one is playing, the call does nothing.
			if(player == null || (player != null && !player.isPlaying())) {
				player = createPlayer(file);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.start();
				
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					public void onCompletion(MediaPlayer mp) {
						listener.onPlaybackComplete();
					}
				});
			}
		} catch(IOException ioe) {
			Log.e(getClass().getName(), "Error initializing the MediaPlayer.", ioe);
			return;
		}
		
	}
	
	private MediaPlayer createPlayer(File file) throws IOException {
		// playFile stores this same object in player, so releasing it here releases the player
		// that last played.
		if(nextPlayer != null) {
			nextPlayer.release();
			nextPlayer = null;
		}

		nextPlayer = new MediaPlayer();
	        
		nextPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {	
			
			// Returning false lets MediaPlayer go on to call its completion listener after an
			// error.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		
		FileInputStream fis 	= new FileInputStream(file);
		try {
			FileDescriptor fd 		= fis.getFD();
			nextPlayer.setDataSource(fd);
		} finally {
			// The stream is closed in finally even if setDataSource throws; the descriptor may be
			// closed once that call returns.
			fis.close();
		}
	  
		// prepare runs synchronously, so the returned player is ready to start.
		nextPlayer.prepare();

		return nextPlayer;
	}
	
	public void downloadAndPlay(String mediaUrl) throws IOException {
		URL			url 		= new URL(mediaUrl);
		URLConnection connection = url.openConnection();
		int			nRead		= 0;
		
		connection.connect();

		InputStream input = connection.getInputStream();
		
		if(input == null) {
			Log.e(getClass().getName(), "Unable to create InputStream for mediaUrl:" + mediaUrl);
		}
		
		downloadFile = new File(context.getCacheDir(), hasher.hashToString(mediaUrl));
		
		// Any old file under the same name is removed so the fresh download replaces it.
		if(downloadFile.exists()) {
			downloadFile.delete();
		}
		
		FileOutputStream 	output 		= null;
		boolean				complete	= false;
		byte[] 				buffer 		= new byte[16 * 1024];
		int					bytesRead	= 0;
		int 				byteCount	= 0;;
		
		try {
			output = new FileOutputStream(downloadFile);
			do {
				bytesRead = input.read(buffer);

				// At end of stream the file is marked complete, the listener is told, and playUrl
				// replays it from the cache, but only if no other URL was requested meanwhile.
				if(bytesRead <= 0) {
					complete = true;
					listener.onBufferReady();
					
					if(mediaUrl.equals(currentUrl)) {
						playUrl(mediaUrl);
					}
					
					break;
				}

				output.write(buffer, 0, bytesRead);
				byteCount	+= bytesRead;
				nRead += bytesRead;
			} while (shouldContinueDownload());
		} finally {
			try {
				input.close();
			} finally {
				if(output != null) {
					output.close();
				}
				// An unfinished file is deleted so that a later playUrl does not find a partial
				// download under the cache name.
				if(!complete) {
					downloadFile.delete();
				}
			}
		}
	}

	/**
	 * Checked after each written chunk; once paused is true it pauses any player and ends the
	 * loop, which leaves the download incomplete, so its file is deleted.
	 */
	private boolean shouldContinueDownload() {	
		if(paused == true) {
			if(player != null) {
				player.pause();
			}

			return false;
		} else {
			return true;
		}
	}
}
