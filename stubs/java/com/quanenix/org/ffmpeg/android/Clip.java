// Stand-in for the relocated ffmpeg-android library (no FFmpeg here): a video file and the settings to encode it with.
package com.quanenix.org.ffmpeg.android;

public class Clip {
    public String path;
    public double duration;
    public int width;
    public int height;
    public int videoBitrate;
    public String videoCodec;
    public String audioCodec;
}
