package photo.editor.core.ui.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

import frame.base.app.lib.graphics.sticker.StickerData;
import photo.editor.core.main.collage.decorate.StickerMatrix;

/**
 * A sticker on the photo: a bitmap drawn through its matrix with {@code paint} (whose alpha is the
 * sticker's opacity). While selected it shows its border, the delete icon at its top-left corner
 * and the zoom icon at its bottom-right one; dragging the zoom icon scales and turns it about its
 * centre, a tap on the delete icon removes it. Selecting it enters the editor's edit mode, taking
 * it off the layer leaves it, and a double tap asks for a copy.
 *
 * Its bitmaps: sourceBitmap is the original; the colour list colours it into colorBitmap;
 * stickerBitmap is colorBitmap with whatever the eraser took away; the drawn bitmap is
 * stickerBitmap with the blur, motion blur and focal zoom effects, padded so that they can spread
 * past the sticker's edges (posX and posY of getStickerData are minus that padding).
 */
public class StickerView extends DecorateView {
    public interface EditModeListener {
        void onDuplicate(Bitmap bitmap, Matrix matrix);

        void onEnterEditMode(StickerView sticker);

        void onExitEditMode(StickerView sticker);
    }

    /** The sticker's bitmap as it is now, before the blur and motion effects and the alpha. */
    public Bitmap stickerBitmap;
    /** The original bitmap, from which the colour list colours. */
    public Bitmap sourceBitmap;
    /** Draws the sticker; its alpha is the sticker's opacity. */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** sourceBitmap in the chosen colour (sourceBitmap itself for the original colour). */
    Bitmap colorBitmap;
    private Bitmap drawnBitmap;
    private float drawnOffset;
    private final Bitmap deleteIcon;
    private final Bitmap zoomIcon;
    private float controlRadius;
    private EditModeListener editModeListener;
    private int blurRadius;
    private float motionBlurDistance;
    private float motionBlurAngle;
    private int focalZoomHorizontal;
    private int focalZoomVertical;
    private int colorStickerIndex;
    /** The control the current touch started on: 0 none, 1 delete, 2 zoom. */
    private int touchedControl;
    private float lastControlX;
    private float lastControlY;

    /**
     * @param source the original to colour and restore from; null when the bitmap is its own original
     * @param tag the sticker's name, used as its content description
     * @param path the file the sticker was loaded from, or null; the sticker needs only its bitmap
     */
    public StickerView(Context context, Bitmap bitmap, Bitmap source, Bitmap deleteIcon, Bitmap zoomIcon,
                       String tag, String path) {
        super(context);
        this.stickerBitmap = bitmap;
        // A null source makes the bitmap its own original, so colouring and restoring always have
        // a bitmap to read.
        this.sourceBitmap = source != null ? source : bitmap;
        this.colorBitmap = sourceBitmap;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        setContentDescription(tag);
        // Until an effect is set, the drawn bitmap is stickerBitmap itself, at offset 0.
        drawnBitmap = bitmap;
        initControls();
    }

    /** Sizes the delete and zoom controls: half the larger icon, at least 16 dp, to draw and hit them. */
    public void initControls() {
        // 16 dp keeps small icons hittable by a finger; with both icons null the radius is just
        // this minimum.
        float minimum = 16f * getResources().getDisplayMetrics().density;
        float iconHalf = 0;
        for (Bitmap icon : new Bitmap[]{deleteIcon, zoomIcon}) {
            if (icon != null) {
                iconHalf = Math.max(iconHalf, Math.max(icon.getWidth(), icon.getHeight()) / 2f);
            }
        }
        controlRadius = Math.max(minimum, iconHalf);
        touchedControl = 0;
    }

    public void setStickerViewEditModeListener(EditModeListener listener) {
        editModeListener = listener;
    }

    /** Selects the sticker and opens its edit panel. */
    public void activate() {
        setViewSelected(true);
    }

