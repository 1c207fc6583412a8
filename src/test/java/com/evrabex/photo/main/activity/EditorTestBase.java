package com.evrabex.photo.main.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.stream.IntStream;

/**
 * Opens the editor the way the start does, on a 300x200 photo made here: red on the left half,
 * blue on the right half.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class EditorTestBase {
    protected ActivityController<FrameEditorActivity> controller;
    protected FrameEditorActivity activity;

    /** Writes the photo and opens the editor on it with the given extra key, value pairs. */
    protected FrameEditorActivity open(Object... extras) throws IOException {
        Bitmap photo = solid(300, 200, Color.RED);
        // Columns 150 to 299 turn blue, so the left 150 columns stay red and the photo splits
        // exactly at its middle.
        for (int x = 150; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                photo.setPixel(x, y, Color.BLUE);
            }
        }
        // The name is fixed, so a second open in the same test rewrites the same file before the
        // next editor reads it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the red and blue come back exact; the quality argument has no
            // effect for PNG.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller = EditorHost.open(file.getAbsolutePath(), extras);
        activity = controller.get();
        return activity;
    }

    /** Taps the view with the given id, as a user would, and lets the main looper run. */
    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Moves the seek bar to progress and lets go: the activity acts on most bars at release. */
    protected void release(int seekBarId, int progress) {
        SeekBar bar = activity.findViewById(seekBarId);
        bar.setProgress(progress);
        // setProgress never calls onStopTrackingTouch, so the release goes straight to the
        // activity's listener; no idle follows, so posted work waits for the caller.
        activity.seekListener.onStopTrackingTouch(bar);
    }

    /** Taps the item at position in the list with the given id. */
    protected void tapItem(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition gives null for an item not laid out, and the click
        // would then throw; scrolling and idling first gets it bound.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    protected static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Whether any pixel of the bitmap is exactly that colour. */
    protected static boolean contains(Bitmap bitmap, int color) {
        // One int per pixel: 300x200 is 60,000.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Exact match, alpha included, so blended edge pixels do not count.
        return IntStream.of(pixels).anyMatch(p -> p == color);
    }

    protected static void idle() {
        // The paused main looper runs posted tasks only when asked; this runs those due now, not
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
