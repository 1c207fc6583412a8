package photo.editor.core.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;

import editor.common.core.feature.edit.frame.FrameHelper;

/**
 * The overlay engine. It is configured by the activity and never shown: it draws the chosen
 * overlay over the photo at its opacity, and the full effect of the FrameHelper's parameters (see
 * drawEffect), and hands the result to its listener, which puts it on the canvas.
 */
public class EditorState extends Fragment {
    private static final String TAG = "EditorState";

    /** Receives each drawn result: a preview of a choice, or the state applied to a new photo. */
    public interface FilterListener {
        void onFilterPreview(Bitmap bitmap);

        void onFilterApplied(Bitmap bitmap);
    }

    private Activity activity;
    private FilterListener listener;
    private Bitmap bitmap;
    private Bitmap overlay;
    /**
     * 255 draws the overlay fully opaque, 0 hides it.
     */
    private int overlayAlpha = 255;
    private boolean fullMode;
    private int level;
    /**
     * -1 centres the effect on the photo itself rather than on a grid cell.
     */
    private int region = -1;
    private float offsetX;
    private float offsetY;

    /** The photo the overlay is drawn over. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** True stretches the overlay over the whole photo; false keeps its shape and covers it. */
    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
    }

    /** The activity whose assets the overlays are opened from (the engine is never attached). */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    /** Picks the overlay at the asset path source, or drops it when enabled is false. */
    public void setOverlay(boolean enabled, String source) {
        // Cleared first, so a disabled, missing or undecodable overlay leaves none rather than the
        // previous one.
        overlay = null;
        if (!enabled || activity == null || source == null) {
            return;
        }
        // The stream is closed by the try block. If decodeStream cannot decode the asset it gives
        // null, which also means no overlay.
        try (InputStream in = activity.getAssets().open(source)) {
            overlay = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "Overlay not found: " + source, e);
        }
    }

    /** The overlay's opacity, 0 to 255; the photo is drawn again at once. */
    public void setOverlayAlpha(int alpha) {
        overlayAlpha = alpha;
        // Redraws as a preview (onFilterPreview), not as an applied result.
        refresh();
    }

    /** Takes the effect's level from the parameters. */
    public void applyParams(FrameHelper params) {
        // Takes only the level; the offset comes through applyOffset.
        level = params.level;
    }

    /** Takes the effect's offset from the parameters. */
    public void applyOffset(FrameHelper params) {
        offsetX = params.offsetX;
        offsetY = params.offsetY;
    }

    /** Selects the effect's region (-1 the whole photo) with the parameters' level, and redraws. */
    public void setRegion(int region, FrameHelper params) {
        this.region = region;
        applyParams(params);
        apply();
    }

    /** Redraws after the photo changed, with the given region and parameters. */
    public void refresh(int region, FrameHelper params) {
        setRegion(region, params);
    }

    /** Draws the photo with the current overlay and hands it on as a preview. */
    public void refresh() {
        if (listener != null && bitmap != null) {
            listener.onFilterPreview(render());
        }
    }

    /**
     * Drops the overlay and the effect. The activity calls it when a tool's result becomes the
     * photo: that result was made from the drawn photo, so it already holds them.
     */
    public void reset() {
        overlay = null;
        level = 0;
        region = -1;
        offsetX = 0;
        offsetY = 0;
        // With no overlay and level 0, render hands the photo object itself to onFilterApplied.
        apply();
    }

    /** Never shown, so the back press only drops the overlay. */
    public void handleBack() {
        reset();
    }

    private void apply() {
        if (listener != null && bitmap != null) {
            listener.onFilterApplied(render());
        }
    }

    /** The photo itself when there is nothing to draw, else a copy with the overlay and effect. */
    private Bitmap render() {
        // Offset and region alone draw nothing, because drawEffect returns at level 0.
        if (overlay == null && level == 0) {
            return bitmap;
        }
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        if (overlay != null) {
            RectF photo = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Matrix matrix = new Matrix();
            if (fullMode) {
                // FILL stretches the overlay to the photo's exact size and ignores its aspect
                // ratio.
                matrix.setRectToRect(new RectF(0, 0, overlay.getWidth(), overlay.getHeight()), photo, Matrix.ScaleToFit.FILL);
            } else {
                // The larger scale makes the overlay cover the photo, and the translation centres
                // it. For example, a 1000x500 photo with a 500x500 overlay gives scale 2 and a
                // shift of -250 vertically, so the top and bottom are cut off.
                float scale = Math.max(photo.width() / overlay.getWidth(), photo.height() / overlay.getHeight());
                matrix.setScale(scale, scale);
                matrix.postTranslate((photo.width() - overlay.getWidth() * scale) / 2f,
                        (photo.height() - overlay.getHeight() * scale) / 2f);
            }
            // Bitmap filtering smooths the scaled overlay.
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(overlayAlpha);
            canvas.drawBitmap(overlay, matrix, paint);
        }
        drawEffect(canvas, bitmap.getWidth(), bitmap.getHeight(), level, region, offsetX, offsetY);
        return result;
    }

    /**
     * The full effect, shared with the effect panel: the photo's edges darkened towards a centre,
     * at level 0 to 100. The centre is the photo's, or that of region 0 to 8 of a 3x3 grid (row by
     * row), moved by the offset in pixels.
     */
    public static void drawEffect(Canvas canvas, int width, int height, int level, int region,
                                  float offsetX, float offsetY) {
        // Level 0 or below draws nothing.
        if (level <= 0) {
            return;
        }
        float centerX = width / 2f;
        float centerY = height / 2f;
        if (region >= 0) {
            // The column is region % 3 and the row is region / 3. For example, region 5 is column
            // 2, row 1, giving a centre at (2.5 w/3, 1.5 h/3).
            centerX = (region % 3 + 0.5f) * width / 3f;
            centerY = (region / 3 + 0.5f) * height / 3f;
        }
        centerX += offsetX;
        centerY += offsetY;
        // The radius reaches the farthest corner, so only that corner gets the full darkness;
        // nearer edges get less.
        float radius = (float) Math.hypot(Math.max(centerX, width - centerX), Math.max(centerY, height - centerY));
        // The level is turned into the alpha of black: 100 gives 0xFF000000, 50 gives alpha 127.
        // Levels above 100 are clamped to 255.
        int edge = Math.min(255, level * 255 / 100) << 24;
        Paint paint = new Paint();
        // RadialGradient rejects a radius of zero or less, hence the minimum of 1. The inner 40%
        // of the radius stays untouched.
        paint.setShader(new RadialGradient(centerX, centerY, Math.max(radius, 1f),
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, edge},
                new float[]{0f, 0.4f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
    }
}
