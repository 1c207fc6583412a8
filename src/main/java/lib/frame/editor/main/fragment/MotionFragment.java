package lib.frame.editor.main.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import photo.editor.core.ui.fragment.StickerStateFragment;

/** The motion panel: a horizontal motion blur, longer with the bar. */
public class MotionFragment extends StickerStateFragment {
    /** Most copies averaged; more would cost time without a smoother look. */
    private static final int MAX_COPIES = 17;

    public static MotionFragment newInstance() {
        return new MotionFragment();
    }

    @Override
    protected int getStartValue() {
        return 30;
    }

    /**
     * Copies of the photo spread evenly along a horizontal line of up to a quarter of its width
     * are averaged: copy i is drawn at alpha 1/(i+1), which keeps a running mean of all copies.
     * The photo itself lies beneath, so the edges the copies leave open keep its colours.
     */
    @Override
    protected Bitmap computeResult(Bitmap source, int value) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int distance = Math.round(value / 100f * source.getWidth() / 4f);
        if (distance == 0) {
            return result;
        }
        int copies = Math.min(distance + 1, MAX_COPIES);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        for (int i = 0; i < copies; i++) {
            paint.setAlpha(255 / (i + 1));
            canvas.drawBitmap(source, distance * (i / (copies - 1f) - 0.5f), 0, paint);
        }
        return result;
    }
}
