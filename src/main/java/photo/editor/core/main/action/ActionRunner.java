package photo.editor.core.main.action;

import android.app.Activity;

/** Runs a user action; nothing stands in front of it here, so it goes ahead at once. */
public class ActionRunner {
    /**
     * Synchronous: the callback has finished by the time run returns.
     */
    public static void run(Activity activity, ActionCallback callback) {
        callback.onContinue();
    }
}
