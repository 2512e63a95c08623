// Stand-in for the small-video-record library (obfuscated names as the code calls them; no encoder here): the bitrate mode of a compression.
package com.mabeijianxi.smallvideorecord2.a;

public class a_2 {
}