    /** Hides the border and the controls without leaving edit mode (the eraser works on the sticker). */
    public void deselect() {
        viewSelected = false;
        invalidate();
    }

    /** Sets the matrix of a sticker not yet shown (a copy placed beside its original). */
    public void setMatix(Matrix matrix) {
        setMatrix(new StickerMatrix(matrix));
    }

    /** Shows the sticker again (the eraser hides it while it is open) and redraws it. */
    public void refreshState() {
        setVisibility(VISIBLE);
        invalidate();
    }

    public int getBitmapAlpha() {
        return paint.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    public int getBlurSticker() {
        return blurRadius;
    }

    /** Blurs the sticker with a box blur of this radius in bitmap pixels; 0 is sharp. */
    public void setBlurSticker(int radius) {
        // Negative radii count as 0, which lets renderEffects skip the blur.
        blurRadius = Math.max(0, radius);
        renderEffects();
        invalidate();
    }

    public float getMotionBlurDistance() {
        return motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return motionBlurAngle;
    }

    /**
     * Smears the sticker along a line: distance 0..100 is up to a quarter of its larger side,
     * angle 0..100 turns the line through 0..180 degrees.
     */
    public void setMotionBlur(float distance, float angle) {
        // Neither value is clamped; distance 200 gives half the larger side, angle 200 a full 360
        // degrees.
        motionBlurDistance = distance;
        motionBlurAngle = angle;
        renderEffects();
        invalidate();
    }

    public int getFocalZoomHorizontal() {
        return focalZoomHorizontal;
    }

    public int getFocalZoomVertical() {
        return focalZoomVertical;
    }

    /**
     * A zoom blur around the sticker's centre: copies grown by up to horizontal / 2 percent in
     * width and vertical / 2 percent in height (0..100 each) are averaged, so the centre stays
     * sharp and the edges streak outwards.
     */
    public void setFocalZoom(int horizontal, int vertical) {
        focalZoomHorizontal = horizontal;
        focalZoomVertical = vertical;
        renderEffects();
        invalidate();
    }

    public int getColorStickerIndex() {
        return colorStickerIndex;
    }

    /** The chosen entry of the colour list; 0 is the original colour. */
    public void setColorStickerIndex(int index) {
        colorStickerIndex = index;
    }

    /**
     * Shows the sticker in a new colour, computed from sourceBitmap. What the eraser took away
     * stays away: the new colour takes the alpha of the current stickerBitmap.
     */
    public void setColorBitmap(Bitmap colored) {
        colorBitmap = colored;
        int width = colored.getWidth();
        int height = colored.getHeight();
        // Pixels are paired by index, so the eraser's alpha carries over only between bitmaps of
        // the same size; otherwise the coloured bitmap replaces stickerBitmap whole.
        if (stickerBitmap.getWidth() == width && stickerBitmap.getHeight() == height) {
            int[] colorPixels = new int[width * height];
            int[] currentPixels = new int[width * height];
            colored.getPixels(colorPixels, 0, width, 0, 0, width, height);
            stickerBitmap.getPixels(currentPixels, 0, width, 0, 0, width, height);
            for (int i = 0; i < colorPixels.length; i++) {
                // Top byte (alpha) from the current pixel, colour bytes from the new one;
                // getPixels gives unpremultiplied ARGB, so the bytes can be mixed.
                colorPixels[i] = (currentPixels[i] & 0xFF000000) | (colorPixels[i] & 0x00FFFFFF);
            }
            stickerBitmap = Bitmap.createBitmap(colorPixels, width, height, Bitmap.Config.ARGB_8888);
        } else {
            stickerBitmap = colored;
        }
        renderEffects();
        invalidate();
    }

    /** A new stickerBitmap (the eraser's result), shown with the current effects and centred where the old one was. */
    public void setBitmapSticker(Bitmap bitmap) {
        // keepCenter reads the old stickerBitmap's size, so it must run before the field is
        // replaced.
        keepCenter(bitmap);
        stickerBitmap = bitmap;
        renderEffects();
        invalidate();
    }

    /** Sets the five effects at once and re-renders: the motion blur, the focal zoom and the blur radius. */
    public void updateBitmapSticker(float motionDistance, float motionAngle, int focalHorizontal, int focalVertical,
                                    int radius) {
        motionBlurDistance = motionDistance;
        motionBlurAngle = motionAngle;
        focalZoomHorizontal = focalHorizontal;
        focalZoomVertical = focalVertical;
        blurRadius = Math.max(0, radius);
        renderEffects();
        invalidate();
    }

    /**
     * A new original (the skew tool's result, which already carries the sticker's colour and
     * effects): it becomes the source, colour and sticker bitmap, centred where the old one was.
     */
    public void setStickerSource(Bitmap bitmap) {
        // keepCenter must run while stickerBitmap is still the old one.
        keepCenter(bitmap);
        sourceBitmap = bitmap;
        colorBitmap = bitmap;
        stickerBitmap = bitmap;
        // The new source already carries the colour, so the list falls back to entry 0.
        colorStickerIndex = 0;
        renderEffects();
        invalidate();
    }

    /** The skew tool's name for updateBitmapSticker; it passes zeros, as its bitmap carries the effects. */
    public void resetTransform(float motionDistance, float motionAngle, int focalHorizontal, int focalVertical,
                               int radius) {
        updateBitmapSticker(motionDistance, motionAngle, focalHorizontal, focalVertical, radius);
    }

    /** The bitmap as drawn, with its effects, to be drawn at posX/posY of getStickerData. */
    public Bitmap getSavedStickerBitmap() {
        return drawnBitmap;
    }

    /** The sticker's screen matrix and where the drawn bitmap starts in its frame. */
    public StickerData getStickerData() {
        // A copy, so the caller cannot move the sticker through it; one offset serves both axes
        // because the padding is equal on all sides.
        return new StickerData(new Matrix(stickerMatrix), drawnOffset, drawnOffset);
    }

    @Override
    protected float getContentWidth() {
        // Measured on stickerBitmap, not the padded drawn bitmap, so effects never change the
        // sticker's frame or where its controls sit.
        return stickerBitmap.getWidth();
    }

    @Override
    protected float getContentHeight() {
        return stickerBitmap.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // drawnOffset is 0 or minus the padding, so the padded bitmap stays centred on the frame
        // and the effects spread outwards.
        canvas.drawBitmap(drawnBitmap, drawnOffset, drawnOffset, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewSelected) {
            // Pairs 0,1 and 4,5 are the top-left and bottom-right corners, where the delete and
            // zoom icons go.
            float[] corners = mappedCorners();
            drawIcon(canvas, deleteIcon, corners[0], corners[1]);
            drawIcon(canvas, zoomIcon, corners[4], corners[5]);
        }
    }

    /**
     * Selecting enters the editor's edit mode for this sticker. Deselecting alone keeps it: the
     * editor deselects before any of its buttons acts, and its tick and X then end sticker mode.
     */
    @Override
    protected void onSelectionChanged(boolean selected) {
        // Only selecting is reported; losing the selection leaves edit mode to the editor.
        if (selected && editModeListener != null) {
            editModeListener.onEnterEditMode(this);
        }
    }

    /** Taken off the layer (deleted, discarded, or rendered into the photo), it leaves edit mode. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (editModeListener != null) {
            editModeListener.onExitEditMode(this);
        }
    }

    /** Asks for a copy that looks like this sticker: the drawn bitmap, placed where it is drawn. */
    @Override
    protected void onDoubleTapped() {
        if (editModeListener != null) {
            Matrix matrix = new Matrix(stickerMatrix);
            // preTranslate works in the sticker's own units, before its scale and turn: padding 5
            // shifts the copy 5 units up and left, exactly where the padded bitmap is drawn.
            matrix.preTranslate(drawnOffset, drawnOffset);
            editModeListener.onDuplicate(drawnBitmap, matrix);
        }
    }

    /** The controls of a selected sticker take the touch first; anything else moves it as usual. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each touch starts on no control; the controls are hit only while the sticker is
            // selected.
            touchedControl = 0;
            if (viewSelected) {
                float[] corners = mappedCorners();
                // Delete is tested first, so where the two icons overlap on a small sticker it
                // wins.
                if (near(x, y, corners[0], corners[1])) {
                    touchedControl = 1;
                } else if (near(x, y, corners[4], corners[5])) {
                    touchedControl = 2;
                    lastControlX = x;
                    lastControlY = y;
                }
            }
        }
        // Touches off the controls go to DecorateView unchanged, including the rest of their
        // gesture.
        if (touchedControl == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (touchedControl == 2) {
                    scaleAndTurnTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchedControl == 1) {
                    float[] corners = mappedCorners();
                    // The delete needs the finger lifted still on the icon; sliding off it cancels
                    // the delete.
                    if (near(x, y, corners[0], corners[1])) {
                        remove();
                    }
                } else {
                    // A zoom drag ends with notifyTouchUp, as keepCenter reports a move.
                    notifyTouchUp();
                }
                touchedControl = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchedControl = 0;
                break;
            default:
                break;
        }
        // Control touches are consumed, so DecorateView never moves the sticker during them.
        return true;
    }

    /** Scales and turns about the centre so that the zoom icon follows the finger. */
    private void scaleAndTurnTo(float x, float y) {
        float[] center = mappedCenter();
        // Both distances are from the current centre, which scaling and turning about it do not
        // move.
        float lastDistance = (float) Math.hypot(lastControlX - center[0], lastControlY - center[1]);
        float distance = (float) Math.hypot(x - center[0], y - center[1]);
        // A finger on the centre has no direction: the step is skipped, but the last point still
        // moves on.
        if (lastDistance > 0 && distance > 0) {
            float scale = distance / lastDistance;
            // Crossing the left-hand axis gives a jump near 360 degrees; turning by 359 equals
            // turning by -1, so the result is the same.
            float turn = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0])
                    - Math.atan2(lastControlY - center[1], lastControlX - center[0]));
            // Scale is the ratio of distances: a finger moving from 100 px to 200 px off the
            // centre doubles the sticker.
            stickerMatrix.postScale(scale, scale, center[0], center[1]);
            stickerMatrix.postRotate(turn, center[0], center[1]);
            invalidate();
        }
        lastControlX = x;
        lastControlY = y;
    }

    /** Leaves edit mode and takes the sticker off its parent. */
    private void remove() {
        setViewSelected(false);
        // A sticker not in a ViewGroup is only deselected.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private boolean near(float x, float y, float controlX, float controlY) {
        return Math.hypot(x - controlX, y - controlY) <= controlRadius;
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float centerX, float centerY) {
        if (icon != null) {
            canvas.drawBitmap(icon, centerX - icon.getWidth() / 2f, centerY - icon.getHeight() / 2f, null);
        }
    }

    /**
     * Moves the matrix so that a bitmap of another size keeps the old one's centre, and reports
     * the new place.
     */
    private void keepCenter(Bitmap bitmap) {
        // Half the size difference in the sticker's own units: a 40-wide bitmap replaced by a
        // 30-wide one moves its origin 5 right.
        float dx = (stickerBitmap.getWidth() - bitmap.getWidth()) / 2f;
        float dy = (stickerBitmap.getHeight() - bitmap.getHeight()) / 2f;
        // Same size: nothing moves and nothing is reported.
        if (dx != 0 || dy != 0) {
            stickerMatrix.preTranslate(dx, dy);
            notifyTouchUp();
        }
    }

    /**
     * Renders the drawn bitmap: stickerBitmap padded by how far the effects spread, then blurred,
     * smeared along the motion line and zoom-blurred, in that order.
     */
    private void renderEffects() {
        int width = stickerBitmap.getWidth();
        int height = stickerBitmap.getHeight();
        // Distance 50 on a 200 x 100 sticker: 50 / 100 * 200 / 4 = 25 px.
        float motionLength = motionBlurDistance / 100f * Math.max(width, height) / 4f;
        // Horizontal 100 on a 200-wide sticker: growX = 100 px, half its width.
        float growX = width * focalZoomHorizontal / 200f;
        float growY = height * focalZoomVertical / 200f;
        // Under one pixel of smear or growth nothing would show, so no bitmap is allocated and the
        // sticker is drawn as it is.
        if (blurRadius == 0 && motionLength < 1f && growX < 1f && growY < 1f) {
            drawnBitmap = stickerBitmap;
            drawnOffset = 0;
            return;
        }
        // Blur spreads its radius, the smear half its length, the zoom half its growth on each
        // side: radius 3, length 25, growth 100 and 50 give ceil(3 + 12.5 + 50) = 66.
        int padding = (int) Math.ceil(blurRadius + motionLength / 2f + Math.max(growX, growY) / 2f);
        Bitmap result = Bitmap.createBitmap(width + 2 * padding, height + 2 * padding, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(stickerBitmap, padding, padding, null);
        if (blurRadius > 0) {
            i.b.a.a.b_2 options = new i.b.a.a.b_2();
            options.a = result.getWidth();
            options.b = result.getHeight();
            options.c = blurRadius;
            result = i.b.a.a.a.a(getContext(), result, options);
        }
        if (motionLength >= 1f) {
            // About one copy per pixel of length, between 2 and 32: length 25 gives 25 copies, 100
            // gives 32.
            int count = Math.min(32, Math.max(2, (int) motionLength));
            // 0..100 maps to 0..180 degrees; a line and its reverse smear alike, so half a turn
            // covers every direction.
            double radians = Math.toRadians(motionBlurAngle * 1.8f);
            Matrix[] steps = new Matrix[count];
            for (int i = 0; i < count; i++) {
                // Copies run evenly from -length/2 to +length/2, so the smear stays centred on the
                // sticker.
                float along = motionLength * (i / (count - 1f) - 0.5f);
                steps[i] = new Matrix();
                steps[i].setTranslate((float) (along * Math.cos(radians)), (float) (along * Math.sin(radians)));
            }
            result = averageCopies(result, steps);
        }
        if (growX >= 1f || growY >= 1f) {
            int count = Math.min(32, Math.max(2, (int) Math.max(growX, growY)));
            Matrix[] steps = new Matrix[count];
            for (int i = 0; i < count; i++) {
                // share runs 0..1: the first copy is unscaled, the last grows by the full growX
                // and growY.
                float share = i / (count - 1f);
                steps[i] = new Matrix();
                // The padded bitmap's centre is the sticker's centre, as the padding is equal on
                // all sides.
                steps[i].setScale(1f + share * growX / width, 1f + share * growY / height,
                        result.getWidth() / 2f, result.getHeight() / 2f);
            }
            result = averageCopies(result, steps);
        }
        drawnBitmap = result;
        // Negative, so drawContent puts the padded bitmap that far up and left of the frame's
        // origin.
        drawnOffset = -padding;
    }

    /**
     * The mean of the source drawn through each matrix: the copies are added with shares of the
     * alpha that sum to exactly 255.
     */
    private static Bitmap averageCopies(Bitmap source, Matrix[] steps) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint add = new Paint(Paint.FILTER_BITMAP_FLAG);
        // ADD sums the weighted copies into the empty result, giving their mean.
        add.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        for (int i = 0; i < steps.length; i++) {
            // Shares are differences of rounded running totals, so they always sum to 255: 3
            // copies get 85 each, 32 copies get 8s and some 7s.
            add.setAlpha(Math.round(255f * (i + 1) / steps.length) - Math.round(255f * i / steps.length));
            canvas.drawBitmap(source, steps[i], add);
        }
        return result;
    }
}
