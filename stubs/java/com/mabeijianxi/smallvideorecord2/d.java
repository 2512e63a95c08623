// Stand-in for the small-video-record library (obfuscated names as the code calls them; no encoder here): the output folder of compressed videos.
package com.mabeijianxi.smallvideorecord2;

public class d {
    static String outputDir;

    public static void a(String dir) {
        outputDir = dir;
    }
}
