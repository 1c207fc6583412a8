package photo.editor.core.ui.view.dispersion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import photo.editor.core.ui.fragment.StickerStateFragment;

/**
 * The dispersion panel: small squares of the photo's right half come loose and fly outwards to
 * the right, more of them and further with the bar.
 */
public class DispersionFragment extends StickerStateFragment {
    /** Fixed, so the same bar value always scatters the same squares. */
    private static final long SEED = 7L;

    /** The dispersion panel ends like the other bitmap panels. */
    public interface DispersionListener extends StickerStateFragment.Listener {
    }

    /**
     * The photo is cut into squares of a fortieth of its shorter side. A square of the right half
     * comes loose with a chance that grows from 0 in the middle to the bar's share at the right
     * edge; its place shows the photo blurred, and it lands up to a quarter of the width further
     * right and a little up or down.
     */
    @Override
    protected Bitmap computeResult(Bitmap source, int value) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cell = Math.max(4, Math.min(width, height) / 40);
        float strength = value / 100f;
        Bitmap background = blur(source, width, height, cell * 2);

        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Random random = new Random(SEED);
        List<Rect> loose = new ArrayList<>();
        List<Rect> landed = new ArrayList<>();
        for (int y = 0; y < height; y += cell) {
            for (int x = width / 2; x < width; x += cell) {
                float reach = (x - width / 2f) / (width / 2f);
                if (random.nextFloat() < strength * reach) {
                    Rect square = new Rect(x, y, Math.min(x + cell, width), Math.min(y + cell, height));
                    Rect moved = new Rect(square);
                    moved.offset(Math.round(random.nextFloat() * strength * width / 4f),
                            Math.round((random.nextFloat() - 0.5f) * strength * height / 8f));
                    loose.add(square);
                    landed.add(moved);
                }
            }
        }
        // All holes first, then all squares, so no hole covers a square that landed on it.
        for (Rect square : loose) {
            canvas.drawBitmap(background, square, square, null);
        }
        for (int i = 0; i < loose.size(); i++) {
            canvas.drawBitmap(source, loose.get(i), landed.get(i), null);
        }
        return result;
    }
}
