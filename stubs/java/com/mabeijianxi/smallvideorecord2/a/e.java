// Stand-in for the small-video-record library (obfuscated names as the code calls them; no encoder here): the result of a compression (success, output path).
package com.mabeijianxi.smallvideorecord2.a;

public class e {
    private final boolean success;
    private final String path;

    public e(boolean success, String path) {
        this.success = success;
        this.path = path;
    }

    public boolean a() {
        return success;
    }

    public String b() {
        return path;
    }
}
