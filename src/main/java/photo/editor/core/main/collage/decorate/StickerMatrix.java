package photo.editor.core.main.collage.decorate;

import android.graphics.Matrix;

/** The matrix that places a sticker or a text on the screen. */
public class StickerMatrix extends Matrix {
    public StickerMatrix() {
    }

    /**
     * Copies source's values, so later changes to either leave the other as it is.
     */
    public StickerMatrix(Matrix source) {
        super(source);
    }
}
