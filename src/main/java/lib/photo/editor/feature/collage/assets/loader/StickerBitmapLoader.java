package lib.photo.editor.feature.collage.assets.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decodes sticker images, scaled down so that the longer side is at most maxSize (-1: no limit). */
public final class StickerBitmapLoader {
    private StickerBitmapLoader() {
    }

    /** The asset at path, or null when it cannot be opened or decoded. */
    public static Bitmap loadFromAssets(Context context, String path, int maxSize) {
        try (InputStream stream = context.getAssets().open(path)) {
            return scaleDown(BitmapFactory.decodeStream(stream), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    /** The image file at path, or null when it cannot be opened or decoded. */
    public static Bitmap loadFromFile(String path, int maxSize) {
        try (InputStream stream = new FileInputStream(path)) {
            return scaleDown(BitmapFactory.decodeStream(stream), maxSize);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSize) {
        // A failed decode stays null, and a maxSize of 0 or below leaves the size as decoded.
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        // Example: 2000×1000 with maxSize 500 gives scale 0.25 and 500×250.
        float scale = (float) maxSize / longer;
        // Math.max keeps a very thin image at least one pixel across: 4000×3 at 500 would
        // otherwise round its height to 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
