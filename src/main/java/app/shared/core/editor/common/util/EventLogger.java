package app.shared.core.editor.common.util;

import android.content.Context;
import android.util.Log;

/** Records the editor's usage events; there is no analytics service, so they go to the log. */
public class EventLogger {
    private static final String TAG = "EditorEvent";

    public static void logEvent(Context context, String name) {
        Log.i(TAG, name);
    }
}
