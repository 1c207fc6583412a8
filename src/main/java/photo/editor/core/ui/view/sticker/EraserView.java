package photo.editor.core.ui.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker eraser, laid over the sticker (which it hides while it is open). In mode 2 the
 * finger erases the sticker's bitmap along its path, in mode 3 it paints the sticker's unerased
 * bitmap back, both with the brush size (in bitmap pixels) and hardness (100 a hard edge, lower
 * a softer one). In mode 4 one finger moves and two fingers zoom the view, and the photo under
 * it follows. Strokes can be undone and redone. The sticker layer and this view cover the same
 * area, so the sticker's matrix places the bitmap here too.
 */
public class EraserView extends View {
    public interface UndoRedoStageChangeListener {
        void onUndoAvailable();

        void onUndoUnavailable();

        void onRedoAvailable();

        void onRedoUnavailable();
    }

    private static final int MODE_ERASE = 2;
    private static final int MODE_RESTORE = 3;
    private static final int MODE_ZOOM = 4;

    /** One finished stroke, replayed when undoing. */
    private static final class Stroke {
        final Path path;
        final int mode;
        final int size;
        final int hardness;

        Stroke(Path path, int mode, int size, int hardness) {
            this.path = path;
            this.mode = mode;
            this.size = size;
            this.hardness = hardness;
        }
    }

    private final StickerView sticker;
    /** The bitmap when the eraser opened; strokes are replayed on it. */
    private final Bitmap startBitmap;
    /** What mode 3 paints back: the sticker in its colour, nothing erased. */
    private final Bitmap restoreBitmap;
    private Bitmap workBitmap;
    /** The work bitmap before the stroke in progress. */
    private Bitmap strokeStartBitmap;
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undoneStrokes = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint brushOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint copyPaint = new Paint();
    /** The view's zoom (mode 4), applied over the sticker's matrix. */
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private UndoRedoStageChangeListener undoRedoListener;
    private boolean undoAvailable;
    private boolean redoAvailable;
    private Matrix pipMatrix;
    private final Matrix pipStartMatrix = new Matrix();
    private View pipView;
    private int mode = MODE_ERASE;
    private int sizeEraser = 20;
    private int hardness = 100;
    private Path currentPath;
    private float touchX = -1;
    private float touchY = -1;
    private float lastX;
    private float lastY;

