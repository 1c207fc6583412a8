package photo.editor.core.main.collage.decorate;

import android.graphics.Matrix;

/**
 * Keeps a sticker's place relative to the photo. recordPlacement records the sticker's matrix and
 * that matrix with the photo's matrix taken out (the base), so that the base followed by any
 * later photo matrix puts the sticker where it belongs on the moved photo.
 */
public class StickerTransformer {
    /** The sticker view's own matrix, read when a placement is recorded. */
    private final Matrix viewMatrix;
    private StickerMatrix savedMatrix;
    private StickerMatrix baseMatrix;

    public StickerTransformer(Matrix viewMatrix) {
        this.viewMatrix = viewMatrix;
    }

    /**
     * Records the sticker's current matrix against the photo's matrix: base = photo⁻¹ · sticker.
     * A photo matrix that cannot be inverted (scaled to nothing) records nothing.
     */
    public void recordPlacement(Matrix photoMatrix) {
        Matrix inverse = new Matrix();
        // On failure the earlier records stay as they were.
        if (!photoMatrix.invert(inverse)) {
            return;
        }
        // Copies, so later changes to the view's matrix do not alter what is recorded.
        savedMatrix = new StickerMatrix(viewMatrix);
        baseMatrix = new StickerMatrix(viewMatrix);
        // Example: a sticker moved 100 px right on a photo scaled by 2 gives a base that moves 100
        // and then halves. A later photo scale of 3 places the sticker scaled 1.5 and moved 150.
        baseMatrix.postConcat(inverse);
    }

    /** The sticker's matrix when its placement was last recorded, or null before that. */
    public StickerMatrix getSavedMatrix() {
        return savedMatrix;
    }

    /** The sticker's matrix relative to the photo; concatenated with the photo's matrix it gives the screen matrix. */
    public StickerMatrix getBaseMatrix() {
        return baseMatrix;
    }
}
