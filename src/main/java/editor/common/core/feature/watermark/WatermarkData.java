package editor.common.core.feature.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import neon.light.photo.editor.R;
import photo.editor.core.ui.view.sticker.StickerItem;

/** The watermarks of the watermark page. */
public class WatermarkData {
    private static final int THUMBNAIL_WIDTH = 192;
    private static final int THUMBNAIL_HEIGHT = 96;

    /**
     * One item: the text that the watermark layer (BlurMaskView) draws over the photo, shown as
     * a thumbnail of that text on a dark tile (a bitmap item, type 3).
     */
    public static List<StickerItem> load(Context context) {
        String text = context.getString(R.string.watermark_text);
        Bitmap thumbnail = Bitmap.createBitmap(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumbnail);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(THUMBNAIL_HEIGHT / 3f);
        // The text is narrowed to fit the tile with a small margin.
        float textWidth = paint.measureText(text);
        if (textWidth > THUMBNAIL_WIDTH * 0.9f) {
            paint.setTextSize(paint.getTextSize() * THUMBNAIL_WIDTH * 0.9f / textWidth);
        }
        float baseline = (THUMBNAIL_HEIGHT - paint.ascent() - paint.descent()) / 2f;
        canvas.drawText(text, THUMBNAIL_WIDTH / 2f, baseline, paint);

        StickerItem item = new StickerItem();
        item.stickerTag = text;
        item.setBitmap(thumbnail);
        item.setType(3);
        List<StickerItem> items = new ArrayList<>();
        items.add(item);
        return items;
    }
}
