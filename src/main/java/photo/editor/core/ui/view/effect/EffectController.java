package photo.editor.core.ui.view.effect;

/** Declared by the editor as a field type only; nothing creates or calls it. */
public class EffectController {
}
