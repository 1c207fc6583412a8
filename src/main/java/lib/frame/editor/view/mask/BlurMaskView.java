package lib.frame.editor.view.mask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import neon.light.photo.editor.R;

/**
 * The watermark layer over the photo. It draws the watermark text at the bottom-right corner of
 * the photo area, and, while active, a mask that dims the screen outside the photo (the part
 * that is not saved). A tap on the text calls the tap callback; other touches pass through to the
 * stickers and the photo below.
 *
 * The photo area comes from the canvas: offsetX is its left edge and the margin on either side
 * of it within the given width, offsetY its top, and the photo bitmap gives its aspect ratio.
 */
public class BlurMaskView extends View {
    /** Text size as a part of the photo area's width. */
    private static final float TEXT_SIZE_RATIO = 1f / 18f;
    /** Distance of the text from the photo's edges, in text sizes. */
    private static final float MARGIN_RATIO = 0.5f;

    /**
     * Fixed at construction, as are the text's place and size, so a different photo area needs a
     * new view.
     */
    private final RectF photoRect = new RectF();
    private final RectF textRect = new RectF();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final String text;
    private final float textX;
    private final float textY;
    private final Runnable tapCallback;
    private boolean active;
    private boolean removed;
    /** A touch that started on the text is being followed. */
    private boolean pressed;

    public BlurMaskView(Activity activity, Bitmap photo, float offsetX, float offsetY, float width,
                        boolean active, Runnable tapCallback) {
        super(activity);
        this.active = active;
        this.tapCallback = tapCallback;
        text = activity.getString(R.string.watermark_text);

        // The photo fills the width less offsetX on each side, and its height follows the bitmap's
        // aspect. Example: width 1080, offsetX 40 and a 4000×3000 photo give a 1000×750 area.
        float photoWidth = width - 2 * offsetX;
        // With no photo the area has no height, so the mask covers the whole view.
        float photoHeight = photo == null ? 0 : photoWidth * photo.getHeight() / photo.getWidth();
        photoRect.set(offsetX, offsetY, offsetX + photoWidth, offsetY + photoHeight);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // At a photo width of 1000 this is about 55.6 px, and the margin below is about 27.8 px.
        textPaint.setTextSize(photoWidth * TEXT_SIZE_RATIO);
        // A dark shadow keeps the white text readable on light photos.
        textPaint.setShadowLayer(textPaint.getTextSize() / 8f, 0, 0, Color.BLACK);
        float margin = textPaint.getTextSize() * MARGIN_RATIO;
        textX = photoRect.right - margin;
        // The baseline sits one descent above the margin, so letters that reach below the baseline
        // stay inside the photo.
        textY = photoRect.bottom - margin - textPaint.descent();
        // Right-aligned, so the text runs leftwards from textX. Ascent is negative, so the top
        // lies above the baseline.
        textRect.set(textX - textPaint.measureText(text), textY + textPaint.ascent(),
                textX, textY + textPaint.descent());
        // Taps a little outside the text still count.
        textRect.inset(-margin, -margin);

        maskPaint.setColor(ContextCompat.getColor(activity, R.color.black_30));
    }

    public String getWaterMarkText() {
        return text;
    }

    /** The text's right end, in this view's (the screen's) coordinates; see getWaterMarkTextPaint. */
    public float getWaterMarkPositionX() {
        return textX;
    }

    /** The text's baseline, in this view's (the screen's) coordinates. */
    public float getWaterMarkPositionY() {
        return textY;
    }

    /** The paint the text is drawn with (right-aligned). */
    public Paint getWaterMarkTextPaint() {
        return textPaint;
    }

    /** Whether the mask outside the photo shows. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    /** Starts the layer over in its editing preview: the mask shows, a touch in progress is dropped. */
    public void reset() {
        // Cleared so that an up event arriving after this does not count as a tap.
        pressed = false;
        setActive(true);
    }

    /** Clears what the layer shows over the photo besides the text: the mask, and a touch in progress. */
    public void clear() {
        // Cleared so that an up event arriving after this does not count as a tap.
        pressed = false;
        setActive(false);
    }

    /** Hides the watermark; it is then neither drawn, tapped nor saved. */
    public void remove() {
        setRemoved(true);
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
        invalidate();
    }

    public boolean isWatermarkHidden() {
        return removed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (active) {
            // The four strips do not overlap, so the translucent colour is laid only once on each
            // point. Top and bottom span the full width; the sides span only the photo's height.
            int width = getWidth();
            int height = getHeight();
            canvas.drawRect(0, 0, width, photoRect.top, maskPaint);
            canvas.drawRect(0, photoRect.bottom, width, height, maskPaint);
            canvas.drawRect(0, photoRect.top, photoRect.left, photoRect.bottom, maskPaint);
            canvas.drawRect(photoRect.right, photoRect.top, width, photoRect.bottom, maskPaint);
        }
        // Drawn after the mask, so the text stays above it.
        if (!removed) {
            canvas.drawText(text, textX, textY, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A removed watermark never counts as hit, so all its touches pass through.
        boolean onText = !removed && textRect.contains(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the text is taken; others go to the views below.
                pressed = onText;
                // Returning false means this view gets no more events of that gesture.
                return pressed;
            case MotionEvent.ACTION_UP:
                // A click happens only when the touch starts on the text and ends there; dragging
                // off the text and lifting does nothing.
                if (pressed && onText) {
                    pressed = false;
                    performClick();
                    return true;
                }
                pressed = false;
                return false;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                return false;
            default:
                // Moves keep the gesture only while it started on the text.
                return pressed;
        }
    }

    @Override
    public boolean performClick() {
        // Lets the view's own click handling and accessibility see the click before the callback
        // runs.
        super.performClick();
        tapCallback.run();
        return true;
    }
}
