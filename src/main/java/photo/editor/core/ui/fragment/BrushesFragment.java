package photo.editor.core.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** The brushes panel: the finger paints strokes on the photo; the bar sets the brush size. */
public class BrushesFragment extends StickerStateFragment {
    /** The brush colour, a neon pink that stands out on most photos. */
    private static final int BRUSH_COLOR = 0xFFFF2D95;

    /** The brushes panel ends like the other bitmap panels. */
    public interface BrushesListener extends StickerStateFragment.Listener {
    }

    public static BrushesFragment newInstance() {
        return new BrushesFragment();
    }

    @Override
    protected int getStartValue() {
        // A 20 screen-pixel brush diameter to start.
        return 20;
    }

    @Override
    protected boolean paintsOnPreview() {
        return true;
    }

    @Override
    protected void styleStroke(Paint paint) {
        // Only the colour is set here; the base paint already carries width, caps and joins.
        paint.setColor(BRUSH_COLOR);
    }

    @Override
    protected Bitmap computeResult(Bitmap source, int value) {
        // A mutable copy of the photo. Strokes are redrawn on every recompute, because the copy
        // starts without them.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        drawStrokes(new Canvas(result));
        return result;
    }
}
