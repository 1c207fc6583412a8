package photo.editor.core.ui.view.sticker;

/** Implemented by the editor: the sticker list hands the chosen sticker on through it. */
public interface StickerCallback {
    /**
     * The item's type says where the sticker's bitmap comes from.
     */
    void onStickerAdded(StickerItem stickerData, int currentStickerColor);

    void onStickerRemoved(StickerItem stickerData, int currentStickerColor);
}
