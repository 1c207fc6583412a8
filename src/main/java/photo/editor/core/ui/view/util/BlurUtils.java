package photo.editor.core.ui.view.util;

/** Conversions for the blur bars. */
public final class BlurUtils {
    private BlurUtils() {
    }

    /** The blur radius of a bar progress: 0..100 gives 0..25. BitmapUtils.toBlurProgress is the inverse. */
    public static float toBlurRadius(int progress) {
        // Progress 50 gives 12.5; the result is not rounded.
        return progress / 4f;
    }
}
