/*
 * Robolectric tests that drive the editor activity through synthetic touch events, button clicks
 * and seek bar releases, then check its image matrix, photo pixels, saved files, toasts and
 * started intents. The touch, drag and fingers helpers build multi-pointer MotionEvents, and each
 * event's time is taken from the shared time field, so events within a test stay in order. The
 * assertions expect a 300 by 200 photo, red on its left and blue on its right, fitted at a scale
 * of 2.4. MediaProvider records what the media scanner is handed, so the save test can check that
 * the written file was scanned.
 */
package com.evrabex.photo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import neon.light.photo.editor.R;
import photo.editor.core.ui.view.sticker.StickerItem;
import photo.editor.core.ui.view.sticker.StickerView;

/** The photo on the canvas, the layout page, the blend bars, crop, save and share. */
public class CanvasAndSaveTest extends EditorTestBase {
    /**
     * Action ACTION_POINTER_DOWN with pointer index 1 packed into the index bits, so the event
     * reports the second finger going down; SECOND_UP does the same for lifting it.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    /**
     * Advanced by 20 ms before each event. JUnit 4 builds a new instance for each test, so it
     * restarts at 0 in every test.
     */
    private long time;

    /** Stands in for the media provider that MediaScannerConnection hands the saved file to. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so it outlives the test instance and is cleared by the test that reads it. The
         * test polls it while the scan may be reported on another thread, and a copy-on-write list
         * takes the add without locking.
         */
        static final List<String> scanned = new CopyOnWriteArrayList<>();

