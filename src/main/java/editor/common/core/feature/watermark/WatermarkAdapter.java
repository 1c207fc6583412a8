package editor.common.core.feature.watermark;

import android.content.Context;

import java.util.List;

import editor.common.core.feature.adapter.ItemListAdapter;
import photo.editor.core.ui.view.sticker.StickerItem;

/**
 * The watermark list (item_watermark): the shared list form, whose title, badge and item setters
 * this list uses.
 */
public class WatermarkAdapter extends ItemListAdapter {
    public WatermarkAdapter(List<StickerItem> items, Context context, int layoutRes) {
        super(items, context, layoutRes);
    }
}
