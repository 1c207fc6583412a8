package editor.common.core.feature.cartoon;

import android.content.Context;

import java.util.List;

import editor.common.core.feature.adapter.ItemListAdapter;
import photo.editor.core.ui.view.sticker.StickerItem;

/**
 * The cartoon filter list (item_cartoon): the shared list form, whose title, badge and item
 * setters this list uses. Item i stands for CartoonFilters.createFilters().get(i).
 */
public class CartoonAdapter extends ItemListAdapter {
    public CartoonAdapter(List<StickerItem> items, Context context, int layoutRes) {
        super(items, context, layoutRes);
    }
}
