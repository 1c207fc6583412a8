package photo.editor.core.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;

import photo.editor.core.ui.view.sticker.StickerView;

/**
 * The finger-painting panel of three modes, chosen by newInstance:
 * "blur" paints a blurred copy of the photo over it, "colorSplash" shows the photo in grey and
 * paints its colour back, and "eraser_sticker" erases the selected sticker's bitmap. The bar sets
 * the brush size.
 */
public class BlendFragment extends StickerStateFragment {
    /**
     * Mode names are compared ignoring case, and a panel made without arguments or without a mode
     * runs as blur.
     */
    public static final String MODE_BLUR = "blur";
    public static final String MODE_COLOR_SPLASH = "colorSplash";
    public static final String MODE_ERASER_STICKER = "eraser_sticker";
    private static final String ARG_MODE = "mode";

    /** The blend panel ends like the other bitmap panels. */
    public interface BlendListener extends StickerStateFragment.Listener {
    }

    /** The bitmap the strokes bring back; the photo itself when none is set. */
    private Bitmap originalBitmap;
    /** What the strokes reveal, made once per photo: the blurred copy, or the colour photo. */
    private Bitmap revealBitmap;
    private StickerView stickerView;

    /**
     * The mode goes into the arguments rather than a field, so a fragment recreated by the system
     * keeps it.
     */
    public static BlendFragment newInstance(String mode) {
        BlendFragment fragment = new BlendFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_MODE, mode);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setCallback(BlendListener listener) {
        setListener(listener);
    }

    /** The sticker whose bitmap the eraser mode works on. */
    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
        // In eraser mode the sticker's own bitmap becomes the bitmap to work on at once. The other
        // modes keep the sticker reference and leave their bitmap alone.
        if (isEraser() && stickerView != null) {
            setBitmap(stickerView.stickerBitmap);
        }
    }

    /**
     * The canvas offset of the photo. The panel fits its own preview and maps the finger through
     * it, so the offset is not needed here.
     */
    public void setOffset(float offsetX, float offsetY) {
    }

    /** The bitmap the strokes bring back (blurred in blur mode); null goes back to the photo. */
    public void setOriginalBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        // Dropped so the next computeResult rebuilds the reveal from the new bitmap.
        revealBitmap = null;
        updatePreview();
    }

    /**
     * The photo to paint on. The eraser mode always works on its sticker's bitmap, so there a
     * photo only restarts the sticker. Null clears the panel.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        // A null photo passes through unchanged, so the panel clears even in eraser mode.
        setBitmap(bitmap != null && isEraser() && stickerView != null ? stickerView.stickerBitmap : bitmap);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Cleared before super.setBitmap, because that call recomputes and rebuilds the reveal for
        // the new photo. Clearing after it would leave the stroke shader without a bitmap.
        revealBitmap = null;
        super.setBitmap(bitmap);
    }

    private String getMode() {
        return getArguments() == null ? MODE_BLUR : getArguments().getString(ARG_MODE, MODE_BLUR);
    }

    private boolean isEraser() {
        return MODE_ERASER_STICKER.equalsIgnoreCase(getMode());
    }

    @Override
    protected int getStartValue() {
        // A 40 screen-pixel brush diameter to start.
        return 40;
    }

    @Override
    protected boolean paintsOnPreview() {
        return true;
    }

    @Override
    protected void styleStroke(Paint paint) {
        if (isEraser()) {
            // CLEAR makes the stroked pixels of the result fully transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            // The shader samples the reveal at the same pixel coordinates the stroke has in the
            // result, since both are the photo's size. Strokes only arrive once a result exists,
            // and computeResult makes the reveal before that.
            paint.setShader(new BitmapShader(revealBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    /**
     * The start of the painting (the photo, or the photo in grey for colour splash) with the
     * strokes drawn in. The revealed bitmap is made at the photo's size, so the strokes line up.
     */
    @Override
    protected Bitmap computeResult(Bitmap source, int value) {
        String mode = getMode();
        Bitmap result;
        if (MODE_COLOR_SPLASH.equalsIgnoreCase(mode)) {
            // Grey start: the photo drawn through a matrix with saturation 0.
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            ColorMatrix grey = new ColorMatrix();
            grey.setSaturation(0f);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(grey));
            new Canvas(result).drawBitmap(source, 0, 0, paint);
        } else {
            // A mutable copy, so strokes can be drawn into it without touching the photo.
            result = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        // Built once per photo. The eraser has no reveal, since CLEAR draws no colour.
        if (revealBitmap == null && !isEraser()) {
            Bitmap original = originalBitmap != null ? originalBitmap : source;
            if (MODE_COLOR_SPLASH.equalsIgnoreCase(mode)) {
                revealBitmap = Bitmap.createScaledBitmap(original, source.getWidth(), source.getHeight(), true);
            } else {
                // Blur radius is the shorter side / 40, at least 1; for example, 1200x800 gives
                // 20.
                revealBitmap = blur(original, source.getWidth(), source.getHeight(),
                        Math.max(1, Math.min(source.getWidth(), source.getHeight()) / 40));
            }
        }
        // The result starts fresh from the photo on every recompute, so all kept strokes are drawn
        // again.
        drawStrokes(new Canvas(result));
        return result;
    }
}
