package frame.base.app.lib.graphics.sticker;

import android.graphics.Matrix;

/**
 * What the save needs to draw a sticker: its bitmap goes at (posX, posY) in the sticker's own
 * frame, through the sticker's screen matrix.
 */
public class StickerData {
    private final Matrix matrix;
    /** Where the drawn bitmap starts in the sticker's frame; negative when effects spread past the sticker's edges. */
    public final float posX;
    public final float posY;

    public StickerData(Matrix matrix, float posX, float posY) {
        this.matrix = matrix;
        this.posX = posX;
        this.posY = posY;
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
