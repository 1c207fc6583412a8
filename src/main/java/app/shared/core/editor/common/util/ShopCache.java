package app.shared.core.editor.common.util;

import app.shared.core.editor.shop.ShopData;

/** The shop catalogue last loaded; the sticker list fills it with the packs it has. */
public class ShopCache {
    public static ShopData shopData;
}
