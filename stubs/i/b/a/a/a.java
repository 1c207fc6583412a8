/*
 * Stand-in for an unserved bitmap blur library, under the name the editor calls. Own code,
 * written from the editor's use of it: a box blur on the CPU.
 */
package i.b.a.a;

import android.content.Context;
import android.graphics.Bitmap;

public class a {
    /**
     * A new bitmap of the options' width and height, the source scaled to it and box-blurred
     * with the options' radius (a horizontal then a vertical pass, edges clamped). Radius 0
     * gives an unblurred copy.
     */
    public static Bitmap a(Context context, Bitmap source, b_2 options) {
        Bitmap out = Bitmap.createScaledBitmap(source, options.a, options.b, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        int radius = options.c;
        if (radius <= 0) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // Colours are averaged weighted by their alpha, so transparent pixels add no black.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = scaleColour(pixels[i], pixels[i] >>> 24, 255);
        }
        int[] temp = new int[w * h];
        pass(pixels, temp, w, h, radius, 1, w);
        pass(temp, pixels, h, w, radius, w, 1);
        for (int i = 0; i < pixels.length; i++) {
            int alpha = pixels[i] >>> 24;
            pixels[i] = alpha == 0 ? 0 : scaleColour(pixels[i], 255, alpha);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** The pixel with R, G and B multiplied by times / by, each at most 255. */
    private static int scaleColour(int p, int times, int by) {
        int r = Math.min(255, ((p >> 16) & 0xFF) * times / by);
        int g = Math.min(255, ((p >> 8) & 0xFF) * times / by);
        int b = Math.min(255, (p & 0xFF) * times / by);
        return (p & 0xFF000000) | r << 16 | g << 8 | b;
    }

    /**
     * One pass along lines of the given length: each output pixel is the mean of the 2r+1
     * pixels around it on its line. step moves along a line, lineStep to the next line.
     */
    private static void pass(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        int count = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++) {
                int p = in[base + clamp(k, length) * step];
                sa += p >>> 24; sr += (p >> 16) & 0xFF; sg += (p >> 8) & 0xFF; sb += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = (int) (sa / count) << 24 | (int) (sr / count) << 16
                        | (int) (sg / count) << 8 | (int) (sb / count);
                int add = in[base + clamp(i + r + 1, length) * step];
                int sub = in[base + clamp(i - r, length) * step];
                sa += (add >>> 24) - (sub >>> 24);
                sr += ((add >> 16) & 0xFF) - ((sub >> 16) & 0xFF);
                sg += ((add >> 8) & 0xFF) - ((sub >> 8) & 0xFF);
                sb += (add & 0xFF) - (sub & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
