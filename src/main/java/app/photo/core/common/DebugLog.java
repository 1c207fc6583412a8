package app.photo.core.common;

import android.util.Log;

/** Debug messages of the editor, to the log. */
public class DebugLog {
    private static final String TAG = "EditorDebug";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
