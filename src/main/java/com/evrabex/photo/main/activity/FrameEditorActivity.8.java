package com.evrabex.photo.main.activity;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import photo.frame.core.editor.effect.Effect;
import photo.frame.core.editor.helper.BottomMenuHelper;
import photo.frame.core.editor.helper.PipHelper;
import photo.frame.core.editor.settings.EditorSettings;
import photo.frame.core.editor.widget.adjust.panel.AdjustPanel;
import photo.frame.core.editor.widget.sticker.StickerCallback;
import photo.frame.core.editor.widget.sticker.StickerData;
import photo.frame.core.editor.widget.sticker.StickerHandler;
import photo.frame.core.editor.widget.sticker.StickerPanel;
import photo.frame.core.editor.widget.sticker.StickerView;
import photo.frame.core.editor.widget.text.TextData;
import photo.frame.core.editor.widget.text.TextItemView;
import photo.frame.core.editor.widget.text.TextPanel;
import photo.frame.core.editor.widget.util.ImageUtils;
import photo.frame.core.ui.gesture.RotationGestureDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2 implements StickerCallback {
    public Animation fadeInAnimation;
    public StickerPanel stickerPanel;
    public Button[] tabButtons;
    public FrameLayout stickerContainer;
    public FrameLayout overlayContainer;
    public TextPanel textOverlayView;
    public float headerHeight;
    public ViewFlipper toolFlipper;
    public HorizontalScrollView toolScroll;
    public BottomMenuHelper bottomMenu;
    public PipHelper pipModeHelper;
    public StickerHandler stickerHandler;
    public boolean isBusy;
    public EditorSettings editorSettings;
    public AdjustPanel adjustPanel;
    public Bitmap previewBitmap;
    public String[] cutAssetNames;
    public Bitmap originalBitmap;
    public StickerView sticker;
    public Bitmap foregroundBitmap;
    public Bitmap originalBitmap2;
    public View selectedView;
    public Bitmap blurredBitmap;
    public int selectedIndex;
    public RelativeLayout pipLayout;
    public Matrix imageMatrix;
    public Matrix frameMatrix;
    public Matrix endMatrix;
    public BlurEraserCanvas blurEraserCanvas;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public int maxSize = 600;
    public int columnCount = 4;
    public int applyAction = 3;
    public d.m.a.c_2 hostActivity = this;
    public Context appContext = this;
    public int blurMode = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix inverseTransformMatrix = new Matrix();
    public int screenHeight = 0;
    public int screenWidth = 0;
    public int currentFrameIndex = -1;
    public int fragmentContainerId = neon.light.photo.editor.R.id.pip_text_view_fragment_container;
    public int selectedPosition = -1;
    public Effect activeEffect = null;
    public boolean isPreviewVisible = true;
    public Map<StickerView, Bitmap> stickerBitmapCache = new HashMap<>();

    public class BlurEraserCanvas extends View {
        public float availableHeight;
        public float angle;
        public float fitScale;
        public float offsetX;
        public float offsetY;
        public float frameHeight;
        public float frameWidth;
        public float baseScale;
        public int maxBitmapSize = 1280;
        public RectF bitmapRect = new RectF();
        public RectF destRect = new RectF();
        public int activePointerId = -1;
        public RectF clipRect = new RectF();
        public Paint bitmapPaint = new Paint(3);
        public Paint layerPaint = new Paint(3);
        public float[] mapPoints = new float[2];
        public RectF boundsRect = new RectF();
        public boolean enabled = true;
        public Paint drawPaint = new Paint(3);
        public float[] centerValues = new float[2];
        public PointF centerPoint = new PointF();
        public Path clipPath = new Path();
        public Path blurPath = new Path();
        public boolean isDrawing = false;
        public RectF baseRect = new RectF();
        public float dragDistance = 0.0F;
        public float bottomMargin = 4.0F;
        public Matrix drawMatrix = new Matrix();

        public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
            public PanGestureListener() {}

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
                // Scroll distances are previous minus current position, so they are negated to
                // move the image with the finger. Updating the bounds keeps the stickers following
                // the image.
                imageMatrix.postTranslate(-paramFloat1, -paramFloat2);
                BlurEraserCanvas.updateBoundsOf(BlurEraserCanvas.this);
                BlurEraserCanvas.this.invalidate();
                return true;
            }
        }

        // Rotates the image and shows the guides when it is close to a right angle
        public RotationGestureDetector.OnRotationListener rotationListener = new RotationGestureDetector.OnRotationListener() {
            @Override
            public void onRotation(RotationGestureDetector gesture) {
                float rotation = gesture.getAngle();
                float currentRotation = getRotationDegrees(imageMatrix);
                // At a right angle, a gesture change under bottomMargin (4 degrees) returns before
                // rotating and before updating dragDistance. The difference therefore builds up
                // across events, and the image only leaves the right angle once the fingers have
                // turned more than 4 degrees.
                if (currentRotation == 0 || currentRotation == 90 || currentRotation == 180 || currentRotation == -180 || currentRotation == -90) {
                    if (Math.abs(dragDistance - rotation) < bottomMargin) {
                        isDrawing = true;
                        return;
                    }
                }

                if (Math.abs(currentRotation - dragDistance + rotation) < bottomMargin) {
                    isDrawing = true;
                }
                if (Math.abs(90 - (currentRotation - dragDistance + rotation)) < bottomMargin) {
                    isDrawing = true;
                }
                if (Math.abs(180 - (currentRotation - dragDistance + rotation)) < bottomMargin) {
                    isDrawing = true;
                }
                if (Math.abs(-180 - (currentRotation - dragDistance + rotation)) < bottomMargin) {
                    isDrawing = true;
                }

                if (Math.abs(-90 - (currentRotation - dragDistance + rotation)) < bottomMargin) {
                    isDrawing = true;
                } else isDrawing = false;
                PointF center = getCenterOfImage();
                // dragDistance holds the gesture angle of the previous event, so only the change
                // since then is applied, pivoting on the image centre as it currently sits on
                // screen.
                imageMatrix.postRotate(dragDistance - rotation, center.x, center.y);
                dragDistance = rotation;

                invalidate();
            }
        };
        public Paint guidePaint = new Paint();
        public int lastX = 0;
        public int lastY = 0;
        public float pivotX = 0.0F;
        public float pinchCenterY = 0.0F;
        public Path maskPath = new Path();
        public Path borderPath = new Path();
        public float fitWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float bitmapWidth;
        public float bitmapHeight;
        public RotationGestureDetector multiTouchTracker;

        public BlurEraserCanvas(Context paramz) {
            super(paramz);

            // SRC_IN keeps the photo only where the layer already has pixels, so the photo drawn
            // after the mask is cut to the mask's shape.
            layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            fitWidth = screenWidth;
            invalidateImage();
            fitBitmap();
            scaleDetector = new ScaleGestureDetector(paramz, new ScaleListener(null));
            gestureDetector = new GestureDetector(paramz, new PanGestureListener());

            // The size is read from originalBitmap2, which must already be set before the view is
            // built. getCenterOfImage relies on these values.
            bitmapWidth = (float) originalBitmap2.getWidth();
            bitmapHeight = (float) originalBitmap2.getHeight();
            multiTouchTracker = new RotationGestureDetector(rotationListener);
            baseRect.set(0, 0, bitmapWidth, bitmapHeight);

            // The dash is 1/40 of the screen width, falling back to 5 while screenWidth is still
            // 0. For example, a width of 1080 gives a 27px dash and a 4.5px stroke.
            float dashLength = (float) screenWidth / 40.0F;
            if (dashLength <= 0.0F) dashLength = 5.0F;

            float strokeWidth = dashLength / 6.0F;
            if (strokeWidth <= 0.0F) strokeWidth = 5.0F;

            this.guidePaint.setStrokeWidth(strokeWidth);

            this.guidePaint.setPathEffect(new DashPathEffect(new float[] { dashLength, dashLength }, 0.0F));
            this.guidePaint.setStyle(Paint.Style.STROKE);
            buildGuides();
        }

        /**
         * These static accessors give outer code access to this view's fields and methods.
         */
        public static float pivotXOf(BlurEraserCanvas canvas) {
            return canvas.pivotX;
        }

        public static float pivotYOf(BlurEraserCanvas canvas) {
            return canvas.pinchCenterY;
        }

        public static void updateBoundsOf(BlurEraserCanvas canvas) {
            canvas.updateBounds();
        }

        public static String saveImageOf(BlurEraserCanvas canvas) {
            return canvas.saveImage();
        }

        public static float angleOf(BlurEraserCanvas canvas) {
            return canvas.angle;
        }

        /**
         * bitmapRect ends up as the photo's on-screen bounds, while destRect stays in bitmap
         * coordinates.
         */
        public final void updateBounds() {
            this.bitmapRect.set(0.0F, 0.0F, (float) originalBitmap2.getWidth(), (float) originalBitmap2.getHeight());

            imageMatrix.mapRect(this.bitmapRect);

            this.destRect.set(0.0F, 0.0F, (float) originalBitmap2.getWidth(), (float) originalBitmap2.getHeight());

            // Stickers are re-matched to the PIP matrix after every image move.
            FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.getPipMatrix());
        }

        public final void drawContent(Canvas paramCanvas) {
            Bitmap drawBitmap;
            // An index of -1 means no frame: the photo is drawn alone, without mask or frame
            // overlay.
            if (currentFrameIndex != -1) {
                // The photo is drawn into the frame mask, then the frame on top
                this.boundsRect.set(0.0F, 0.0F, (float) screenWidth, (float) screenHeight);

                Bitmap background = originalBitmap;
                if (background != null && !background.isRecycled()) {
                    // The separate layer makes SRC_IN test against the mask alone rather than
                    // anything drawn beneath it. Flag 31 saves all state, and restoreToCount
                    // composites the masked result back.
                    int layer = paramCanvas.saveLayer(this.boundsRect, null, 31);
                    paramCanvas.drawBitmap(originalBitmap, endMatrix, this.drawPaint);
                    if (originalBitmap2 != null && !originalBitmap2.isRecycled()) {
                        if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                            // Modes 0 and 2 (the default) show the blurred copy when one exists;
                            // otherwise the unblurred photo is drawn.
                            if (blurMode == 0 || blurMode == 2) {
                                drawBitmap = blurredBitmap;
                            } else {
                                drawBitmap = originalBitmap2;
                            }
                        } else {
                            drawBitmap = originalBitmap2;
                        }
                        paramCanvas.drawBitmap(drawBitmap, imageMatrix, layerPaint);
                    }
                    paramCanvas.restoreToCount(layer);
                }
                Bitmap foreground = foregroundBitmap;
                if (foreground != null && !foreground.isRecycled()) {
                    paramCanvas.drawBitmap(foregroundBitmap, frameMatrix, this.bitmapPaint);
                }
            } else {
                if (originalBitmap2 != null && !originalBitmap2.isRecycled()) {
                    if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
                        if (blurMode == 0 || blurMode == 2) {
                            drawBitmap = blurredBitmap;
                        } else {
                            drawBitmap = originalBitmap2;
                        }
                    } else {
                        drawBitmap = originalBitmap2;
                    }
                    paramCanvas.drawBitmap(drawBitmap, imageMatrix, this.bitmapPaint);
                }
            }
            // The guide paths are mapped through imageMatrix on each draw so they rotate and move
            // with the image.
            if (isDrawing) {
                maskPath.transform(imageMatrix, clipPath);
                borderPath.transform(imageMatrix, blurPath);
                paramCanvas.drawPath(clipPath, guidePaint);
                paramCanvas.drawPath(blurPath, guidePaint);
            }
        }

        public PointF getCenterOfImage() {
            if (this.centerPoint == null) {
                this.centerPoint = new PointF();
            }
            if (this.centerValues == null) {
                this.centerValues = new float[2];
            }
            // Reuses the centerValues and centerPoint fields so that gesture events allocate
            // nothing. The returned point is overwritten on the next call.
            float f = this.bitmapHeight / 2.0f;
            this.centerValues[0] = this.bitmapWidth / 2.0f;
            this.centerValues[1] = f;
            imageMatrix.mapPoints(this.centerValues);
            this.centerPoint.set(this.centerValues[0], this.centerValues[1]);
            return this.centerPoint;
        }

        /**
         * Returns the shared mapPoints array, which the next call overwrites, so callers must copy
         * the values they need to keep.
         */
        public float[] getCenterOfMask() {
            this.mapPoints[0] = ((float) originalBitmap.getWidth()) / 2.0f;
            this.mapPoints[1] = ((float) originalBitmap.getHeight()) / 2.0f;
            endMatrix.mapPoints(this.mapPoints);
            return this.mapPoints;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public float getRotationDegrees(Matrix paramMatrix) {
            float[] arrayOfFloat = new float[9];
            paramMatrix.getValues(arrayOfFloat);
            // Element 1 is the y-skew and element 0 the x-scale, so atan2 gives the matrix
            // rotation, and 57.2957... converts radians to degrees. Rounding to whole degrees lets
            // the right-angle checks below use exact equality. For example, values 0 and 1 give
            // 90.
            return Math.round(Math.atan2(arrayOfFloat[1], arrayOfFloat[0]) * 57.29577951308232D);
        }

        /**
         * True when the bitmap scaled to fitWidth is no taller than availableHeight. For example,
         * 2000x1000 at a fitWidth of 1080 scales by 0.54 to a height of 540.
         */
        public boolean fitsWidth(Bitmap bitmap) {
            float ratio = this.fitWidth / ((float) bitmap.getWidth());
            return this.availableHeight >= ((float) bitmap.getHeight()) * ratio;
        }

        /**
         * drawMatrix is the baseline that the image returns to.
         */
        public void resetMatrix() {
            imageMatrix.set(this.drawMatrix);
            updateBounds();
            invalidate();
        }

        /**
         * Applies the matrix to the whole photo with filtering, then rebuilds this view, because
         * the constructor reads the new bitmap's size.
         */
        public void applyCrop(Matrix matrix) {
            Bitmap bitmap = Bitmap.createBitmap(originalBitmap2, 0, 0, originalBitmap2.getWidth(), originalBitmap2.getHeight(), matrix,
                    true);
            FrameEditorActivity.updatePhotoBitmap(FrameEditorActivity.this, bitmap);

            if (FrameEditorActivity.getPipHelper(FrameEditorActivity.this) != null) {
                FrameEditorActivity.getPipHelper(FrameEditorActivity.this).setBitmap(originalBitmap2);
                // Edit params are reapplied only when the level or mode is non-zero.
                if (FrameEditorActivity.getEditParams(FrameEditorActivity.this).level != 0
                        || FrameEditorActivity.getEditParams(FrameEditorActivity.this).mode != 0) {
                    FrameEditorActivity.getPipHelper(FrameEditorActivity.this).applyParams(FrameEditorActivity.getEditParams(FrameEditorActivity.this));
                }
                FrameEditorActivity.getPipHelper(FrameEditorActivity.this)
                        .refresh(FrameEditorActivity.getActiveRegion(FrameEditorActivity.this),
                        FrameEditorActivity.getEditParams(FrameEditorActivity.this));
            }
            pipLayout.removeView(blurEraserCanvas);
            blurEraserCanvas = new BlurEraserCanvas(hostActivity);
            RelativeLayout.LayoutParams paramBlurEraser = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Rule 13 centres the view in its parent, and -1 means true. Index 0 keeps it beneath
            // the other children.
            paramBlurEraser.addRule(13, -1);
            // The new view takes over the current opacity, which also decides PNG or JPEG on save.
            blurEraserCanvas.bitmapPaint.setAlpha(FrameEditorActivity.getOpacity(FrameEditorActivity.this));
            pipLayout.addView(blurEraserCanvas, 0, paramBlurEraser);
            FrameEditorActivity.reloadPattern(FrameEditorActivity.this);
        }

        // Renders the photo, stickers, texts and watermark into a file and returns its path
        public final String saveImage() {
            int maxImageSize = ImageUtils.getMaxImageSize(appContext, maxBitmapSize);
            String fileName;

            float offsetXValue;
            float offsetYValue;
            float minScale;
            Canvas drawCanvas;
            Matrix transformMatrix;
            Bitmap compositeBitmap;

            if (currentFrameIndex == -1) {
                float width = originalBitmap2.getWidth();
                float height = originalBitmap2.getHeight();
                float scaleFactor;
                if (fitsWidth(originalBitmap2)) {
                    scaleFactor = fitWidth / ((float) originalBitmap2.getWidth());
                    offsetXValue = (float) ((int) ((((float) screenWidth) - frameWidth) / 2.0f));
                } else {
                    scaleFactor = availableHeight / ((float) originalBitmap2.getHeight());
                    offsetXValue = ((float) screenWidth) / 2.0f - (((float) originalBitmap2.getWidth()) * scaleFactor) / 2.0f;
                }
                offsetYValue = (((float) screenHeight) + FrameEditorActivity.getProgressScale(FrameEditorActivity.this)) / 2.0f
                        - (((float) originalBitmap2.getHeight()) * scaleFactor) / 2.0f;
                int scaledWidth = (int) (width * scaleFactor);
                int scaledHeight = (int) (height * scaleFactor);
                // Scales the larger on-screen side to maxImageSize. For example, 1080x720 on
                // screen with a limit of 1280 gives a scale of about 1.185 and a 1280x853 file.
                minScale = ((float) maxImageSize) / Math.max(scaledHeight, scaledWidth);
                int mw = (int) (scaledWidth * minScale);
                int mh = (int) (scaledHeight * minScale);
                // If a scaled side truncates to 0, the on-screen size is used instead.
                compositeBitmap = Bitmap.createBitmap(mw > 0 ? mw : scaledWidth, mh > 0 ? mh : scaledHeight, Bitmap.Config.ARGB_8888);
                drawCanvas = new Canvas(compositeBitmap);
                transformMatrix = new Matrix();
            } else {
                offsetXValue = offsetX;
                offsetYValue = offsetY;
                float foregroundWidth = foregroundBitmap.getWidth();
                float foregroundHeight = foregroundBitmap.getHeight();
                float scaleFactor;
                if (fitsWidth(foregroundBitmap)) {
                    scaleFactor = Math.min(frameWidth / foregroundWidth, frameHeight / foregroundHeight);
                } else {
                    scaleFactor = baseScale;
                }
                int scaledWidth = (int) (foregroundWidth * scaleFactor);
                int scaledHeight = (int) (foregroundHeight * scaleFactor);
                minScale = ((float) maxImageSize) / Math.max(scaledHeight, scaledWidth);
                int mw = (int) (scaledWidth * minScale);
                int mh = (int) (scaledHeight * minScale);
                compositeBitmap = Bitmap.createBitmap(mw > 0 ? mw : scaledWidth, mh > 0 ? mh : scaledHeight, Bitmap.Config.ARGB_8888);
                drawCanvas = new Canvas(compositeBitmap);
                transformMatrix = new Matrix();
            }
            transformMatrix.reset();
            // Translating before scaling moves the on-screen image area to the origin, then
            // enlarges it to the output size. Stickers, texts and the watermark go through the
            // same mapping so they line up with the photo.
            transformMatrix.postTranslate(-offsetXValue, -offsetYValue);
            transformMatrix.postScale(minScale, minScale);
            drawCanvas.setMatrix(transformMatrix);

            drawContent(drawCanvas);

            // Each child below replaces the canvas matrix. Restoring afterwards brings back
            // transformMatrix, which the watermark then uses with its screen coordinates.
            drawCanvas.save();

            for (int index = 0; index < stickerContainer.getChildCount(); index++) {
                Matrix childMatrix = new Matrix();
                View child = stickerContainer.getChildAt(index);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    StickerData stickerData = stickerView.getStickerData();
                    childMatrix.set(stickerData.getTransform());
                    childMatrix.postTranslate(-offsetXValue, -offsetYValue);
                    childMatrix.postScale(minScale, minScale);
                    drawCanvas.setMatrix(childMatrix);
                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        drawCanvas.drawBitmap(stickerBitmap, stickerData.left, stickerData.top, stickerView.paint);
                    }
                } else if (child instanceof TextItemView) {
                    TextData textData = ((TextItemView) child).getTextData();
                    // An empty text transform leaves the identity, so the text is placed at its
                    // raw screen position.
                    if (!textData.isTransformEmpty()) {
                        childMatrix.set(textData.getTransform());
                    }
                    childMatrix.postTranslate(-offsetXValue, -offsetYValue);
                    childMatrix.postScale(minScale, minScale);
                    drawCanvas.setMatrix(childMatrix);
                    TextPanel.drawText(drawCanvas, textData, screenWidth);
                }
            }

            drawCanvas.restore();
            if (FrameEditorActivity.getWatermarkView(FrameEditorActivity.this) != null
                    && !FrameEditorActivity.getWatermarkView(FrameEditorActivity.this).isWatermarkHidden()) {
                drawCanvas.drawText(FrameEditorActivity.getWatermarkView(FrameEditorActivity.this).getWaterMarkText(),
                        FrameEditorActivity.getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionX(),
                        FrameEditorActivity.getWatermarkView(FrameEditorActivity.this).getWaterMarkPositionY(),
                        FrameEditorActivity.getWatermarkView(FrameEditorActivity.this).getWaterMarkTextPaint());
            }

            boolean hasTransparency;
            // Any opacity below full needs PNG to keep the transparent pixels; otherwise JPEG at
            // quality 90 is written.
            if (blurEraserCanvas.bitmapPaint.getAlpha() < 255 || blurEraserCanvas.drawPaint.getAlpha() < 255) {
                hasTransparency = true;
            } else {
                hasTransparency = false;
            }

            // The resource string is joined directly between the storage root and the millisecond
            // timestamp, so it must carry its own path separators.
            fileName = Environment.getExternalStorageDirectory().toString() +
                    (FrameEditorActivity.this.getString(neon.light.photo.editor.R.string.directory)) + String.valueOf(System.currentTimeMillis()) +
                    (hasTransparency ? ".png" : ".jpg");

            new File(fileName).getParentFile().mkdirs();
            try {
                OutputStream outputStream = new FileOutputStream(fileName);
                if (hasTransparency) {
                    compositeBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } else {
                    compositeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException exception) {
                exception.printStackTrace();
            } catch (IOException exception2) {
                exception2.printStackTrace();
            }
            // The composite is recycled once written and must not be used after this.
            compositeBitmap.recycle();
            return fileName;
        }
    }
}
