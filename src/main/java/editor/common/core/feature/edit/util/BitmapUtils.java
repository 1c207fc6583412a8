package editor.common.core.feature.edit.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import neon.light.photo.editor.R;

/** Bitmap, file and widget helpers of the editor. */
public class BitmapUtils {
    /** Bytes per pixel of an ARGB_8888 bitmap. */
    private static final int BYTES_PER_PIXEL = 4;

    /** The bitmap turned clockwise by the given degrees; the bitmap itself for 0. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the image file with its long side at most maxSize (no limit when maxSize <= 0).
     * It is sampled down by powers of two while that stays at or above maxSize, then scaled to
     * it. Null when the file cannot be decoded.
     */
    public static Bitmap decodeScaledBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (maxSize > 0) {
            while (longSide / (sampleSize * 2) >= maxSize) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return scaleDown(BitmapFactory.decodeFile(path, options), maxSize);
    }

    /**
     * The bitmap scaled down so that its long side is at most size; itself when it already is
     * (or null, when the decode before failed).
     */
    public static Bitmap scaleDown(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (size <= 0 || longSide <= size) {
            return bitmap;
        }
        float scale = size / (float) longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The EXIF orientation of the image file in clockwise degrees; 0 for none or no path. */
    public static int readRotation(String path) throws IOException {
        if (path == null) {
            return 0;
        }
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The long side of the saved image: size, or less when a square ARGB bitmap of that side
     * would take more than an eighth of the heap the process may use.
     */
    public static int getScaledSize(Context context, int size) {
        long budget = Runtime.getRuntime().maxMemory() / 8;
        int maxSide = (int) Math.sqrt(budget / BYTES_PER_PIXEL);
        return Math.min(size, maxSide);
    }

    /** Gives the seek bar the editor's accent colour on its progress and thumb. */
    public static void styleSeekBar(Context context, SeekBar seekBar) {
        ColorStateList accent = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.accent));
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
    }

    /** The seek bar progress of a blur radius: the inverse of BlurUtils.toBlurRadius. */
    public static int toBlurProgress(int radius) {
        return Math.round(radius * 4f);
    }

    /**
     * A content Uri of the file through the app's FileProvider (declared in the manifest, paths in
     * res/xml/file_paths.xml), which a share can grant read access to. With fileScheme, a plain
     * file Uri instead.
     */
    public static Uri getFileUri(Context context, File file, boolean fileScheme) {
        if (fileScheme) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Called after the editor replaced its frame bitmaps and recycled the old ones: asks for a
     * collection, so their memory is given back before the next large bitmap is made.
     */
    public static void onBitmapsChanged(Context context) {
        System.gc();
    }
}
