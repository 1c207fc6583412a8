package photo.editor.core.tools.image;

/** Declared by the editor as a field type only; nothing creates or calls it. */
public class BitmapLoader {
}
