package com.evrabex.photo.main.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import frame.base.app.lib.config.EffectData;
import frame.base.app.lib.graphics.common.BitmapUtils;
import frame.base.app.lib.graphics.sticker.EraserView;
import frame.base.app.lib.graphics.sticker.StickerActionListener;
import frame.base.app.lib.graphics.sticker.StickerData;
import frame.base.app.lib.graphics.sticker.StickerDraftView;
import frame.base.app.lib.graphics.sticker.StickerHelper;
import frame.base.app.lib.graphics.sticker.StickerItem;
import frame.base.app.lib.graphics.sticker.StickerView;
import frame.base.app.lib.graphics.text.TextData;
import frame.base.app.lib.graphics.text.TextRenderer;
import frame.base.app.lib.graphics.text.TextStickerView;
import frame.base.app.lib.layers.BitmapHelper;
import frame.base.app.lib.layers.BottomBar;
import frame.base.app.lib.layers.EffectFragment;
import frame.base.app.lib.layers.EraserHelper;
import frame.base.app.lib.layers.GlitchFragment;
import frame.base.app.lib.tasks.BaseAsyncTask;
import frame.base.app.overlay.blur.BlurMaskView;
import frame.base.app.overlay.touch.MultiTouchTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2 implements
        StickerActionListener {

    public Animation backOutAnimation;
    public StickerHelper stickerManager;
    public FrameLayout stickerContainer;
    public FrameLayout overlayContainer;
    public TextRenderer contentManager;
    public float headerHeight;
    public ViewFlipper toolFlipper;
    public HorizontalScrollView toolScroll;
    public BottomBar bottomBar;
    public EffectFragment backgroundHelper;
    public EraserHelper editorState;
    public List<StickerItem> stickers;
    public BlurMaskView blendLayer;
    public StickerDraftView draftView;
    public boolean hasChanges;
    public BaseAsyncTask activeFilter2;
    public String[] cutAssetNames;
    public int currentFrame;
    public ImageView previewImage;
    public Bitmap originalBitmap;
    public StickerView selectedSticker;
    public Bitmap foregroundBitmap;
    public EraserView bitmapSticker;
    public Bitmap originalBitmap2;
    public View addTextWatermarkView;
    public Bitmap blurredBitmap;
    public Matrix imageMatrix;
    public Matrix frameMatrix;
    public int selectedButtonId;
    public Matrix endMatrix;
    public GlitchFragment glitchFragment;
    public BlurEraserCanvas blurEraserCanvas;
    public float adBannerHeight;
    public BitmapHelper bitmapHelper;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public int maxSize = 600;
    public int columnCount = 4;
    public int rowCount = 3;
    public d.m.a.c_2 hostActivity = this;
    public Context appContext = this;
    public int applyAction = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    public int screenHeight = 0;
    public int screenWidth = 0;
    public int currentFrameIndex = -1;
    public int fragmentContainerId = neon.light.photo.editor.R.id.pip_text_view_fragment_container;
    public int selectedPosition = -1;
    public EffectData activeEffect = null;
    public boolean isPreviewVisible = true;
    public Map<StickerView, Bitmap> stickerBitmapCache = new HashMap<>();
    public ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * This view draws the editor content and moves imageMatrix in response to drags, scrolls and
     * pinches.
     */
    public class BlurEraserCanvas extends View {
        public float availableHeight;
        public float fitScale;
        public float initialTranslateY;
        public float initialTranslateX;
        public float lastTouchX;
        public float lastTouchY;
        public float offsetX;
        public float offsetY;
        public float boundsHeight;
        public float boundsWidth;
        public float baseScale;
        public int outputSize = 1280;
        public RectF bitmapRect = new RectF();
        public RectF destRect = new RectF();
        public int activePointerId = -1;
        public RectF clipRect = new RectF();
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public Paint layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] mapPoints = new float[2];
        public RectF boundsRect = new RectF();
        public boolean disableTouch = true;
        public Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] touchPoints = new float[2];
        public PointF midPoint = new PointF();
        public Path outlinePath = new Path();
        public boolean isDrawing = false;
        public RectF baseRect = new RectF();
        public float dragDistance = 0;
        public float bottomMargin = 4;
        public Matrix drawMatrix = new Matrix();
        public Paint guidePaint = new Paint();
        public int blurRadius = 0;
        public int dragStartY = 0;
        public float pinchCenterX = 0;
        public float pinchCenterY = 0;
        public Path maskPath = new Path();
        public Path borderPath = new Path();
        public float fitWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float bitmapWidth;
        public float bitmapHeight;
        public MultiTouchTracker multiTouchTracker;

        public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {

            public PanGestureListener() {
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // GestureDetector reports the distance as previous minus current position, so it
                // is negated to make the image follow the finger.
                FrameEditorActivity.this.imageMatrix.postTranslate(-dx, -dy);
                BlurEraserCanvas.refreshBounds(BlurEraserCanvas.this);
                BlurEraserCanvas.this.invalidate();
                return true;
            }
        }

        /** Renders the image and all stickers and texts into a bitmap of the output size. */
        public Bitmap renderBitmap() {
            int targetSize = BitmapUtils.getScaledSize(appContext, outputSize);
            Bitmap bitmap;
            Canvas canvas;
            Matrix renderMatrix;

            float offsetX;
            float offsetY;
            float scale;
            // With index -1 (no frame) the output follows originalBitmap2 fitted to the screen.
            // Otherwise it follows foregroundBitmap with the offsets computed in initMatrices.
            if (FrameEditorActivity.this.currentFrameIndex == -1) {
                int bitmapW = originalBitmap2.getWidth();
                int bitmapH = originalBitmap2.getHeight();

                if (fitsWidth(originalBitmap2)) {
                    scale = fitWidth / originalBitmap2.getWidth();

                    offsetX = (int) ((screenWidth - boundsWidth) / 2);
                } else {
                    scale = availableHeight / (float) originalBitmap2.getHeight();
                    offsetX = screenWidth / 2f - (originalBitmap2.getWidth() * scale) / 2f;
                }

                offsetY = (screenHeight + getProgressScale(FrameEditorActivity.this)) / 2f - (originalBitmap2.getHeight() * scale) / 2f;

                bitmapW *= scale;
                bitmapH *= scale;
                // From here on, scale maps screen pixels to output pixels so that the longer side
                // equals targetSize. For example, a 1000x800 bitmap fitted at 0.9 becomes 900x720
                // on screen, and with a targetSize of 1280 the scale is about 1.422, giving a
                // 1280x1024 output.
                scale = targetSize / (float) Math.max(bitmapH, bitmapW);
                int width = (int) (bitmapW * scale);
                int height = (int) (bitmapH * scale);
                // Bitmap.createBitmap throws on a zero dimension, so a size truncated to 0 falls
                // back to the on-screen size.
                bitmap = Bitmap.createBitmap(width > 0 ? width : bitmapW, height > 0 ? height : bitmapH, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                renderMatrix = new Matrix();
            } else {
                offsetX = this.offsetX;
                offsetY = this.offsetY;

                int bitmapW = foregroundBitmap.getWidth();
                int bitmapH = foregroundBitmap.getHeight();

                final boolean shouldFitWidth = fitsWidth(foregroundBitmap);
                if (shouldFitWidth) {
                    scale = Math.min(boundsWidth / foregroundBitmap.getWidth(), boundsHeight / foregroundBitmap.getHeight());
                } else {
                    scale = this.baseScale;
                }

                bitmapW *= scale;
                bitmapH *= scale;
                scale = targetSize / (float) Math.max(bitmapH, bitmapW);
                int width = (int) (bitmapW * scale);
                int height = (int) (bitmapH * scale);
                bitmap = Bitmap.createBitmap(width > 0 ? width : bitmapW, height > 0 ? height : bitmapH, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                renderMatrix = new Matrix();
            }
            // Translating before scaling moves the screen point (offsetX, offsetY) to the output
            // origin, so only the image area, not the whole screen, lands in the output bitmap.
            renderMatrix.reset();
            renderMatrix.postTranslate(-offsetX, -offsetY);
            renderMatrix.postScale(scale, scale);
            canvas.setMatrix(renderMatrix);
            drawContent(canvas);

            // The per-sticker setMatrix calls replace the canvas matrix. The restore at the end of
            // the loop returns the canvas to the saved state.
            canvas.save();
            for (int i = 0; i < stickerContainer.getChildCount(); ++i) {
                // A fresh matrix for each child starts from identity, so one sticker's transform
                // never carries over to the next.
                final Matrix renderMatrix2 = new Matrix();
                View view = stickerContainer.getChildAt(i);

                if (view instanceof StickerView) {
                    StickerView sticker = (StickerView) view;

                    StickerData data = sticker.getStickerData();
                    // Each sticker's own screen matrix is followed by the same screen-to-output
                    // mapping as the image, so stickers keep their position relative to it.
                    renderMatrix2.set(data.getMatrix());
                    renderMatrix2.postTranslate(-offsetX, -offsetY);
                    renderMatrix2.postScale(scale, scale);
                    canvas.setMatrix(renderMatrix2);
                    Bitmap stickerBitmap = sticker.getSavedStickerBitmap();
                    // Null or recycled sticker bitmaps are skipped, because drawing a recycled
                    // bitmap throws.
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {

                        canvas.drawBitmap(stickerBitmap, data.posX, data.posY, sticker.paint);
                    }
                } else if (view instanceof TextStickerView) {
                    TextStickerView textSticker = (TextStickerView) view;
                    TextData data = textSticker.getTextData();

                    // A hidden text keeps the identity matrix and gets only the screen-to-output
                    // mapping.
                    if (!data.isHidden()) {
                        renderMatrix2.set(data.getMatrix());
                    }

                    renderMatrix2.postTranslate(-offsetX, -offsetY);
                    renderMatrix2.postScale(scale, scale);
                    canvas.setMatrix(renderMatrix2);

                    TextRenderer.drawText(canvas, data, screenWidth);
                }
            }

            canvas.restore();

            return bitmap;
        }

        public void cropBitmap(int left, int top, int right, int bottom) {

            final Bitmap bitmap = originalBitmap2;

            // Only right and bottom are clamped to the bitmap size. Left and top must already be
            // at least 0, or createBitmap throws.
            right = right > bitmapWidth ? (int) bitmapWidth : right;
            bottom = bottom > bitmapHeight ? (int) bitmapHeight : bottom;

            int croppedWidth = right - left;
            int croppedHeight = bottom - top;
            // An empty or inverted region leaves every bitmap and matrix unchanged.
            if (croppedWidth > 0 && croppedHeight > 0) {
                originalBitmap2 = Bitmap.createBitmap(bitmap, left, top, croppedWidth, croppedHeight);
                // The blurred bitmap now points to the cropped bitmap itself.
                blurredBitmap = originalBitmap2;
                getEraserHelper(FrameEditorActivity.this).setBitmap(originalBitmap2);

                // The stored offset is reapplied to the eraser helper only when it is non-zero.
                if (getStickerMenu(FrameEditorActivity.this).offsetX != 0 || getStickerMenu(FrameEditorActivity.this).offsetY != 0) {

                    getEraserHelper(FrameEditorActivity.this).applyOffset(getStickerMenu(FrameEditorActivity.this));
                }

                getEraserHelper(FrameEditorActivity.this).setRegion(getActiveRegion(FrameEditorActivity.this), getStickerMenu(FrameEditorActivity.this));

                FrameEditorActivity.this.blurEraserCanvas.bitmapPaint.setAlpha(getOpacity(FrameEditorActivity.this));

                // Bitmap.createBitmap may return the source itself when the region covers the
                // whole unchanged bitmap, so recycling it then would destroy the bitmap just
                // stored in originalBitmap2.
                if (bitmap != originalBitmap2) {
                    bitmap.recycle();
                }

                // The sizes must be updated before setBounds, buildGuides and setScaleMatrix,
                // because the guides are built from bitmapWidth and bitmapHeight.
                this.bitmapHeight = originalBitmap2.getHeight();
                this.bitmapWidth = originalBitmap2.getWidth();
                this.baseRect.set(0, 0, this.bitmapWidth, this.bitmapHeight);
                this.setBounds();
                this.buildGuides();
                this.setScaleMatrix(0);
            }
        }

        /** Recomputes the image, frame and end matrices for the current bitmaps and screen size. */
        public void initMatrices() {

            // Nothing is recomputed until a source bitmap is set.
            if (FrameEditorActivity.this.originalBitmap2 != null) {
                setBounds();
                dragStartY = 0;

                fitWidth = screenWidth;

                int dwidth = (originalBitmap != null) ? originalBitmap.getWidth() : originalBitmap2.getWidth();
                int dheight = (originalBitmap != null) ? originalBitmap.getHeight() : originalBitmap2.getHeight();

                int iwidth = originalBitmap2.getWidth();
                int iheight = originalBitmap2.getHeight();

                // The larger ratio makes the image cover the frame completely. For example, a
                // 1000x500 image in a 600x600 frame gives max(0.6, 1.2) = 1.2. With no frame
                // bitmap, both sizes come from originalBitmap2 and the scale is 1.
                float scale = Math.max(dwidth / (float) iwidth, dheight / (float) iheight);

                float progressMargin = getShadowProgress(FrameEditorActivity.this);

                // A zero margin falls back to the header height.
                if (progressMargin == 0) {
                    progressMargin = getResources().getDimension(neon.light.photo.editor.R.dimen.header_height);
                }

                // The height left for the image is the screen minus the bitmap padding, the
                // progress scale, the header height and the margin.
                availableHeight = screenHeight - getResources().getDimension(neon.light.photo.editor.R.dimen.frame_editor_padding_bitmap) - getProgressScale(FrameEditorActivity.this) - getResources().getDimension(neon.light.photo.editor.R.dimen.header_height) - progressMargin;

                final boolean shouldFitWidth = (foregroundBitmap == null)
                        ? fitsWidth(originalBitmap2)
                        : fitsWidth(foregroundBitmap);

                int scaleBitmapWidth = (foregroundBitmap == null) ? originalBitmap2.getWidth() : foregroundBitmap.getWidth();
                int scalaBitmapHeight = (foregroundBitmap == null) ? originalBitmap2.getHeight() : foregroundBitmap.getHeight();

                // Fitting by width spans the full screen width. Otherwise the bitmap fits
                // availableHeight and is centered horizontally.
                if (shouldFitWidth) {

                    baseScale = (fitWidth) / scaleBitmapWidth;
                    offsetX = (int) ((screenWidth - boundsWidth) / 2);
                } else {
                    baseScale = (availableHeight) / scalaBitmapHeight;
                    offsetX = screenWidth / 2f - (scaleBitmapWidth * baseScale) / 2f;
                }

                // The bitmap is centered vertically in the screen height plus the progress scale.
                // For example, with a 2000 screen, a progress scale of 0 and a 900-pixel scaled
                // height, offsetY is 550.
                offsetY = (screenHeight + getProgressScale(FrameEditorActivity.this)) / 2f - scalaBitmapHeight * baseScale / 2f;

                // Without a frame, imageMatrix places originalBitmap2 directly at its fitted size
                // and position.
                if (FrameEditorActivity.this.currentFrameIndex == -1) {

                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }

                    imageMatrix.reset();

                    if (fitsWidth(originalBitmap2)) {
                        fitScale = (fitWidth) / originalBitmap2.getWidth();
                        initialTranslateX = (int) ((screenWidth - boundsWidth) / 2);
                    } else {
                        fitScale = (availableHeight) / (float) originalBitmap2.getHeight();
                        initialTranslateX = screenWidth / 2f - (originalBitmap2.getWidth() * fitScale) / 2f;
                    }

                    initialTranslateY = (screenHeight + getProgressScale(FrameEditorActivity.this)) / 2f - (originalBitmap2.getHeight() * fitScale) / 2f;

                    imageMatrix.postScale(fitScale, fitScale);
                    imageMatrix.postTranslate(initialTranslateX, initialTranslateY);

                } else {

                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }
                    imageMatrix.reset();
                    imageMatrix.postScale(scale, scale);
                }

                // This centers the cover-scaled image on the frame. For example, a 1000x500 image
                // in a 600x600 frame has scale 1.2, so it becomes 1200 wide and baseOffsetX is
                // -(1200-600)/2 = -300.
                float baseOffsetX = -(iwidth * scale - dwidth) / 2f;
                float baseOffsetY = -(iheight * scale - dheight) / 2f;

                // frameMatrix and endMatrix both apply baseScale followed by the same offsets.
                FrameEditorActivity.this.frameMatrix = new Matrix();
                FrameEditorActivity.this.frameMatrix.reset();
                FrameEditorActivity.this.frameMatrix.postScale(baseScale, baseScale);
                FrameEditorActivity.this.frameMatrix.postTranslate(offsetX, offsetY);

                FrameEditorActivity.this.endMatrix = new Matrix();
                FrameEditorActivity.this.endMatrix.reset();
                FrameEditorActivity.this.endMatrix.postScale(baseScale, baseScale);

                // The order of operations matters here. The image is first scaled to cover the
                // frame (line 378), then scaled by baseScale, and only then translated. A
                // post-translate placed before this scale would be multiplied by it.
                if (FrameEditorActivity.this.currentFrameIndex != -1)
                    FrameEditorActivity.this.imageMatrix.postScale(baseScale, baseScale);

                FrameEditorActivity.this.endMatrix.postTranslate(offsetX, offsetY);

                if (FrameEditorActivity.this.currentFrameIndex != -1) {
                    FrameEditorActivity.this.imageMatrix.postTranslate(offsetX + baseOffsetX, offsetY + baseOffsetY);

                    // clipRect is the frame bitmap's bounds mapped through endMatrix to screen
                    // coordinates, and it is used for the touch hit test.
                    clipRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                    FrameEditorActivity.this.endMatrix.mapRect(clipRect);
                }

                // Stickers are remapped so that they follow the new image placement.
                FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.getPipMatrix());
            }
        }

        @Override
        public void onDraw(Canvas canvas) {

            drawContent(canvas);

        }

        @Override
        public boolean onTouchEvent(final MotionEvent ev) {

            // Both detectors see every event first, so scaling and scroll panning work in every
            // mode.
            this.scaleDetector.onTouchEvent(ev);
            this.gestureDetector.onTouchEvent(ev);

            // In pinch mode the event is consumed after recording the two-finger midpoint, and the
            // drag handling below is skipped.
            if (isPinchMode(FrameEditorActivity.this) && isTouchEnabled(FrameEditorActivity.this)) {

                if (ev.getPointerCount() == 2) {

                    this.pinchCenterX = (ev.getX(0) + ev.getX(1)) / 2.0f;
                    this.pinchCenterY = (ev.getY(0) + ev.getY(1)) / 2.0f;

                }

                return true;
            }

            multiTouchTracker.track(ev);

            final int action = ev.getAction();

            // Returning false here, including on ACTION_DOWN, tells the framework that this view
            // does not take the rest of the gesture. Without a frame, only the detectors and the
            // tracker above see the events.
            if (FrameEditorActivity.this.currentFrameIndex == -1) {

                return false;
            }

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {

                    final float x = ev.getX();
                    final float y = ev.getY();
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    this.activePointerId = ev.getPointerId(0);

                    // A drag moves the image only if it started inside clipRect, the frame's
                    // on-screen bounds.
                    if (x >= this.clipRect.left && x <= this.clipRect.right && y >= this.clipRect.top && y <= this.clipRect.bottom) {
                        this.disableTouch = false;
                    } else {
                        disableTouch = true;
                    }

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    this.activePointerId = -1;
                    this.isDrawing = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    dragDistance = 0;
                    isDrawing = false;
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == this.activePointerId) {
                        // When the active pointer lifts, tracking moves to the other of the first
                        // two pointers, and lastTouch is reset so the image does not jump.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        this.lastTouchX = ev.getX(newPointerIndex);
                        this.lastTouchY = ev.getY(newPointerIndex);
                        this.activePointerId = ev.getPointerId(newPointerIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    this.activePointerId = -1;
                    this.isDrawing = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (disableTouch)
                        return false;

                    final int pointerIndex = ev.findPointerIndex(this.activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);

                    // The delta since the last event pans the image, following the finger one to
                    // one.
                    FrameEditorActivity.this.imageMatrix.postTranslate(x - this.lastTouchX, y - this.lastTouchY);
                    this.updateBounds();
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    this.invalidate();

                    break;
                }
            }

            // This is not reached when a drag is ignored or when no frame is set, because those
            // paths return early.
            FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.getPipMatrix());
            this.postInvalidate();
            return true;
        }

        public void computeFitMatrix(final Matrix matrix, final float frameWidth, final float frameHeight) {

            final float fillScale;

            matrix.reset();
            // The larger ratio makes the frame fill the bounds, overflowing on one axis, centered
            // within them. For example, 1080x1800 bounds with a 1000x1000 frame give a scale of
            // 1.8 and translateX = offsetX - 360.
            fillScale = Math.max(boundsWidth / frameWidth, boundsHeight / frameHeight);

            float translateX = offsetX + (boundsWidth - (frameWidth * fillScale)) / 2;
            float translateY = offsetY + (boundsHeight - (frameHeight * fillScale)) / 2;

            matrix.postScale(fillScale, fillScale);
            matrix.postTranslate(translateX, translateY);
        }

        /** Builds the vertical and horizontal center guide lines, reaching past the bitmap by a fifth. */
        public final void buildGuides() {

            maskPath.reset();
            borderPath.reset();
            // Coordinates are in bitmap space. For a 1000x800 bitmap, the vertical line runs at
            // x=500 from y=-160 to y=960.
            maskPath.moveTo(this.bitmapWidth / 2f, -this.bitmapHeight / 5f);
            maskPath.lineTo(this.bitmapWidth / 2f, this.bitmapHeight * 6 / 5f);

            borderPath.moveTo(-this.bitmapWidth / 5f, this.bitmapHeight / 2f);
            borderPath.lineTo(this.bitmapWidth * 6 / 5f, this.bitmapHeight / 2f);
        }

        public void saveMatrix() {
            drawMatrix.set(FrameEditorActivity.this.imageMatrix);
        }

        public void setBounds() {
            boundsWidth = screenWidth;
            // The usable height excludes the header, and the guides are rebuilt each time the
            // bounds change.
            boundsHeight = screenHeight - headerHeight;

            this.buildGuides();
        }

        public void setBlurBitmap(int radius) {

            // A negative radius is treated as 0. The blur is regenerated only when the radius
            // changes, so repeated calls with the same radius cost nothing.
            radius = radius < 0 ? 0 : radius;

            if (this.blurRadius != radius) {
                i.b.a.a.b_2 opts = new i.b.a.a.b_2();
                opts.a = originalBitmap2.getWidth();
                opts.b = originalBitmap2.getHeight();
                opts.c = radius;
                blurredBitmap = i.b.a.a.a.a(appContext, originalBitmap2, opts);
                this.blurRadius = radius;

                postInvalidate();
            }
        }

        /**
         * This replaces the source bitmap and resets the eraser helper. The sizes are updated
         * before setScaleMatrix, which runs last.
         */
        public void setBlurEraserBitmap(Bitmap maxImage) {
            originalBitmap2 = maxImage;
            getEraserHelper(FrameEditorActivity.this).setBitmap(originalBitmap2);
            getEraserHelper(FrameEditorActivity.this).reset();
            bitmapHeight = originalBitmap2.getHeight();
            bitmapWidth = originalBitmap2.getWidth();
            this.setScaleMatrix(0);
        }

        /**
         * These are the same steps as in setBlurEraserBitmap.
         */
        public void setBrushesBitmap(Bitmap maxImage) {
            originalBitmap2 = maxImage;
            getEraserHelper(FrameEditorActivity.this).setBitmap(originalBitmap2);
            getEraserHelper(FrameEditorActivity.this).reset();
            bitmapHeight = originalBitmap2.getHeight();
            bitmapWidth = originalBitmap2.getWidth();
            this.setScaleMatrix(0);
        }

        /**
         * These are the same steps as in setBlurEraserBitmap.
         */
        public void setDispersionBitmap(Bitmap maxImage) {
            originalBitmap2 = maxImage;
            getEraserHelper(FrameEditorActivity.this).setBitmap(originalBitmap2);
            getEraserHelper(FrameEditorActivity.this).reset();
            bitmapHeight = originalBitmap2.getHeight();
            bitmapWidth = originalBitmap2.getWidth();
            this.setScaleMatrix(0);
        }
    }
}
