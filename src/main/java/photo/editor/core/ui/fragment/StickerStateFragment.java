package photo.editor.core.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import neon.light.photo.editor.R;

/**
 * The form the bitmap tool panels share: a preview of the result, one bar for the tool's
 * strength, and Cancel and Apply. A panel holds the photo it was given and computes its result
 * from it and the bar's value (computeResult); it ends through its listener. Panels that paint
 * with the finger (paintsOnPreview) use the bar as the brush size and keep the strokes in the
 * bitmap's pixels, so the result is the photo with the strokes drawn in.
 */
public abstract class StickerStateFragment extends Fragment {

    /** How a panel ends: cancelled, or applied with its result. */
    public interface Listener {
        void onCancel();

        void onApply(Bitmap bitmap);
    }

    /** One finger stroke in the bitmap's pixels, with the brush width it was drawn with. */
    protected static class Stroke {
        public final Path path = new Path();
        public final float width;

        public Stroke(float width) {
            this.width = width;
        }
    }

    /** The strokes drawn on the current photo, oldest first. */
    protected final List<Stroke> strokes = new ArrayList<>();
    protected Bitmap sourceBitmap;
    /** The result as the preview shows it; Apply hands this bitmap on. */
    protected Bitmap resultBitmap;
    protected ImageView preview;
    protected SeekBar seekBar;
    private Listener listener;
    private float lastX;
    private float lastY;

    /** The photo to work on. A new photo drops the strokes; null clears the panel. */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // The strokes belong to the old photo's pixels, so they go with it.
        strokes.clear();
        resultBitmap = null;
        updatePreview();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setStateListener(Listener listener) {
        setListener(listener);
    }

    /** The back press while the panel shows: it cancels. */
    public void handleBack() {
        onCancelPressed();
    }

    /** The result of the tool on the source at the bar's value. */
    protected abstract Bitmap computeResult(Bitmap source, int value);

    /** The bitmap scaled to width x height and blurred with the radius, by the blur library. */
    protected Bitmap blur(Bitmap bitmap, int width, int height, int radius) {
        i.b.a.a.b_2 options = new i.b.a.a.b_2();
        options.a = width;
        options.b = height;
        options.c = radius;
        return i.b.a.a.a.a(getContext(), bitmap, options);
    }

    protected int getMaxValue() {
        return 100;
    }

    protected int getStartValue() {
        return 50;
    }

    /** True for the panels where the finger paints on the preview. */
    protected boolean paintsOnPreview() {
        return false;
    }

    /** Sets a painting panel's stroke paint (colour, shader or eraser mode); width and caps are set. */
    protected void styleStroke(Paint paint) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool_panel, container, false);
        preview = view.findViewById(R.id.tool_panel_preview);
        seekBar = view.findViewById(R.id.tool_panel_seek_bar);
        // The maximum is set before the progress, so a start value is not clamped against the
        // previous maximum.
        seekBar.setMax(getMaxValue());
        seekBar.setProgress(getStartValue());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            // The result is computed once the finger leaves the bar, not on every step.
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                onBarReleased();
            }
        });
        view.findViewById(R.id.tool_panel_cancel).setOnClickListener(this::myClickHandler);
        view.findViewById(R.id.tool_panel_apply).setOnClickListener(this::myClickHandler);
        if (paintsOnPreview()) {
            // Only painting panels get this listener; other panels may set their own.
            preview.setOnTouchListener((v, event) -> paint(event));
        }
        // Computes the result for a photo that was given before the view existed.
        updatePreview();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With these null, updatePreview does nothing until the next view, and callers check
        // seekBar before setting it.
        preview = null;
        seekBar = null;
    }

    /** The panel's own buttons: Cancel, and Apply once there is a result. */
    public void myClickHandler(View view) {
        if (view.getId() == R.id.tool_panel_cancel) {
            onCancelPressed();
        } else if (view.getId() == R.id.tool_panel_apply && resultBitmap != null) {
            onApplyPressed(resultBitmap);
        }
    }

    protected void onCancelPressed() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    protected void onApplyPressed(Bitmap result) {
        if (listener != null) {
            listener.onApply(result);
        }
    }

    /** A painting panel's bar only sets the brush size, so only the other panels recompute. */
    protected void onBarReleased() {
        if (!paintsOnPreview()) {
            updatePreview();
        }
    }

    /** Computes the result for the current photo and bar and shows it (once the view exists). */
    protected void updatePreview() {
        if (preview == null) {
            return;
        }
        // A photo the editor has since recycled (a crop replaces it) is not drawn; the panel gets the new one when shown.
        resultBitmap = sourceBitmap == null || sourceBitmap.isRecycled() ? null : computeResult(sourceBitmap, seekBar.getProgress());
        preview.setImageBitmap(resultBitmap);
    }

    /** Draws every stroke kept so far, for a painting panel's computeResult. */
    protected void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            // Each stroke keeps the width it was drawn with, whatever the bar shows now.
            canvas.drawPath(stroke.path, strokePaint(stroke.width));
        }
    }

    private Paint strokePaint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        // styleStroke runs last, so a panel's settings win over the defaults above.
        styleStroke(paint);
        return paint;
    }

    /**
     * Follows the finger on the preview: the point is taken back into the bitmap's pixels through
     * the preview's image matrix, kept in the stroke, and the new piece is drawn straight into the
     * result. The bar's value is the brush diameter in screen pixels.
     */
    private boolean paint(MotionEvent event) {
        // Returning false without a result also drops the rest of the gesture.
        if (resultBitmap == null) {
            return false;
        }
        Matrix toBitmap = new Matrix();
        preview.getImageMatrix().invert(toBitmap);
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        float x = point[0];
        float y = point[1];
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The bar value is in screen pixels; mapRadius converts it to bitmap pixels. For
            // example, a preview showing the bitmap at half size turns 40 into 80, with a minimum
            // of 1.
            Stroke stroke = new Stroke(Math.max(1f, toBitmap.mapRadius(seekBar.getProgress())));
            stroke.path.moveTo(x, y);
            strokes.add(stroke);
            lastX = x;
            lastY = y;
        } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE || strokes.isEmpty()) {
            return true;
        }
        Stroke stroke = strokes.get(strokes.size() - 1);
        stroke.path.lineTo(x, y);
        // Only the new segment is drawn, straight into the shown result. The path also keeps it
        // for later recomputes.
        new Canvas(resultBitmap).drawLine(lastX, lastY, x, y, strokePaint(stroke.width));
        lastX = x;
        lastY = y;
        // The bitmap changed in place, not by a new object, so the view has to be told to redraw.
        preview.invalidate();
        return true;
    }
}
