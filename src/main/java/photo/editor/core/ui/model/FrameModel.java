package photo.editor.core.ui.model;

/** Declared by the editor as a field type only; nothing creates or calls it. */
public class FrameModel {
}
