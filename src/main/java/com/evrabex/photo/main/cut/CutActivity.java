package com.evrabex.photo.main.cut;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;

import editor.common.core.feature.edit.util.BitmapUtils;
import neon.light.photo.editor.R;

/**
 * The cut screen: shows the picked image (extras path and orientationImage) and the finger draws
 * around the part to keep. Done writes that part, cropped to it and transparent outside the drawn
 * outline, to the app-private file temp.png and returns RESULT_OK; the editor adds it as a
 * sticker.
 */
public class CutActivity extends Activity {
    /** Long side of the image worked on. */
    private static final int IMAGE_SIZE = 1024;

    private CutView cutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        Bitmap image = BitmapUtils.decodeScaledBitmap(getIntent().getStringExtra("path"), IMAGE_SIZE);
        if (image == null) {
            Toast.makeText(this, R.string.save_image_lib_loading_error_message, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        cutView = findViewById(R.id.cut_view);
        cutView.setBitmap(BitmapUtils.rotateBitmap(image, getIntent().getIntExtra("orientationImage", 0)));
        findViewById(R.id.button_cut_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCut();
            }
        });
    }

    /** Writes the cut to temp.png and returns it; without an outline drawn, asks for one. */
    private void saveCut() {
        Bitmap cut = cutView.getCutBitmap();
        if (cut == null) {
            Toast.makeText(this, R.string.cut_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        try (OutputStream out = openFileOutput("temp.png", MODE_PRIVATE)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
            setResult(RESULT_OK);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Shows the image fitted in the view and the outline the finger draws over it. */
    public static class CutView extends View {
        private final Path outline = new Path();
        private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        /** Maps the bitmap into the view (centred, fitted). */
        private final Matrix imageMatrix = new Matrix();
        private Bitmap bitmap;

        public CutView(Context context, AttributeSet attrs) {
            super(context, attrs);
            outlinePaint.setColor(Color.WHITE);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            outline.reset();
            fitImage();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            fitImage();
        }

        private void fitImage() {
            if (bitmap == null) {
                return;
            }
            imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
            }
            canvas.drawPath(outline, outlinePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch starts a new outline.
                    outline.reset();
                    outline.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    outline.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    outline.close();
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        /**
         * The part of the image inside the outline, cropped to the outline's bounds, transparent
         * outside it; null when no outline encloses any of the image.
         */
        public Bitmap getCutBitmap() {
            Matrix viewToImage = new Matrix();
            imageMatrix.invert(viewToImage);
            Path imageOutline = new Path();
            outline.transform(viewToImage, imageOutline);
            RectF outlineBounds = new RectF();
            imageOutline.computeBounds(outlineBounds, true);
            Rect bounds = new Rect();
            outlineBounds.roundOut(bounds);
            if (bitmap == null || !bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                return null;
            }
            Bitmap cut = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cut);
            canvas.translate(-bounds.left, -bounds.top);
            // The filled outline is the mask; SRC_IN keeps the image only where it is.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawPath(imageOutline, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, paint);
            return cut;
        }
    }
}
