/*
 * Hands out one lazily created FontProvider that holds the medium sans-serif typeface for
 * headings.
 */
package editor.common.core.ui.font;

import android.graphics.Typeface;

/** The typeface of the editor's headings, made once. */
public class FontProvider {
    private static FontProvider instance;

    public final Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    /**
     * Synchronized so that two threads making the first call at once still share a single
     * instance.
     */
    public static synchronized FontProvider getInstance() {
        if (instance == null) {
            instance = new FontProvider();
        }
        return instance;
    }
}
