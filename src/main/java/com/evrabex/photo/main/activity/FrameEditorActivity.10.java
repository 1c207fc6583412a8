package com.evrabex.photo.main.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import editor.base.core.ui.fragment.EffectFragment;
import editor.base.core.ui.sticker.graphics.source.StickerBitmapSource;
import editor.base.core.ui.sticker.transform.StickerTransformer;
import editor.base.core.ui.sticker.view.EraserView;
import editor.base.core.ui.sticker.view.StickerActionListener;

import java.io.File;

@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2 implements StickerActionListener {
    public Matrix imageMatrix;
    public Animation slideOutAnimation;
    public Animation backOutAnimation;
    public ImageView previewImage;
    public StickerBitmapSource colorSplashFilter;
    public float viewScale;
    public float bitmapScale;
    public EffectFragment effectFragment;
    public String[] assetPaths;
    public int selectedIndex;
    public int maxSize = 600;
    public int sampleSize = 4;
    public d.m.a.c_2 hostActivity = this;
    public Context appContext = this;
    public int blurMode = 2;
    public Matrix inverseMatrix = new Matrix();
    public int editMode = 0;

    public Bitmap originalBitmap;
    public Bitmap originalBitmap2;
    public android.graphics.Bitmap blurredBitmap;
    public BlurEraserCanvas blurEraserCanvas;
    public EraserView bitmapSticker;
    public boolean isLoading = false;
    public boolean eraserActive = false;

    public class BlurEraserCanvas extends View {
        public int maxBitmapSize = 1280;
        public RectF bitmapRect = new RectF();
        public RectF destRect = new RectF();
        /**
         * Flag 3 combines anti-aliasing (1) with bitmap filtering (2).
         */
        public Paint bitmapPaint = new Paint(3);
        public Paint layerPaint = new Paint(3);
        public RectF boundsRect = new RectF();
        public Paint drawPaint = new Paint(3);
        public ScaleGestureDetector scaleDetector;
        public float fitWidth;
        public PointF centerPoint = new PointF();
        public float offsetX;
        public float offsetY;
        public Path clipPath = new Path();
        public float bottomMargin = 4.0F;
        public int dragStartY = 0;
        public Path maskPath = new Path();
        public float currentScale;

        /**
         * Applies one edit by mode: 0 resets, 1 refits, 2 and 3 turn by a quarter, 4 and 5 mirror.
         * Any other value changes nothing but still refreshes the stickers and redraws.
         */
        public void setScaleMatrix(int mode) {
            getCenterOfImage();
            Matrix matrix = new Matrix();

            if (mode == 0) {
                if (getShopFragment(FrameEditorActivity.this) != null) {
                    // dragStartY holds the net rotation in degrees from modes 2 and 3, so turning
                    // by its negative undoes them all. After two mode 2 calls it is 180, and this
                    // turns by -180.
                    getShopFragment(FrameEditorActivity.this).rotate(-dragStartY);
                }
                fitBitmap();
                getBlendLayer(FrameEditorActivity.this).clear();
            } else if (mode == 1) {
                computeFitMatrix(imageMatrix, originalBitmap.getWidth(), originalBitmap.getHeight());
            } else if (mode == 3) {
                dragStartY -= 90;
                // The pivot is the center of originalBitmap2, so the image turns in place rather
                // than about its top-left corner.
                matrix.postRotate(-90.0F, (float) originalBitmap2.getWidth() / 2.0F, (float) originalBitmap2.getHeight() / 2.0F);
                applyCrop(matrix);
                if (getShopFragment(FrameEditorActivity.this) != null) {
                    // The fragment turns by the opposite sign to the bitmap matrix; mode 2 does
                    // the same with the signs swapped.
                    getShopFragment(FrameEditorActivity.this).rotate(90.0F);
                }
            } else if (mode == 2) {
                dragStartY += 90;
                matrix.postRotate(90.0F, (float) originalBitmap2.getWidth() / 2.0F, (float) originalBitmap2.getHeight() / 2.0F);
                applyCrop(matrix);
                if (getShopFragment(FrameEditorActivity.this) != null) {
                    getShopFragment(FrameEditorActivity.this).rotate(-90.0F);
                }
            } else if (mode == 4) {
                // A -1 X scale about the center mirrors left to right; mode 5 mirrors top to
                // bottom. Both call the same flip().
                matrix.postScale(-1.0F, 1.0F, (float) originalBitmap2.getWidth() / 2.0F, (float) originalBitmap2.getHeight() / 2.0F);
                applyCrop(matrix);
                if (getShopFragment(FrameEditorActivity.this) != null) {
                    getShopFragment(FrameEditorActivity.this).flip();
                }
            } else if (mode == 5) {
                matrix.postScale(1.0F, -1.0F, (float) originalBitmap2.getWidth() / 2.0F, (float) originalBitmap2.getHeight() / 2.0F);
                applyCrop(matrix);
                if (getShopFragment(FrameEditorActivity.this) != null) {
                    getShopFragment(FrameEditorActivity.this).flip();
                }
            }

            // Runs after every mode so stickers follow the new image transform.
            updateStickerMatrices(getPipMatrix());
            postInvalidate();
        }

        public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
            public PanGestureListener() {}

            @Override
            public boolean onDoubleTap(android.view.MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the previous position minus the current one, so they are
                // negated to make the image follow the finger.
                imageMatrix.postTranslate(-distanceX, -distanceY);
                BlurEraserCanvas.invokeUpdateBounds(BlurEraserCanvas.this);
                invalidate();
                return true;
            }
        }

        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {}

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // With both flags set, the raw factor is applied about the canvas pivot with no
                // clamping.
                if (isFlagJ(FrameEditorActivity.this) && isTouchEnabled(FrameEditorActivity.this)) {
                    outerActivity().imageMatrix.postScale(
                            scaleFactor,
                            scaleFactor,
                            BlurEraserCanvas.getPivotX(BlurEraserCanvas.this),
                            BlurEraserCanvas.getPivotY(BlurEraserCanvas.this)
                    );
                } else {
                    if (detector.isInProgress()) {
                        float[] pivot = getCenterOfMask();
                        // The clamp limits each event to between 0.1 and 5, so a factor of 6
                        // becomes 5. Factors compound over events, so the total zoom has no limit.
                        float clampedScale = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        outerActivity().imageMatrix.postScale(
                                clampedScale,
                                clampedScale,
                                pivot[0],
                                pivot[1]
                        );
                    } else {
                        float[] pivot = getCenterOfMask();
                        float clampedScale = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        outerActivity().imageMatrix.postScale(
                                clampedScale,
                                clampedScale,
                                pivot[0],
                                pivot[1]
                        );
                    }
                }

                BlurEraserCanvas.invokeUpdateBounds(BlurEraserCanvas.this);
                BlurEraserCanvas.this.invalidate();
                return true;
            }
        }

        // Accessor for the outer activity
        final FrameEditorActivity outerActivity() {
            return FrameEditorActivity.this;
        }
    }

    public class StickerHierarchyListener implements android.view.ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // The cast assumes every child added is a DecorateView; any other view throws
            // ClassCastException.
            DecorateView decorateView = (DecorateView) child;

            // Apply the current matrix when the user stops touching the sticker
            decorateView.setOnDecorateViewTouchUp(new DecorateView.DecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(StickerTransformer transformer) {
                    // The current matrix is applied only when the touch ends, not while the
                    // sticker is being dragged.
                    transformer.applyMatrix(getPipMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

        public String filePath;
        public String mimeType;
        public MediaScannerConnection scanner;

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Each connection scans one file, so it is closed once that scan is reported.
            this.scanner.disconnect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Scanning must wait for this callback because connect() returns before the service is
            // bound.
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        public MediaScanClient(Context ctx, File file, String type) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(ctx, this);
            // The connection opens at construction; the scan itself starts in
            // onMediaScannerConnected.
            this.scanner.connect();
        }
    }
}