    public EraserView(Context context, StickerView sticker) {
        super(context);
        this.sticker = sticker;
        startBitmap = sticker.stickerBitmap.copy(Bitmap.Config.ARGB_8888, false);
        workBitmap = sticker.stickerBitmap.copy(Bitmap.Config.ARGB_8888, true);
        restoreBitmap = sticker.colorBitmap;
        brushOutlinePaint.setStyle(Paint.Style.STROKE);
        brushOutlinePaint.setColor(Color.WHITE);
        brushOutlinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                zoomChanged();
                return true;
            }
        });
        // The eraser draws the sticker in its place while it is open.
        sticker.setVisibility(INVISIBLE);
    }

    public int getBitmapAlpha() {
        return bitmapPaint.getAlpha();
    }

    /** The alpha the sticker is shown with here; the editor gives it back to the sticker when done. */
    public void setBitmapAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        invalidate();
    }

    /** Reports the current undo and redo states at once, then each change. */
    public void setUndoRedoStageChangeListener(UndoRedoStageChangeListener listener) {
        undoRedoListener = listener;
        undoAvailable = !strokes.isEmpty();
        redoAvailable = !undoneStrokes.isEmpty();
        if (listener != null) {
            if (undoAvailable) {
                listener.onUndoAvailable();
            } else {
                listener.onUndoUnavailable();
            }
            if (redoAvailable) {
                listener.onRedoAvailable();
            } else {
                listener.onRedoUnavailable();
            }
        }
    }

    /** The photo's matrix (the editor's own instance): mode 4 zooms the photo with this view. */
    public void setPipMatrix(Matrix matrix) {
        pipMatrix = matrix;
        pipStartMatrix.set(matrix);
    }

    /** The photo's view, redrawn when mode 4 zooms the photo. */
    public void setPipView(View view) {
        pipView = view;
    }

    public int getSizeEraser() {
        return sizeEraser;
    }

    /** The brush diameter in bitmap pixels. */
    public void setSizeEraser(int size) {
        sizeEraser = size;
    }

    public int getHardness() {
        return hardness;
    }

    /** 0..100: 100 is a hard edge, lower values blur the brush's edge over up to half its radius. */
    public void setHardnessEraser(int value) {
        hardness = value;
    }

    /** 2 erases, 3 restores, 4 moves and zooms. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            replayStrokes();
        }
    }

    public void redo() {
        if (!undoneStrokes.isEmpty()) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            replayStrokes();
        }
    }

    /** The erased bitmap. */
    public Bitmap getErasedBitmap() {
        return workBitmap;
    }

    /** Ends the eraser: the sticker shows again, and the photo loses the zoom of mode 4 if nothing else has moved it since. */
    public void finishEditing() {
        sticker.setVisibility(VISIBLE);
        if (pipMatrix != null && pipMatrix.equals(zoomedPipMatrix())) {
            pipMatrix.set(pipStartMatrix);
            if (pipView != null) {
                pipView.invalidate();
            }
        }
        undoRedoListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(bitmapToView());
        canvas.drawBitmap(workBitmap, 0, 0, bitmapPaint);
        canvas.restore();
        if (touchX >= 0 && mode != MODE_ZOOM) {
            float radius = Math.max(1, sizeEraser) / 2f * bitmapToView().mapRadius(1f);
            canvas.drawCircle(touchX, touchY, radius, brushOutlinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_ZOOM) {
            return moveAndZoom(event);
        }
        float x = event.getX();
        float y = event.getY();
        float[] point = toBitmap(x, y);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokeStartBitmap = workBitmap.copy(Bitmap.Config.ARGB_8888, false);
                currentPath = new Path();
                currentPath.moveTo(point[0], point[1]);
                // A tap still marks a dot.
                currentPath.lineTo(point[0] + 0.1f, point[1]);
                drawCurrentStroke();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(point[0], point[1]);
                    drawCurrentStroke();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    strokes.add(new Stroke(currentPath, mode, sizeEraser, hardness));
                    undoneStrokes.clear();
                    notifyUndoRedo();
                }
                currentPath = null;
                x = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (currentPath != null) {
                    new Canvas(workBitmap).drawBitmap(strokeStartBitmap, 0, 0, copyPaint);
                }
                currentPath = null;
                x = -1;
                break;
            default:
                break;
        }
        touchX = x;
        touchY = y;
        invalidate();
        return true;
    }

    /** Mode 4: one finger moves, two fingers zoom. */
    private boolean moveAndZoom(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
            lastX = event.getX(index);
            lastY = event.getY(index);
        } else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
            zoomChanged();
        }
        return true;
    }

    /** The photo takes the same zoom, so the sticker stays over the same part of it. */
    private void zoomChanged() {
        if (pipMatrix != null) {
            pipMatrix.set(zoomedPipMatrix());
            if (pipView != null) {
                pipView.invalidate();
            }
        }
        invalidate();
    }

    private Matrix zoomedPipMatrix() {
        Matrix zoomed = new Matrix(pipStartMatrix);
        zoomed.postConcat(zoomMatrix);
        return zoomed;
    }

    /** The sticker's matrix followed by this view's zoom. */
    private Matrix bitmapToView() {
        Matrix matrix = sticker.getStickerData().getMatrix();
        matrix.postConcat(zoomMatrix);
        return matrix;
    }

    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        bitmapToView().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    /** Draws the stroke in progress on the bitmap as it was before the stroke. */
    private void drawCurrentStroke() {
        Canvas canvas = new Canvas(workBitmap);
        canvas.drawBitmap(strokeStartBitmap, 0, 0, copyPaint);
        drawStroke(canvas, new Stroke(currentPath, mode, sizeEraser, hardness));
    }

    /** Rebuilds the bitmap from the start with the strokes left, and reports the new states. */
    private void replayStrokes() {
        workBitmap = startBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(workBitmap);
        for (Stroke stroke : strokes) {
            drawStroke(canvas, stroke);
        }
        notifyUndoRedo();
        invalidate();
    }

    /**
     * Erasing takes alpha away (DST_OUT); restoring paints the unerased bitmap back (SRC through
     * a shader of it). The soft edge is a blur of the stroke's mask.
     */
    private void drawStroke(Canvas canvas, Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(Math.max(1, stroke.size));
        // Blurring over at most half the radius keeps the middle of even the softest stroke fully applied.
        float softness = Math.max(1, stroke.size) / 4f * (100 - stroke.hardness) / 100f;
        if (softness > 0) {
            paint.setMaskFilter(new BlurMaskFilter(softness, BlurMaskFilter.Blur.NORMAL));
        }
        if (stroke.mode == MODE_RESTORE) {
            paint.setShader(new BitmapShader(restoreBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            paint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        canvas.drawPath(stroke.path, paint);
    }

    private void notifyUndoRedo() {
        boolean undo = !strokes.isEmpty();
        boolean redo = !undoneStrokes.isEmpty();
        if (undoRedoListener != null) {
            if (undo != undoAvailable) {
                if (undo) {
                    undoRedoListener.onUndoAvailable();
                } else {
                    undoRedoListener.onUndoUnavailable();
                }
            }
            if (redo != redoAvailable) {
                if (redo) {
                    undoRedoListener.onRedoAvailable();
                } else {
                    undoRedoListener.onRedoUnavailable();
                }
            }
        }
        undoAvailable = undo;
        redoAvailable = redo;
    }
}
