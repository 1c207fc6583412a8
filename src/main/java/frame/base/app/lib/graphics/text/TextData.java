package frame.base.app.lib.graphics.text;

import android.graphics.Matrix;

/** A text of the sticker layer: what it says, its colour and size, and its screen matrix. */
public class TextData {
    public String text;
    public int color;
    /** Text size in pixels. */
    public float textSize;
    private final Matrix matrix = new Matrix();

    public TextData(String text, int color, float textSize) {
        this.text = text;
        this.color = color;
        this.textSize = textSize;
    }

    /** True when there is nothing to draw. */
    public boolean isHidden() {
        return text == null || text.trim().isEmpty();
    }

    /** The text's screen matrix (from its frame, where the text starts at 0, 0). */
    public Matrix getMatrix() {
        return matrix;
    }
}
