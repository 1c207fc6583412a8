package app.shared.core.editor.common.adjust;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import photo.editor.core.ui.fragment.StickerStateFragment;

/**
 * The adjust panel: brightness and contrast together through a ColorMatrix. The bar's middle
 * keeps the photo; above it the photo gets brighter and more contrasted, below it darker and
 * flatter.
 */
public class AdjustFragment extends StickerStateFragment {

    @Override
    protected int getMaxValue() {
        return 200;
    }

    @Override
    protected int getStartValue() {
        return 100;
    }

    /** Contrast 0.5 to 1.5 about mid grey, and brightness -50 to +50 on 0..255. */
    @Override
    protected Bitmap computeResult(Bitmap source, int value) {
        float change = (value - 100) / 100f;
        float contrast = 1f + change / 2f;
        float offset = 128f * (1f - contrast) + change * 50f;
        ColorMatrix matrix = new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0});
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
