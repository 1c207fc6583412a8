package photo.editor.core.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The picture-in-picture panel: the photo blurred as the background, and the sharp photo scaled
 * down inside a white border in its centre. The bar sets the background's blur.
 */
public class PipEffectPanel extends StickerStateFragment {
    /** The inner photo's size as a share of the whole. */
    private static final float INNER_SCALE = 0.7f;

    @Override
    protected Bitmap computeResult(Bitmap source, int value) {
        int width = source.getWidth();
        int height = source.getHeight();
        float shorter = Math.min(width, height);
        // The blur radius runs from 0 to a twentieth of the shorter side. For example, 1000x800 at
        // value 50 gives 20.
        Bitmap result = blur(source, width, height, Math.round(value / 100f * shorter / 20f));
        // A 15% margin on each side, since the inner box is 70% of each dimension.
        float marginX = width * (1f - INNER_SCALE) / 2f;
        float marginY = height * (1f - INNER_SCALE) / 2f;
        RectF inner = new RectF(marginX, marginY, width - marginX, height - marginY);
        // The border is a fiftieth of the shorter side; for example, 800 gives 16 px.
        float border = shorter / 50f;
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        Canvas canvas = new Canvas(result);
        // The white rectangle is drawn first and the photo over it, so only a ring of white shows.
        canvas.drawRect(inner.left - border, inner.top - border, inner.right + border, inner.bottom + border, white);
        // A null source rectangle draws the whole photo into the box. The box keeps the photo's
        // proportions because both margins are the same share.
        canvas.drawBitmap(source, null, inner, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
