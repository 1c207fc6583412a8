package editor.common.core.config;

import android.content.res.Resources;

/** Sizes of the editor's panels. */
public class LayoutConfig {
    /** Height of the sticker list: a row of packs and a row of stickers. */
    private static final int STICKER_SHOP_HEIGHT_DP = 160;

    /** The sticker list's height in pixels, at the display's density. */
    public static int getStickerShopHeight() {
        return Math.round(STICKER_SHOP_HEIGHT_DP * Resources.getSystem().getDisplayMetrics().density);
    }
}
