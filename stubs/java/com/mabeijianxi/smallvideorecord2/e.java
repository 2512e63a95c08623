// Stand-in for the small-video-record library (obfuscated names as the code calls them; no encoder here): "compresses" by copying the source into the folder set with d.a, as <time>.mp4.
package com.mabeijianxi.smallvideorecord2;

import com.mabeijianxi.smallvideorecord2.a.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class e {
    private final c media;

    public e(c media) {
        this.media = media;
    }

    public com.mabeijianxi.smallvideorecord2.a.e b() {
        File dir = new File(d.outputDir);
        File out = new File(dir, System.currentTimeMillis() + ".mp4");
        try {
            dir.mkdirs();
            InputStream in = new FileInputStream(media.path);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
            } finally {
                in.close();
                os.close();
            }
            return new com.mabeijianxi.smallvideorecord2.a.e(true, out.getAbsolutePath());
        } catch (IOException ex) {
            return new com.mabeijianxi.smallvideorecord2.a.e(false, null);
        }
    }
}
