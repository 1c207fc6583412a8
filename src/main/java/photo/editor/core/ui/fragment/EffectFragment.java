package photo.editor.core.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import editor.common.core.feature.edit.frame.FrameHelper;

/**
 * The full-effect panel: the photo with the full effect of EditorState.drawEffect, its level on
 * the bar, centred on the region the finger taps. The activity adds it hidden; rotate and flip
 * keep its photo turned like the one on the canvas. Apply hands back the result and the
 * parameters with the new level.
 */
public class EffectFragment extends StickerStateFragment {

    /** How the panel ends, and the region the finger picked. */
    public interface EffectListener {
        void onCancel();

        void onApply(Bitmap bitmap, FrameHelper params);

        void onRegionChanged(int region);
    }

    /** The turns and flips made to the photo on the canvas since this panel got its bitmap. */
    private final Matrix orientation = new Matrix();
    private EffectListener effectListener;
    private FrameHelper params = new FrameHelper();
    /**
     * -1 keeps the effect on the photo's centre until a tap picks a cell.
     */
    private int region = -1;
    private boolean changed;

    public void setListener(EffectListener listener) {
        effectListener = listener;
    }

    /** A new photo, already turned like the canvas, with the parameters the effect starts from. */
    public void updateBitmap(Bitmap bitmap, FrameHelper params) {
        this.params = params;
        // The bar exists only while the view does. Before that, getStartValue gives the new level
        // when the view is created.
        if (seekBar != null) {
            seekBar.setProgress(params.level);
        }
        setBitmap(bitmap);
    }

    public void bindBitmap(Bitmap bitmap, FrameHelper params) {
        updateBitmap(bitmap, params);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // A new photo arrives already turned, so the turns recorded for the old one are dropped.
        orientation.reset();
        changed = false;
        super.setBitmap(bitmap);
    }

    /**
     * Turns the photo with the canvas. The activity passes the opposite sign of the canvas's
     * turn (it turns the photo by +90 and passes -90), so the panel turns by -degrees.
     */
    public void rotate(float degrees) {
        // Turns and flips accumulate in the order they are made.
        orientation.postRotate(-degrees);
        updatePreview();
    }

    /** Mirrors the photo left to right with the canvas. */
    public void flip() {
        orientation.postScale(-1f, 1f);
        updatePreview();
    }

    /** True once the level or the region was changed and not yet applied or cancelled. */
    public boolean hasChanges() {
        return changed;
    }

    @Override
    protected int getStartValue() {
        return params.level;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This panel does not paint (paintsOnPreview is false), so a tap picks a region instead.
        preview.setOnTouchListener((v, event) -> pickRegion(event));
    }

    /** A tap picks the cell of a 3x3 grid over the photo that the effect centres on. */
    private boolean pickRegion(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && resultBitmap != null) {
            Matrix toBitmap = new Matrix();
            // The inverted image matrix takes the tap from view pixels into the result bitmap's
            // pixels, that is, the turned photo.
            preview.getImageMatrix().invert(toBitmap);
            float[] point = {event.getX(), event.getY()};
            toBitmap.mapPoints(point);
            // The int cast truncates toward zero, so a tap less than a third of a cell outside the
            // left or top edge still counts as cell 0. For example, x 700 on a width of 900 gives
            // column 2.
            int column = (int) (point[0] * 3 / resultBitmap.getWidth());
            int row = (int) (point[1] * 3 / resultBitmap.getHeight());
            if (column >= 0 && column < 3 && row >= 0 && row < 3) {
                region = row * 3 + column;
                changed = true;
                updatePreview();
                if (effectListener != null) {
                    effectListener.onRegionChanged(region);
                }
            }
        }
        // Consuming every event, including ACTION_DOWN, is what keeps ACTION_UP arriving here.
        return true;
    }

    @Override
    protected void onBarReleased() {
        // Marked before the recompute that super.onBarReleased triggers.
        changed = true;
        super.onBarReleased();
    }

    @Override
    protected void onCancelPressed() {
        changed = false;
        if (effectListener != null) {
            effectListener.onCancel();
        }
    }

    @Override
    protected void onApplyPressed(Bitmap result) {
        changed = false;
        // The level is written into the same parameters object the panel was given; its offset is
        // left as it was.
        params.level = seekBar.getProgress();
        if (effectListener != null) {
            effectListener.onApply(result, params);
        }
    }

    /** The photo turned like the canvas, with the effect at the bar's level drawn over it. */
    @Override
    protected Bitmap computeResult(Bitmap source, int value) {
        // The turn and flip are applied at the source's size. The copy that follows gives a
        // mutable bitmap to draw on, so the source is never drawn over.
        Bitmap turned = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), orientation, true);
        Bitmap result = turned.copy(Bitmap.Config.ARGB_8888, true);
        // The region comes from the tap, the offset from the parameters.
        EditorState.drawEffect(new Canvas(result), result.getWidth(), result.getHeight(), value, region,
                params.offsetX, params.offsetY);
        return result;
    }
}
