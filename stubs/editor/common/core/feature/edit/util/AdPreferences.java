/*
 * Stand-in for the billing check in front of the ad banner (billing is not rebuilt here): it
 * always answers that the user has not paid to remove ads.
 */
package editor.common.core.feature.edit.util;

import android.content.Context;

public class AdPreferences {
    public static boolean isAdFree(Context context) {
        return false;
    }
}