        /**
         * Each call's arg is recorded; the save test expects the first one to end with the saved
         * file's name.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(arg);
            return new Bundle();
        }

        /**
         * Returning true marks the provider as loaded so it can be registered.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations do nothing, since only call is exercised by the scan.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Sends one touch event to the view; xy holds the x, y of each finger down. */
    private void touch(View view, int action, float... xy) {
        // Two values per finger; a trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal indices, so a finger keeps its id from one event to the next, which
            // id-based pointer tracking relies on.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The down time stays 0 while the event time grows, so every event of a gesture shares one
        // start.
        time += 20;
        // The arguments after coords are meta state 0, button state 0, x and y precision 1, device
        // 0, edge flags 0, source 0 and flags 0. The event is recycled after dispatch because it
        // is used only once.
        MotionEvent event = MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Five evenly spaced moves lie between down and up; from (100, 700) to (140, 750) each step
     * adds 8 in x and 10 in y.
     */
    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Puts two fingers down on either side of (x, y), radius apart, along the given angle in degrees. */
    private float[] fingers(float x, float y, float radius, double degrees) {
        // For example, fingers(360, 690, 180, 0) gives {180, 690, 540, 690}, two fingers 360 apart
        // on a horizontal line.
        float dx = (float) (radius * Math.cos(Math.toRadians(degrees)));
        float dy = (float) (radius * Math.sin(Math.toRadians(degrees)));
        return new float[]{x - dx, y - dy, x + dx, y + dy};
    }

    /**
     * A type 3 item holds its own 40 by 40 green bitmap. The newest sticker is taken to be the
     * container's last child.
     */
    private StickerView addSticker() {
        StickerItem item = new StickerItem();
        item.setType(3);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        item.setBitmap(bitmap);
        activity.onStickerAdded(item, 0);
        idle();
        return (StickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
    }

    /** The sticker's centre in the photo's pixels. */
    private float[] stickerOnPhoto(StickerView sticker) {
        // (20, 20) is the centre of the 40-pixel bitmap. It is mapped through the sticker's screen
        // matrix, then back through the inverse of the image matrix into photo pixels.
        float[] point = {20, 20};
        sticker.getStickerData().getMatrix().mapPoints(point);
        Matrix inverse = new Matrix();
        activity.imageMatrix.invert(inverse);
        inverse.mapPoints(point);
        return point;
    }

    private float matrixValue(int index) {
        float[] values = new float[9];
        activity.imageMatrix.getValues(values);
        return values[index];
    }

    /** The photo's on-screen turn, clockwise, in degrees. */
    private float turn() {
        // For a rotation by t at scale s, MSCALE_X is s cos t and MSKEW_Y is s sin t, so atan2
        // gives t whatever the zoom. Screen y grows downwards, so a positive angle is clockwise.
        return (float) Math.toDegrees(Math.atan2(matrixValue(Matrix.MSKEW_Y), matrixValue(Matrix.MSCALE_X)));
    }

    private static void assertColor(int expected, int pixel) {
        // Each colour channel may differ by 40, leaving room for filtering and JPEG loss; alpha is
        // not compared.
        assertEquals(Color.red(expected), Color.red(pixel), 40);
        assertEquals(Color.blue(expected), Color.blue(pixel), 40);
        assertEquals(Color.green(expected), Color.green(pixel), 40);
    }

    private Bitmap effectPanelPreview() {
        ImageView preview = activity.effectFragment.getView().findViewById(R.id.tool_panel_preview);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    private void saveWith(int action) {
        // idle runs whatever the save left queued before the test looks at its results.
        activity.trackSave(action);
        idle();
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size and MIME type are read; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    private void openForSave() throws IOException {
        // AsyncTasks run on the calling thread, so a save finishes within the click that starts
        // it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A drag and a pinch on the canvas move and zoom the photo, and a sticker stays on its spot of it. */
    @Test
    public void dragAndPinchMoveThePhotoWithItsSticker() throws IOException {
        open();
        StickerView sticker = addSticker();
        float[] spot = stickerOnPhoto(sticker);
        View canvas = activity.blurEraserCanvas;

        // The fitted photo starts at translation (0, 450); the drag adds its 40 and 50 one to one.
        drag(canvas, 100, 700, 140, 750);
        assertEquals(40, matrixValue(Matrix.MTRANS_X), 0.5f);
        assertEquals(450 + 50, matrixValue(Matrix.MTRANS_Y), 0.5f);

        // Both fingers lie 180 from (360, 690). The moves spread them by 20 a step to 300, a ratio
        // of about 1.67, so the scale must end above 1.2 times the fitted 2.4.
        touch(canvas, MotionEvent.ACTION_DOWN, fingers(360, 690, 180, 0));
        touch(canvas, SECOND_DOWN, fingers(360, 690, 180, 0));
        for (int i = 1; i <= 6; i++) {
            touch(canvas, MotionEvent.ACTION_MOVE, fingers(360, 690, 180 + 20 * i, 0));
        }
        touch(canvas, SECOND_UP, fingers(360, 690, 300, 0));
        // The first finger is last at 360 - 300 = 60 when the second lifts.
        touch(canvas, MotionEvent.ACTION_UP, 60, 690);
        assertTrue(matrixValue(Matrix.MSCALE_X) > 2.4f * 1.2f);

        // The sticker's centre must stay on the same photo pixel, within half a pixel, after both
        // the drag and the pinch.
        float[] after = stickerOnPhoto(sticker);
        assertEquals(spot[0], after[0], 0.5f);
        assertEquals(spot[1], after[1], 0.5f);
    }

    /** Two fingers turn the photo; at a right angle it holds, with the guides, until they pass 4 degrees. */
    @Test
    public void turnHoldsAtRightAnglesWithTheGuides() throws IOException {
        open();
        FrameEditorActivity.BlurEraserCanvas canvas = activity.blurEraserCanvas;
        touch(canvas, MotionEvent.ACTION_DOWN, fingers(360, 690, 200, 0));
        touch(canvas, SECOND_DOWN, fingers(360, 690, 200, 0));

        // A 3-degree turn is held at 0 with the guides shown.
        touch(canvas, MotionEvent.ACTION_MOVE, fingers(360, 690, 200, 3));
        assertEquals(0, turn(), 0.01f);
        assertTrue(canvas.showGuides);

        // At 20 degrees the photo follows the fingers and the guides hide.
        touch(canvas, MotionEvent.ACTION_MOVE, fingers(360, 690, 200, 20));
        assertEquals(20, turn(), 0.1f);
        assertFalse(canvas.showGuides);

        // Returning to 2 degrees, the photo follows to 2 rather than holding, yet the guides show.
        touch(canvas, MotionEvent.ACTION_MOVE, fingers(360, 690, 200, 2));
        assertEquals(2, turn(), 0.1f);
        assertTrue(canvas.showGuides);

        // The sweep ends at 93, within 4 degrees of 90, so the photo holds at exactly 90.
        for (int degrees : new int[]{60, 80, 88, 90, 93}) {
            touch(canvas, MotionEvent.ACTION_MOVE, fingers(360, 690, 200, degrees));
        }
        assertEquals(90, turn(), 0.01f);
        assertTrue(canvas.showGuides);

        // At 100 degrees, 10 past the right angle, the photo follows again and the guides hide.
        touch(canvas, MotionEvent.ACTION_MOVE, fingers(360, 690, 200, 100));
        assertEquals(100, turn(), 0.1f);
        assertFalse(canvas.showGuides);
    }

    /** With a frame: the photo is centred on the frame as drawn, and a one-finger drag on it moves the photo as far as the finger. */
    @Test
    public void framedPhotoCentredAndDraggedWithTheFinger() throws IOException {
        open();
        activity.applyFrameBitmaps(0, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // (150, 100) is the centre of the 300 by 200 photo and (50, 50) that of the 100 by 100
        // frame bitmap, each mapped through its own matrix onto the screen.
        float[] photoCentre = {150, 100};
        activity.imageMatrix.mapPoints(photoCentre);
        float[] frameCentre = {50, 50};
        activity.endMatrix.mapPoints(frameCentre);
        assertEquals(frameCentre[0], photoCentre[0], 0.5f);
        assertEquals(frameCentre[1], photoCentre[1], 0.5f);

        float x = matrixValue(Matrix.MTRANS_X);
        float y = matrixValue(Matrix.MTRANS_Y);
        // The drag starts on the frame's centre, so it begins on the photo as well.
        drag(activity.blurEraserCanvas, frameCentre[0], frameCentre[1], frameCentre[0] + 40, frameCentre[1] + 50);
        assertEquals(x + 40, matrixValue(Matrix.MTRANS_X), 0.5f);
        assertEquals(y + 50, matrixValue(Matrix.MTRANS_Y), 0.5f);
    }

    /** The layout page turns, flips and re-centres the photo; the hidden effect panel turns with it. */
    @Test
    public void layoutPageTurnsFlipsAndRecentres() throws IOException {
        open();
        click(R.id.button_pip_layout);
        // The layout button shows page 2 of the tool flipper.
        assertEquals(2, activity.toolFlipper.getDisplayedChild());

        click(R.id.button_straighten_flip_horizontal);
        // After the horizontal flip, blue lies where red was, in the photo and in the hidden
        // effect panel's preview alike.
        assertColor(Color.BLUE, activity.photoBitmap.getPixel(50, 100));
        assertColor(Color.BLUE, effectPanelPreview().getPixel(50, 100));

        click(R.id.button_straighten_rotate_right);
        Bitmap photo = activity.photoBitmap;
        // Turning right swaps the sides to 200 by 300; the blue half is now on top and the red
        // half below.
        assertEquals(200, photo.getWidth());
        assertEquals(300, photo.getHeight());
        assertColor(Color.BLUE, photo.getPixel(100, 50));
        assertColor(Color.RED, photo.getPixel(100, 250));
        Bitmap panel = effectPanelPreview();
        assertEquals(200, panel.getWidth());
        assertColor(Color.BLUE, panel.getPixel(100, 50));
        assertColor(Color.RED, panel.getPixel(100, 250));

        // The vertical flip brings red to the top.
        click(R.id.button_straighten_flip_vertical);
        assertColor(Color.RED, activity.photoBitmap.getPixel(100, 50));

        // Turning left restores 300 by 200 with red on the left and blue on the right.
        click(R.id.button_straighten_rotate_left);
        assertEquals(300, activity.photoBitmap.getWidth());
        assertColor(Color.RED, activity.photoBitmap.getPixel(50, 100));
        assertColor(Color.BLUE, activity.photoBitmap.getPixel(250, 100));

        // The matrix is moved and zoomed by hand; re-centring must rebuild exactly the fitted
        // matrix, compared value for value.
        Matrix fitted = new Matrix(activity.imageMatrix);
        activity.imageMatrix.postTranslate(30, 40);
        activity.imageMatrix.postScale(1.5f, 1.5f);
        click(R.id.nocrop_center);
        assertEquals(fitted, activity.imageMatrix);
    }

    /** applyLayoutEdit with an unknown mode leaves the photo, the canvas and its matrix as they were. */
    @Test
    public void unknownScaleModeChangesNothing() throws IOException {
        open();
        Bitmap photo = activity.photoBitmap;
        FrameEditorActivity.BlurEraserCanvas canvas = activity.blurEraserCanvas;
        activity.imageMatrix.postTranslate(30, 0);
        Matrix moved = new Matrix(activity.imageMatrix);
        // 6 is not a mode applyLayoutEdit handles; the same photo, canvas and matrix must remain.
        canvas.applyLayoutEdit(6);
        idle();
        assertSame(photo, activity.photoBitmap);
        assertSame(canvas, activity.blurEraserCanvas);
        assertEquals(moved, activity.imageMatrix);
    }

    /** Page 4's bars set the photo's foreground and background opacity when released; a new canvas keeps it. */
    @Test
    public void blendBarsSetOpacityOnRelease() throws IOException {
        open();
        click(R.id.button_pip_blender);
        assertEquals(4, activity.toolFlipper.getDisplayedChild());

        SeekBar foreground = activity.findViewById(R.id.skb_pip_foreground);
        // Setting the progress alone leaves the alpha at 255; only onStopTrackingTouch applies it,
        // and the progress becomes the alpha itself.
        foreground.setProgress(100);
        assertEquals(255, activity.blurEraserCanvas.bitmapPaint.getAlpha());
        activity.seekListener.onStopTrackingTouch(foreground);
        assertEquals(100, activity.blurEraserCanvas.bitmapPaint.getAlpha());

        // Drawing the canvas into a 720 by 1280 bitmap; x 180 on screen is photo x 75 at scale
        // 2.4, inside the red half, drawn at about alpha 100.
        Bitmap drawn = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        activity.blurEraserCanvas.draw(new Canvas(drawn));
        int pixel = drawn.getPixel(180, 690);
        assertEquals(100, Color.alpha(pixel), 3);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50);

        release(R.id.skb_pip_background, 60);
        assertEquals(60, activity.blurEraserCanvas.backgroundPaint.getAlpha());

        // Turning the photo must carry the foreground opacity along to the canvas that shows it.
        click(R.id.button_straighten_rotate_right);
        assertEquals(100, activity.blurEraserCanvas.bitmapPaint.getAlpha());
    }

    /** The crop panel's corner drag and Apply crop the photo; Cancel closes it and keeps the photo. */
    @Test
    public void cropPanelCropsOnApplyAndCancels() throws IOException {
        open();
        click(R.id.button_pip_crop);
        // The crop panel is page 8 and is found by its fragment tag; its crop frame is taken to be
        // the last child of the preview's parent.
        assertEquals(8, activity.toolFlipper.getDisplayedChild());
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        assertNotNull(panel);
        ViewGroup previewFrame = (ViewGroup) panel.getView().findViewById(R.id.tool_panel_preview).getParent();
        View cropFrame = previewFrame.getChildAt(previewFrame.getChildCount() - 1);

        Matrix toView = new Matrix();
        // Photo coordinates are mapped into the crop frame with a centred fit, so dragging the
        // corner from photo (300, 200) to (200, 100) leaves the region 0..200 by 0..100.
        toView.setRectToRect(new RectF(0, 0, 300, 200), new RectF(0, 0, cropFrame.getWidth(), cropFrame.getHeight()),
                Matrix.ScaleToFit.CENTER);
        float[] corners = {300, 200, 200, 100};
        toView.mapPoints(corners);
        drag(cropFrame, corners[0], corners[1], corners[2], corners[3]);
        panel.getView().findViewById(R.id.tool_panel_apply).performClick();
        idle();

        Bitmap photo = activity.photoBitmap;
        assertEquals(200, photo.getWidth());
        assertEquals(100, photo.getHeight());
        assertColor(Color.RED, photo.getPixel(100, 50));
        assertColor(Color.BLUE, photo.getPixel(180, 50));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));

        click(R.id.button_pip_crop);
        panel = activity.getSupportFragmentManager().findFragmentByTag("crop_fragment");
        // Cancel removes the panel, and the same photo instance stays.
        panel.getView().findViewById(R.id.tool_panel_cancel).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        assertSame(photo, activity.photoBitmap);
    }

    /** cropBitmap clamps right and bottom to the photo; an empty or inverted region changes nothing. */
    @Test
    public void cropClampsAndIgnoresEmptyRegions() throws IOException {
        open();
        // Right and bottom are clamped to 300 and 200, so the crop is 200 by 150.
        activity.blurEraserCanvas.cropBitmap(100, 50, 1000, 1000);
        Bitmap photo = activity.photoBitmap;
        assertEquals(200, photo.getWidth());
        assertEquals(150, photo.getHeight());
        assertColor(Color.RED, photo.getPixel(10, 10));
        assertColor(Color.BLUE, photo.getPixel(100, 10));

        // The first region has zero width and the second is inverted; neither replaces the photo.
        activity.blurEraserCanvas.cropBitmap(50, 50, 50, 100);
        activity.blurEraserCanvas.cropBitmap(150, 100, 100, 50);
        assertSame(photo, activity.photoBitmap);
    }

    /** Canvas rule: applyFrameBitmaps clamps a negative index to 0; with a null bitmap the index is -1 and nothing is replaced. */
    @Test
    public void frameBitmapsNeedBothBitmaps() throws IOException {
        open();
        Matrix fitted = new Matrix(activity.imageMatrix);
        Bitmap foreground = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap background = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // -3 is clamped to frame index 0, and both bitmaps are taken as given.
        activity.applyFrameBitmaps(-3, foreground, background);
        assertEquals(0, activity.currentFrameIndex);
        assertSame(foreground, activity.foregroundBitmap);
        assertSame(background, activity.frameBackgroundBitmap);

        // With a null background, the index becomes -1 while the earlier bitmaps, left unrecycled,
        // and the fitted matrix remain.
        activity.applyFrameBitmaps(2, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), null);
        assertEquals(-1, activity.currentFrameIndex);
        assertSame(foreground, activity.foregroundBitmap);
        assertSame(background, activity.frameBackgroundBitmap);
        assertFalse(foreground.isRecycled());
        assertEquals(fitted, activity.imageMatrix);
    }

    /** Save writes the photo as a JPEG under Pictures/Frames, scans it and opens the save-and-share screen. */
    @Test
    public void saveWritesJpegScansAndOpensShareScreen() throws IOException, InterruptedException {
        // The list is static, so earlier tests' entries are cleared first; the provider is
        // registered under the authority "media".
        MediaProvider.scanned.clear();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        openForSave();
        click(R.id.button_save_pip_image);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("KEY_CHOOSE");
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/Pictures/Frames/"));
        assertTrue(path.endsWith(".jpg"));
        BitmapFactory.Options options = bounds(path);
        assertEquals("image/jpeg", options.outMimeType);
        // 1280 by 853 is the 3:2 photo at a width of 1280, 853.3 cut down to 853; x 320 lies in
        // its red half and x 960 in its blue half.
        assertEquals(1280, options.outWidth);
        assertEquals(853, options.outHeight);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertColor(Color.RED, saved.getPixel(320, 426));
        assertColor(Color.BLUE, saved.getPixel(960, 426));

        // The scan arrives asynchronously, so the test polls up to 100 times at 20 ms, about two
        // seconds.
        for (int i = 0; i < 100 && MediaProvider.scanned.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The match includes the slash, so the whole file name is compared.
        assertTrue(MediaProvider.scanned.toString(), MediaProvider.scanned.get(0).endsWith(path.substring(path.lastIndexOf('/'))));
    }

    /** A file that cannot be written is not passed on as saved: the error toast, and no share screen. */
    @Test
    public void unwritableSaveOpensNoShareScreen() throws IOException {
        openForSave();
        // A plain file named Pictures blocks the Pictures/Frames folder from being created, so the
        // save cannot write.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.getParentFile().mkdirs();
        assertTrue(pictures.createNewFile());
        click(R.id.button_save_pip_image);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.save_image_error_message), ShadowToast.getTextOfLatestToast());
    }

    /** PNG when the foreground or background is under full opacity, keeping the transparency. */
    @Test
    public void saveIsPngUnderFullOpacity() throws IOException {
        open();
        // A background alpha of 200 is under full opacity, so the save is a PNG.
        release(R.id.skb_pip_background, 200);
        String path = activity.blurEraserCanvas.saveImage();
        assertTrue(path.endsWith(".png"));
        assertEquals("image/png", bounds(path).outMimeType);

        // With the background back at 255, a foreground of 100 still yields a PNG whose pixels
        // keep about alpha 100.
        release(R.id.skb_pip_background, 255);
        release(R.id.skb_pip_foreground, 100);
        path = activity.blurEraserCanvas.saveImage();
        assertTrue(path.endsWith(".png"));
        assertEquals(100, Color.alpha(BitmapFactory.decodeFile(path).getPixel(320, 426)), 3);
    }

    /** The Instagram share (action 5), its fallback to the share screen, and save-and-quit (action 4). */
    @Test
    public void instagramShareFallbackAndSaveAndQuit() throws IOException {
        openForSave();
        // Without intent resolution checks, the send intent aimed at the Instagram package starts
        // as if the app were present.
        saveWith(activity.shareToInstagramAction);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // With resolution checked, the Instagram intent has no target, so the save shows the
        // not-installed toast and opens the share screen instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        saveWith(activity.shareToInstagramAction);
        assertEquals(activity.getString(R.string.no_instagram_app_install), ShadowToast.getTextOfLatestToast());
        assertEquals(SaveAndShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Save-and-quit shows the folder in a toast and finishes the activity.
        saveWith(activity.saveAndFinishAction);
        assertEquals("Image saved to /Pictures/Frames/", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
