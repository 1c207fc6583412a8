package photo.editor.core.main.action;

/** What to do once ActionRunner lets an action go ahead. */
public interface ActionCallback {
    /**
     * Runs on the thread that called ActionRunner.run, before run returns.
     */
    void onContinue();
}
