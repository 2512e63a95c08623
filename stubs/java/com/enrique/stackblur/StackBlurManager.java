// Replacement for the StackBlur library: blurs a copy of a bitmap (box blur passes over the ARGB pixels, radius in pixels).
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {
    private final Bitmap image;

    public StackBlurManager(Bitmap image) {
        this.image = image;
    }

    public Bitmap process(int radius) {
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h];
        image.getPixels(px, 0, w, 0, 0, w, h);
        int r = Math.max(1, Math.min(radius, Math.max(w, h)));
        for (int pass = 0; pass < 3; pass++) {
            blur(px, w, h, r, 1, w);
            blur(px, h, w, r, w, 1);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** One box blur (sliding sums) along lines of length n (step between pixels), for each of count lines (stride between lines). */
    private static void blur(int[] px, int n, int count, int r, int step, int stride) {
        int[] line = new int[n];
        for (int l = 0; l < count; l++) {
            int base = l * stride;
            for (int i = 0; i < n; i++) line[i] = px[base + i * step];
            long[] sum = new long[4];
            int lo = 0, hi = -1;
            for (int i = 0; i < n; i++) {
                while (hi < Math.min(n - 1, i + r)) add(sum, line[++hi], 1);
                while (lo < i - r) add(sum, line[lo++], -1);
                int k = hi - lo + 1;
                px[base + i * step] = (int) (sum[0] / k) << 24 | (int) (sum[1] / k) << 16 | (int) (sum[2] / k) << 8 | (int) (sum[3] / k);
            }
        }
    }

    private static void add(long[] sum, int c, int sign) {
        sum[0] += sign * (c >>> 24);
        sum[1] += sign * ((c >> 16) & 0xff);
        sum[2] += sign * ((c >> 8) & 0xff);
        sum[3] += sign * (c & 0xff);
    }
}
