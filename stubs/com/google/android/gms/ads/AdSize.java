/*
 * Stand-in for the ad library's banner size (ads are not rebuilt here), under the name the editor
 * calls. Own code.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /** The standard banner: 50 dp high. */
    public static final AdSize j = new AdSize(50);

    private final int heightDp;

    /**
     * Takes only a height, unlike the library's AdSize, whose constructor takes a width and a
     * height.
     */
    public AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /** The banner height in pixels at the context's density. */
    public int b(Context context) {
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
