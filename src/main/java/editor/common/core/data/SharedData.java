package editor.common.core.data;

import java.util.ArrayList;
import java.util.List;

import photo.editor.core.ui.view.sticker.StickerItem;

/** Data the editor shares with the app's other screens. */
public class SharedData {
    /** The overlays the app ships under assets/overlay/; each item's source is its asset path. */
    public static List<StickerItem> overlayList = new ArrayList<>();
    /** The asset path of the frame an earlier screen chose; null when none was chosen. */
    public static String frameSource;

    static {
        overlayList.add(overlay("overlay/light_leak.png", "Light leak"));
        overlayList.add(overlay("overlay/vignette.png", "Vignette"));
    }

    /** An overlay item: its asset is also its thumbnail. */
    private static StickerItem overlay(String path, String title) {
        StickerItem item = new StickerItem(0, path);
        item.source = path;
        item.stickerTag = title;
        return item;
    }
}
