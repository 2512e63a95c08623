// Stand-in for the relocated ffmpeg-android library (no FFmpeg here): the callback of a run.
package com.quanenix.org.ffmpeg.android;

public class ShellUtils {
    public interface ShellCallback {
        void shellOut(String shellLine);

        void processComplete(int exitValue);
    }
}
