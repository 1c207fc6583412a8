package app.shared.core.editor.shop;

import java.util.List;

import photo.editor.core.ui.view.sticker.StickerItem;

/** The sticker shop's catalogue: one item per pack, titled with the pack's name. */
public class ShopData {
    private final List<StickerItem> items;

    public ShopData(List<StickerItem> items) {
        this.items = items;
    }

    public List<StickerItem> getItems() {
        return items;
    }
}
