package photo.editor.core.ads;

/** Declared by the editor as a field type only; nothing creates or calls it. */
public class AdHelper {
}
