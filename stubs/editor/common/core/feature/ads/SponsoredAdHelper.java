/*
 * Stand-in for the ad banner (ads are not rebuilt here): it shows a plain placeholder labelled
 * "Ad" of the banner height.
 */
package editor.common.core.feature.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class SponsoredAdHelper {
    public static void loadBanner(Activity activity, FrameLayout container, int slot) {
        TextView placeholder = new TextView(activity);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(Color.LTGRAY);
        container.addView(placeholder, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, AdSize.j.b(activity)));
    }
}
