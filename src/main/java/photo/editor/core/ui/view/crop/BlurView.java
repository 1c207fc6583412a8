package photo.editor.core.ui.view.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import neon.light.photo.editor.R;

/**
 * The crop panel, in the tool panels' layout without the bar: a rectangle over the photo whose
 * corners the finger drags. Apply gives the rectangle in the bitmap's pixels.
 */
public class BlurView extends Fragment {

    /** How the crop panel ends: cancelled, or applied with the rectangle in bitmap pixels. */
    public interface BlurListener {
        void onCancel();

        void onApply(int left, int top, int right, int bottom);
    }

    private Bitmap bitmap;
    private BlurListener listener;
    private ImageView preview;
    private CropFrameView cropFrame;

    /** The photo to crop; the rectangle starts as the whole photo. Null clears the panel. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (preview != null) {
            preview.setImageBitmap(bitmap);
            cropFrame.setBitmapSize(bitmap);
        }
    }

    public void setListener(BlurListener listener) {
        this.listener = listener;
    }

    /** The back press while the panel shows: it cancels. */
    public void handleBack() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool_panel, container, false);
        view.findViewById(R.id.tool_panel_seek_bar).setVisibility(View.GONE);
        preview = view.findViewById(R.id.tool_panel_preview);
        cropFrame = new CropFrameView(inflater.getContext());
        ((ViewGroup) preview.getParent()).addView(cropFrame,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.tool_panel_cancel).setOnClickListener(v -> handleBack());
        view.findViewById(R.id.tool_panel_apply).setOnClickListener(v -> apply());
        setBitmap(bitmap);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        preview = null;
        cropFrame = null;
    }

    private void apply() {
        if (listener != null && bitmap != null) {
            RectF crop = cropFrame.crop;
            listener.onApply(Math.round(crop.left), Math.round(crop.top), Math.round(crop.right), Math.round(crop.bottom));
        }
    }

    /**
     * Draws the crop rectangle over the preview, which fits the photo as this view does, and moves
     * the corner the finger takes. The rectangle is kept in the bitmap's pixels.
     */
    static class CropFrameView extends View {
        /** The crop rectangle in bitmap pixels. */
        final RectF crop = new RectF();
        private final Matrix toView = new Matrix();
        private final RectF shown = new RectF();
        private final RectF image = new RectF();
        private final Path dim = new Path();
        private final Paint dimPaint = new Paint();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** How near a corner the finger must land, in screen pixels. */
        private final float touchRadius;
        private int bitmapWidth;
        private int bitmapHeight;
        /** The dragged corner: 0 top left, 1 top right, 2 bottom right, 3 bottom left; -1 none. */
        private int corner = -1;

        CropFrameView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            touchRadius = 32 * density;
            dimPaint.setColor(0x99000000);
            dim.setFillType(Path.FillType.EVEN_ODD);
            linePaint.setColor(Color.WHITE);
            linePaint.setStrokeWidth(2 * density);
        }

        void setBitmapSize(Bitmap bitmap) {
            bitmapWidth = bitmap == null ? 0 : bitmap.getWidth();
            bitmapHeight = bitmap == null ? 0 : bitmap.getHeight();
            crop.set(0, 0, bitmapWidth, bitmapHeight);
            invalidate();
        }

        /** The same fit as the preview's fitCenter, from bitmap pixels to this view. */
        private void updateMatrix() {
            toView.setRectToRect(new RectF(0, 0, bitmapWidth, bitmapHeight),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmapWidth == 0) {
                return;
            }
            updateMatrix();
            image.set(0, 0, bitmapWidth, bitmapHeight);
            toView.mapRect(image);
            toView.mapRect(shown, crop);
            dim.reset();
            dim.addRect(image, Path.Direction.CW);
            dim.addRect(shown, Path.Direction.CW);
            canvas.drawPath(dim, dimPaint);
            linePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(shown, linePaint);
            linePaint.setStyle(Paint.Style.FILL);
            float handle = touchRadius / 4;
            canvas.drawCircle(shown.left, shown.top, handle, linePaint);
            canvas.drawCircle(shown.right, shown.top, handle, linePaint);
            canvas.drawCircle(shown.right, shown.bottom, handle, linePaint);
            canvas.drawCircle(shown.left, shown.bottom, handle, linePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmapWidth == 0) {
                return false;
            }
            updateMatrix();
            toView.mapRect(shown, crop);
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    corner = nearestCorner(x, y);
                    return corner != -1;
                case MotionEvent.ACTION_MOVE:
                    if (corner != -1) {
                        moveCorner(x, y);
                    }
                    return true;
                default:
                    corner = -1;
                    return true;
            }
        }

        private int nearestCorner(float x, float y) {
            float[] corners = {shown.left, shown.top, shown.right, shown.top,
                    shown.right, shown.bottom, shown.left, shown.bottom};
            int nearest = -1;
            float best = touchRadius;
            for (int i = 0; i < 4; i++) {
                float distance = (float) Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]);
                if (distance <= best) {
                    best = distance;
                    nearest = i;
                }
            }
            return nearest;
        }

        /** Moves the dragged corner to the finger, inside the photo and not past a 20th of its size. */
        private void moveCorner(float x, float y) {
            Matrix toBitmap = new Matrix();
            toView.invert(toBitmap);
            float[] point = {x, y};
            toBitmap.mapPoints(point);
            float px = Math.max(0, Math.min(bitmapWidth, point[0]));
            float py = Math.max(0, Math.min(bitmapHeight, point[1]));
            float minimum = Math.max(bitmapWidth, bitmapHeight) / 20f;
            if (corner == 0 || corner == 3) {
                crop.left = Math.min(px, crop.right - minimum);
            } else {
                crop.right = Math.max(px, crop.left + minimum);
            }
            if (corner == 0 || corner == 1) {
                crop.top = Math.min(py, crop.bottom - minimum);
            } else {
                crop.bottom = Math.max(py, crop.top + minimum);
            }
            invalidate();
        }
    }
}
