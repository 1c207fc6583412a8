package editor.common.core.shape;

import android.content.Context;

/** Declared by the editor, which only creates it; it has no behaviour of its own. */
public class ShapeEditor {
    public ShapeEditor(Context context) {
    }
}
