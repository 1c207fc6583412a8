package photo.editor.core.main.collage.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Confirmation dialogs. */
public class DialogHelper {
    /**
     * Shows an AlertDialog with the title (none when null) and message. Its positive button, with
     * the given text, calls the listener; its negative button only closes it.
     */
    public static void show(Activity activity, String title, String message, String positiveText,
                            boolean cancelable, boolean cancelOnTouchOutside,
                            DialogInterface.OnClickListener listener) {
        // cancelable decides whether the back key closes the dialog. cancelOnTouchOutside, set
        // once the dialog is created, decides whether a tap outside does.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, listener)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }
}
