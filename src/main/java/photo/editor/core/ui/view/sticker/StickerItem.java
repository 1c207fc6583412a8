package photo.editor.core.ui.view.sticker;

import android.graphics.Bitmap;

/**
 * An item of the lists on the editor screen: a pattern, an overlay, a watermark, a cartoon filter
 * or a sticker. Type 0 is an asset (assetPath), 2 a file (filePath), 3 or any other a bitmap held
 * by the item.
 */
public class StickerItem {
    public int resId;
    public String assetPath;
    public String filePath;
    /** The item's name, shown as its title in the lists. */
    public String stickerTag;
    /** The asset path of an overlay. */
    public String source;
    /**
     * 0 is an asset, 2 a file, anything else a bitmap; the no-argument constructor leaves it 0.
     */
    private int type;
    private Bitmap bitmap;

    public StickerItem() {
    }

    public StickerItem(int resId) {
        this.resId = resId;
    }

    public StickerItem(int resId, String path) {
        this.resId = resId;
        this.assetPath = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The file path of a file item, else the asset path. */
    public String getPath() {
        // Any type but 2, including a bitmap item's 3, answers assetPath, which may then be null.
        return type == 2 ? filePath : assetPath;
    }

    public String getAssetPath() {
        return assetPath;
    }
}
