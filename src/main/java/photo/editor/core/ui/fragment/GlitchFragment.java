package photo.editor.core.ui.fragment;

import android.graphics.Bitmap;

/** The glitch panel: the red channel moved right and the blue one left, further with the bar. */
public class GlitchFragment extends StickerStateFragment {

    @Override
    protected int getStartValue() {
        // The bar starts at 30.
        return 30;
    }

    /** The shift reaches a twentieth of the photo's width; pixels past the edge repeat the edge. */
    @Override
    protected Bitmap computeResult(Bitmap source, int value) {
        int width = source.getWidth();
        int height = source.getHeight();
        // For example, width 1000 at value 30 gives 30/100 × 1000/20 = 15 px; value 100 gives 50
        // px.
        int shift = Math.round(value / 100f * width / 20f);
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] shifted = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                // Red is read from the pixel shift places to the left, so it appears moved right.
                // Blue is read from the right, so it appears moved left. Indices clamp to the
                // row's edge columns.
                int red = pixels[row + Math.max(x - shift, 0)] & 0x00FF0000;
                int blue = pixels[row + Math.min(x + shift, width - 1)] & 0x000000FF;
                // Alpha and green stay those of the pixel itself.
                shifted[row + x] = (pixels[row + x] & 0xFF00FF00) | red | blue;
            }
        }
        return Bitmap.createBitmap(shifted, width, height, Bitmap.Config.ARGB_8888);
    }
}
