package lib.photo.editor.feature.collage.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import frame.base.app.lib.graphics.sticker.StickerData;
import photo.editor.core.ui.view.sticker.StickerView;

/**
 * The skew tool, laid over the sticker (the sticker layer and this view cover the same area).
 * It shows the given bitmap (the sticker as drawn) where the sticker is; each of its four corners
 * can be dragged, and the bitmap is drawn through Matrix.setPolyToPoly from its own corners to
 * the dragged ones.
 */
public class StickerDraftView extends View {
    private final Bitmap bitmap;
    /** Maps the bitmap into the sticker's frame and then onto this view, as the sticker draws it. */
    private final Matrix placement;
    /** The bitmap's own corners: top-left, top-right, bottom-right, bottom-left. */
    private final float[] bitmapCorners;
    /**
     * Where placement puts the bitmap's corners, kept so reset can return to them; corners is the
     * copy that gets dragged.
     */
    private final float[] startCorners;
    private final float[] corners;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private int draggedCorner = -1;

    public StickerDraftView(Context context, StickerView sticker, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        StickerData data = sticker.getStickerData();
        placement = new Matrix(data.getMatrix());
        // Pre-translation: a bitmap point is first moved by (posX, posY), then taken through the
        // sticker's matrix.
        placement.preTranslate(data.posX, data.posY);
        // This order, clockwise from top-left, must match corners: setPolyToPoly pairs points by
        // position, and the outline is drawn in this order.
        bitmapCorners = new float[]{0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        startCorners = new float[8];
        placement.mapPoints(startCorners, bitmapCorners);
        // A copy, so dragging leaves startCorners as they were.
        corners = startCorners.clone();
        bitmapPaint.setAlpha(sticker.getBitmapAlpha());
        float density = getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2f * density);
        outlinePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.WHITE);
        // At density 2 this is 20 px, and a finger within three radii (60 px) grabs a corner.
        handleRadius = 10f * density;
    }

    /** The corners back where the sticker's were. */
    public void reset() {
        System.arraycopy(startCorners, 0, corners, 0, corners.length);
        invalidate();
    }

    /**
     * The skewed bitmap in the sticker's frame, sized to hold the skewed shape symmetrically
     * about the old centre, so that the sticker keeps its centre when it takes this bitmap.
     */
    public Bitmap getSourceBitmap() {
        // skew applies the dragged mapping and then undoes placement, giving the shape in the
        // bitmap's own coordinates. When polyMatrix falls back to placement, skew is the identity
        // and the result is the bitmap at its own size.
        Matrix inverse = new Matrix();
        placement.invert(inverse);
        Matrix skew = polyMatrix();
        skew.postConcat(inverse);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        skew.mapRect(bounds);
        float centerX = bitmap.getWidth() / 2f;
        float centerY = bitmap.getHeight() / 2f;
        // The wider side from the centre sets the size. Example: a 100-wide bitmap whose skewed
        // bounds run from −20 to 110 gives halfWidth 70 and width 140, and the shift of 20 below
        // puts −20 at 0.
        float halfWidth = Math.max(centerX - bounds.left, bounds.right - centerX);
        float halfHeight = Math.max(centerY - bounds.top, bounds.bottom - centerY);
        // At least 1, since createBitmap refuses a zero size.
        int width = Math.max(1, (int) Math.ceil(2 * halfWidth));
        int height = Math.max(1, (int) Math.ceil(2 * halfHeight));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.translate(width / 2f - centerX, height / 2f - centerY);
        canvas.concat(skew);
        // A fresh paint without bitmapPaint's alpha, so the result is drawn at full opacity.
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The preview shows the sticker's alpha through bitmapPaint.
        canvas.drawBitmap(bitmap, polyMatrix(), bitmapPaint);
        Path outline = new Path();
        outline.moveTo(corners[0], corners[1]);
        for (int i = 2; i < 8; i += 2) {
            outline.lineTo(corners[i], corners[i + 1]);
        }
        outline.close();
        canvas.drawPath(outline, outlinePaint);
        for (int i = 0; i < 8; i += 2) {
            canvas.drawCircle(corners[i], corners[i + 1], handleRadius, handlePaint);
        }
    }

    /** A finger down near a corner drags that corner. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggedCorner = -1;
                // Only corners within three handle radii count. The nearest one wins, and on a tie
                // the later corner wins.
                float nearest = 3 * handleRadius;
                for (int i = 0; i < 4; i++) {
                    float distance = (float) Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]);
                    if (distance <= nearest) {
                        nearest = distance;
                        draggedCorner = i;
                    }
                }
                // Returning false lets a touch away from the corners go to the views below; this
                // view then sees none of that gesture.
                return draggedCorner != -1;
            case MotionEvent.ACTION_MOVE:
                if (draggedCorner != -1) {
                    corners[2 * draggedCorner] = x;
                    corners[2 * draggedCorner + 1] = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The corner stays where it was dropped; only the drag ends.
                draggedCorner = -1;
                return true;
            default:
                return true;
        }
    }

    /** The bitmap's corners onto the dragged ones; the sticker's own placement if they make no quadrilateral. */
    private Matrix polyMatrix() {
        Matrix matrix = new Matrix();
        // The fallback draws the bitmap as the sticker places it, unskewed.
        if (!matrix.setPolyToPoly(bitmapCorners, 0, corners, 0, 4)) {
            matrix.set(placement);
        }
        return matrix;
    }
}
