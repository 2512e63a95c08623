// Stand-in for the relocated ffmpeg-android library (no FFmpeg here): reads a video's length and size with the platform retriever, and "compresses" by copying the file unchanged (exit 0).
package com.quanenix.org.ffmpeg.android;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FfmpegController {

    /**
     * Both arguments are ignored, and no FFmpeg binary is set up as the library's controller does.
     */
    public FfmpegController(Context context, File workDir) {
    }

    /** Fills duration (seconds), width and height of the clip at clip.path. */
    public void getInfo(Clip clip) throws IOException {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(clip.path);
            clip.duration = number(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0;
            clip.width = (int) number(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            clip.height = (int) number(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            r.release();
        }
    }

    private static long number(String s) {
        return s == null ? 0 : Long.parseLong(s.trim());
    }

    /**
     * The library re-encodes to out's codecs, size and bitrate; this copies in.path unchanged and
     * ignores enableExperimental.
     */
    public void processVideo(Clip in, Clip out, boolean enableExperimental, ShellUtils.ShellCallback callback) throws Exception {
        copy(in.path, out.path, callback);
    }

    public void compress_clipVideo(String in, String out, int width, int height, ShellUtils.ShellCallback callback) throws Exception {
        copy(in, out, callback);
    }

    private static void copy(String from, String to, ShellUtils.ShellCallback callback) {
        int exit = 0;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            callback.shellOut("copied " + from + " -> " + to);
        } catch (IOException e) {
            callback.shellOut(e.toString());
            exit = 1;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
        callback.processComplete(exit);
    }
}
