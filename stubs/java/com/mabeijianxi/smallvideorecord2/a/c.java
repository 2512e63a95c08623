// Stand-in for the small-video-record library (obfuscated names as the code calls them; no encoder here): what to compress (source path, mode, frame rate, scale), made by the builder c.a_2.
package com.mabeijianxi.smallvideorecord2.a;

public class c {
    public final String path;
    public final int captureThumbnailsTime;
    public final com.mabeijianxi.smallvideorecord2.a.a_2 mode;
    public final int frameRate;
    public final float scale;

    c(String path, int captureThumbnailsTime, com.mabeijianxi.smallvideorecord2.a.a_2 mode, int frameRate, float scale) {
        this.path = path;
        this.captureThumbnailsTime = captureThumbnailsTime;
        this.mode = mode;
        this.frameRate = frameRate;
        this.scale = scale;
    }

    public static class a_2 {
        private String path;
        private int captureThumbnailsTime;
        private com.mabeijianxi.smallvideorecord2.a.a_2 mode;
        private int frameRate;
        private float scale;

        public a_2 a(String path) {
            this.path = path;
            return this;
        }

        public a_2 a(int captureThumbnailsTime) {
            this.captureThumbnailsTime = captureThumbnailsTime;
            return this;
        }

        public a_2 a(com.mabeijianxi.smallvideorecord2.a.a_2 mode) {
            this.mode = mode;
            return this;
        }

        public a_2 b(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public a_2 a(float scale) {
            this.scale = scale;
            return this;
        }

        public c a() {
            return new c(path, captureThumbnailsTime, mode, frameRate, scale);
        }
    }
}
