/*
 * Int settings are read and written in one app-private SharedPreferences file, which preferences()
 * opens by name on each call.
 */
package lib.photo.editor.common;

import android.content.Context;
import android.content.SharedPreferences;

/** Small settings the editor remembers between uses (the eraser's size and hardness). */
public final class PrefsStore {
    private static final String PREFS_NAME = "editor_prefs";

    private PrefsStore() {
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void saveInt(Context context, String key, int value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so no
        // result comes back.
        preferences(context).edit().putInt(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
