package editor.common.core.feature.edit.frame;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers whether the footer's scroll hint has been shown. */
public class FooterPrefs {
    private static final String PREFS_NAME = "footer_prefs";
    private static final String KEY_HINT_SHOWN = "footer_hint_shown";

    /** True until the hint has been shown once; the first call records it as shown. */
    public static boolean shouldAnimate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_HINT_SHOWN, false)) {
            return false;
        }
        prefs.edit().putBoolean(KEY_HINT_SHOWN, true).apply();
        return true;
    }
}
