/*
 * Stand-in for the BlurImage library (com.jackandphantom.blurimage), which no registry serves here:
 * our own small replacement written from how the app calls it,
 * BlurImage.with(context).load(bitmap).intensity(20).Async(true).getImageBlur().
 * getImageBlur() returns a new ARGB_8888 bitmap blurred by a horizontal + vertical box blur whose
 * radius follows the intensity (clamped to 1..25); the source bitmap is left unchanged.
 * The work is always done synchronously; Async(...) changes nothing.
 */
package com.jackandphantom.blurimage;

import android.content.Context;
import android.graphics.Bitmap;

public final class BlurImage {

    private static final int MIN_RADIUS = 1;
    private static final int MAX_RADIUS = 25;

    private Bitmap source;
    private float intensity = 10f;

    public static BlurImage with(Context context) {
        return new BlurImage();
    }

    public BlurImage load(Bitmap bitmap) {
        this.source = bitmap;
        return this;
    }

    /** Blur strength; used as the box radius in pixels, clamped to 1..25. Ints widen to this. */
    public BlurImage intensity(float intensity) {
        this.intensity = intensity;
        return this;
    }

    /** The blur is always computed synchronously by getImageBlur(). */
    public BlurImage Async(boolean async) {
        return this;
    }

    /** Returns a new blurred copy of the loaded bitmap, or null if no bitmap was loaded. */
    public Bitmap getImageBlur() {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        if (w == 0 || h == 0) {
            return out;
        }
        int radius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, Math.round(intensity)));
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        boxPass(pixels, tmp, w, h, radius, true);   // rows
        boxPass(tmp, pixels, w, h, radius, false);  // columns
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * One box-blur pass with a sliding window of 2*radius+1 pixels, edges clamped.
     * horizontal: blurs along each row; otherwise along each column.
     */
    private static void boxPass(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                int pOut = in[base + clamp(i - radius, len) * step];
                int pIn = in[base + clamp(i + radius + 1, len) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xFF) - ((pOut >> 16) & 0xFF);
                g += ((pIn >> 8) & 0xFF) - ((pOut >> 8) & 0xFF);
                b += (pIn & 0xFF) - (pOut & 0xFF);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
