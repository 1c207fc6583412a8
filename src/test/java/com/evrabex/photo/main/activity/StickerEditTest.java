/*
 * Exercises the editor's sticker tools through the real activity, using the base class's open,
 * click, release and tapItem, plus helpers that add stickers, dispatch touches and read pixels.
 * Every test starts with open(), which sets the shared activity field that all helpers read.
 * addSticker hands a bitmap item straight to onStickerAdded and returns activity.selectedSticker,
 * and corners and drawnPixel map points in a sticker's bitmap frame to screen or layer coordinates
 * through the sticker's matrix. gesture stamps its events with the clock field, so gestures on the
 * same test share one running timeline that a test can wind back to bring two taps closer
 * together.
 */
package com.evrabex.photo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.cut.CutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import editor.common.core.feature.adapter.ItemListAdapter;
import neon.light.photo.editor.R;
import photo.editor.core.ui.view.sticker.StickerItem;
import photo.editor.core.ui.view.sticker.StickerView;

/** Stickers: adding them and editing them. */
public class StickerEditTest extends EditorTestBase {
    /**
     * Event time in milliseconds for gesture. Each gesture adds 500 before its down event, then 10
     * per move and 10 for the up, so back-to-back gestures normally start at least 500 ms apart.
     */
    private long clock = 1000;

    /** A tap on a sticker of the sticker page's list adds it, selected, and a second one takes the selection. */
    @Test
    public void addStickerFromList() throws IOException {
        // Opens the sticker page first; the flipper is expected to show child 3 for it.
        open();
        click(R.id.button_pip_sticker);
        assertEquals(3, activity.toolFlipper.getDisplayedChild());
        tapItem(R.id.sticker_list, 1);
        StickerView first = sticker(0);
        // The asset is decoded here only to compare against, so a matching width and centre pixel
        // show that the sticker holds that asset at its own size.
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("stickers/basic/square.png"));
        assertEquals(asset.getWidth(), first.stickerBitmap.getWidth());
        assertEquals(asset.getPixel(asset.getWidth() / 2, asset.getHeight() / 2), centerPixel(first));
        assertTrue(first.isViewSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_option).getVisibility());

        // Switching to pack position 1 changes which items sticker_list shows, so item 0 is now
        // the diamond of the second pack.
        tapItem(R.id.sticker_pack_list, 1);
        tapItem(R.id.sticker_list, 0);
        assertEquals(2, activity.stickerContainer.getChildCount());
        Bitmap diamond = BitmapFactory.decodeStream(activity.getAssets().open("stickers/bright/diamond.png"));
        assertEquals(diamond.getPixel(diamond.getWidth() / 2, diamond.getHeight() / 2), centerPixel(sticker(1)));
        assertTrue(sticker(1).isViewSelected());
        assertFalse(first.isViewSelected());
    }

    /** onStickerAdded: type 0 from assets, 2 from a file, any other from the item's bitmap; a missing one, first or later, gives the error toast. */
    @Test
    public void stickerTypes() throws IOException {
        open();
        // A path with no asset behind it is expected to cache nothing and add no view; the child
        // count of 3 checked later depends on this.
        activity.onStickerAdded(new StickerItem(0, "stickers/none.png"), 0);
        assertTrue(activity.stickerBitmapCache.isEmpty());
        StickerItem asset = new StickerItem(0, "stickers/basic/circle.png");
        activity.onStickerAdded(asset, 0);
        File file = new File(activity.getCacheDir(), "s.png");
        // A 30x20 yellow PNG on disk backs the type 2 item; its centre pixel is checked on
        // sticker(1).
        writePng(solid(30, 20, Color.YELLOW), file);
        StickerItem fromFile = new StickerItem();
        fromFile.setType(2);
        fromFile.filePath = file.getPath();
        activity.onStickerAdded(fromFile, 0);
        activity.onStickerAdded(bitmapItem(solid(12, 14, Color.MAGENTA)), 0);
        // Lets work posted to the main looper by the adds run before the children are counted.
        idle();
        assertEquals(3, activity.stickerContainer.getChildCount());
        assertEquals(96, sticker(0).stickerBitmap.getWidth());
        assertEquals(Color.YELLOW, centerPixel(sticker(1)));
        assertEquals(Color.MAGENTA, centerPixel(sticker(2)));
        // Only the last added sticker is expected to stay selected; each add takes the selection
        // from the one before.
        assertTrue(sticker(2).isViewSelected());
        assertFalse(sticker(0).isViewSelected() || sticker(1).isViewSelected());

        String error = activity.getString(R.string.sticker_loading_error_message);
        // Three failing inputs: an asset that does not exist, a type 2 item whose file was never
        // written, and a type 3 item whose bitmap was never set.
        StickerItem[] missing = {new StickerItem(0, "stickers/none.png"), new StickerItem(), new StickerItem()};
        missing[1].setType(2);
        missing[1].filePath = new File(activity.getCacheDir(), "none.png").getPath();
        missing[2].setType(3);
        for (StickerItem item : missing) {
            // Cleared before each call so the toast read below can only come from that call.
            ShadowToast.reset();
            activity.onStickerAdded(item, 0);
            assertEquals(error, ShadowToast.getTextOfLatestToast());
        }
        // Still 3: none of the failing items added a view.
        assertEquals(3, activity.stickerContainer.getChildCount());
    }

    /** A tap selects a sticker, a drag moves it, its zoom icon scales and turns it, a double tap copies it, its delete icon removes it. */
    @Test
    public void stickerGestures() throws IOException {
        open();
        // The small sticker is added last and so starts selected; tapping a point 100 px right and
        // 20 px down from the big one's top-left corner is expected to move the selection to the
        // big one.
        StickerView big = addSticker(200, Color.GREEN);
        StickerView small = addSticker(60, Color.BLUE);
        ViewGroup layer = activity.stickerContainer;
        float[] start = corners(big);
        gesture(layer, start[0] + 100, start[1] + 20);
        assertTrue(big.isViewSelected());
        assertFalse(small.isViewSelected());
        assertSame(big, activity.stickerView);

        // Down at the same point, then up 40 px right and 130 px down, so the top-left corner is
        // expected to shift by exactly (40, 130).
        gesture(layer, start[0] + 100, start[1] + 20, start[0] + 140, start[1] + 150);
        float[] moved = corners(big);
        assertEquals(start[0] + 40, moved[0], 0.5f);
        assertEquals(start[1] + 130, moved[1], 0.5f);

        // Midpoint of the top-left (indices 0, 1) and bottom-right (indices 4, 5) corners, which
        // stays fixed while the zoom icon scales and turns the sticker.
        float cx = (moved[0] + moved[4]) / 2;
        float cy = (moved[1] + moved[5]) / 2;
        // The bottom-right corner of the unturned sticker sits on the 45° diagonal from the
        // centre, 141.4 px out for a 200 px bitmap at scale 1; dragging it to an offset of (-200,
        // 200) puts it at 135° and 282.8 px, so the expected matrix is a 90° turn at scale 2:
        // MSCALE_X = 2 cos 90° = 0, MSKEW_Y = 2 sin 90° = 2.
        gesture(layer, moved[4], moved[5], cx - 200, cy + 200);
        float[] values = new float[9];
        big.getStickerData().getMatrix().getValues(values);
        assertEquals(0f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, values[Matrix.MSKEW_Y], 0.01f);

        gesture(layer, cx, cy);
        // Winding the clock back makes the second tap start 100 ms after the first one ends (the
        // first tap's up at t, the next down at t - 400 + 500) instead of 500 ms, so the pair
        // counts as a double tap.
        clock -= 400;
        gesture(layer, cx, cy);
        assertEquals(3, layer.getChildCount());
        StickerView copy = sticker(2);
        assertTrue(copy.isViewSelected());
        assertFalse(big.isViewSelected());
        // The copy is expected to be placed 100 px to the right of the original's top-left corner.
        assertEquals(corners(big)[0] + 100, corners(copy)[0], 0.01f);

        float[] copyCorners = corners(copy);
        // A tap on the copy's top-left corner, where the test expects its delete icon, removes it
        // and ends editing.
        gesture(layer, copyCorners[0], copyCorners[1]);
        assertEquals(2, layer.getChildCount());
        assertFalse(activity.stickerEditing);
    }

    /** The opacity and blur panels change how the selected sticker is drawn, and Done closes them. */
    @Test
    public void opacityAndBlurPanels() throws IOException {
        open();
        StickerView sticker = addSticker(100, Color.GREEN);
        click(R.id.btn_sticker_transparent);
        SeekBar opacity = activity.findViewById(R.id.seekbar_sticker_opacity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_transparent).getVisibility());
        assertEquals(255, opacity.getProgress());
        // Opacity is set with setProgress alone, without release, so this bar is expected to act
        // on each change rather than at release.
        opacity.setProgress(100);
        // Point (50, 50) is the centre of the 100 px bitmap; its drawn alpha should follow the
        // bar's 100 out of 255, within 2.
        assertEquals(100, Color.alpha(drawnPixel(sticker, 50, 50)), 2);
        click(R.id.btn_transparent_sticker_done);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sticker_edit_transparent).getVisibility());
        assertEquals(View.VISIBLE, activity.stickerEditOptions.getVisibility());

        // Point (50, -6) is 6 px above the bitmap's top edge, so nothing is drawn there until the
        // blur spreads colour past the edge.
        assertEquals(0, Color.alpha(drawnPixel(sticker, 50, -6)));
        click(R.id.btn_sticker_blur);
        ((SeekBar) activity.findViewById(R.id.seekbar_sticker_blur)).setProgress(40);
        assertTrue(Color.alpha(drawnPixel(sticker, 50, -6)) > 0);
        click(R.id.btn_blur_sticker_done);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sticker_edit_blur).getVisibility());
    }

    /** Motion blur smears along its angle and focal zoom grows along its axis, each on the bar's release. */
    @Test
    public void motionBlurAndFocalZoom() throws IOException {
        open();
        StickerView sticker = addSticker(100, Color.GREEN);
        click(R.id.btn_sticker_motion_blur);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_motion_blur).getVisibility());
        // Motion blur acts at release, hence release rather than setProgress. At this angle the
        // smear is expected to run sideways: 6 px right of the 100 px bitmap gets colour, 6 px
        // above stays empty.
        release(R.id.seekbar_sticker_motion_blur_distance, 100);
        assertTrue(Color.alpha(drawnPixel(sticker, 106, 50)) > 0);
        assertEquals(0, Color.alpha(drawnPixel(sticker, 50, -6)));
        // Angle progress 50 is expected to turn the smear from sideways to vertical, so the two
        // checked points swap.
        release(R.id.seekbar_sticker_motion_blur_angle, 50);
        assertEquals(0, Color.alpha(drawnPixel(sticker, 106, 50)));
        assertTrue(Color.alpha(drawnPixel(sticker, 50, -6)) > 0);
        // Distance back to 0 before Done; otherwise the vertical smear would put colour 10 px
        // above the sticker and break the focal zoom check of that point.
        release(R.id.seekbar_sticker_motion_blur_distance, 0);
        click(R.id.btn_motion_blur_sticker_done);

        click(R.id.btn_sticker_focal_zoom);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_focal_zoom).getVisibility());
        // Horizontal focal zoom is expected to grow the sticker only sideways: 10 px right of the
        // edge gets colour, 10 px above does not.
        release(R.id.seekbar_sticker_focal_zoom_horizontal, 100);
        assertTrue(Color.alpha(drawnPixel(sticker, 110, 50)) > 0);
        assertEquals(0, Color.alpha(drawnPixel(sticker, 50, -10)));
        click(R.id.btn_focal_zoom_sticker_done);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sticker_edit_focal_zoom).getVisibility());
        assertEquals(View.VISIBLE, activity.stickerEditOptions.getVisibility());
    }

    /** A swatch of the hair colour list colours the sticker from its source (brightness path); swatch 0 gives the original back. */
    @Test
    public void hairColour() throws IOException {
        open();
        StickerView sticker = addSticker(100, 0xFF204060);
        click(R.id.btn_frame_hair_color);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_hair_color).getVisibility());
        // Swatch 3 is expected to raise each channel of 0xFF204060 by 50 (0x32): 0x20 to 0x52,
        // 0x40 to 0x72, 0x60 to 0x92.
        tapItem(R.id.rcv_frame_hair_color, 3);
        assertEquals(3, sticker.getColorStickerIndex());
        assertEquals(0xFF527292, centerPixel(sticker));
        // Swatch 0 must give back the exact original colour, so colouring is expected to start
        // from the source each time rather than from the last coloured result.
        tapItem(R.id.rcv_frame_hair_color, 0);
        assertEquals(0, sticker.getColorStickerIndex());
        assertEquals(0xFF204060, centerPixel(sticker));
        click(R.id.btn_frame_hair_color_back);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sticker_hair_color).getVisibility());
        assertEquals(View.VISIBLE, activity.stickerEditOptions.getVisibility());
    }

    /** Skew drags a corner of the draft; Reset puts it back, Apply gives the sticker the skewed bitmap. */
    @Test
    public void skew() throws IOException {
        open();
        StickerView sticker = addSticker(100, Color.GREEN);
        // Taken before the skew opens, so the drags start at the sticker's own top-right corner
        // (indices 2, 3).
        float[] stickerCorners = corners(sticker);
        click(R.id.btn_sticker_skew);
        View draft = activity.skewController;
        // While the draft is shown the sticker itself is drawn at alpha 0.
        assertEquals(0, sticker.getBitmapAlpha());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_skew).getVisibility());
        gesture(draft, stickerCorners[2], stickerCorners[3], stickerCorners[2] + 150, stickerCorners[3]);
        // Reset comes between the two drags; only the bitmap after the second drag is applied.
        click(R.id.resetSkew);
        gesture(draft, stickerCorners[2], stickerCorners[3], stickerCorners[2] + 60, stickerCorners[3]);
        click(R.id.apply_skew);
        // Apply is expected to drop the draft view and show the sticker again at full alpha.
        assertNull(activity.skewController);
        assertEquals(255, sticker.getBitmapAlpha());
        assertEquals(220, sticker.stickerBitmap.getWidth(), 1);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sticker_skew).getVisibility());
    }

    /** The eraser takes away what the finger crosses, and Done gives the erased bitmap to the sticker. */
    @Test
    public void eraser() throws IOException {
        open();
        StickerView sticker = addSticker(100, Color.GREEN);
        float[] stickerCorners = corners(sticker);
        click(R.id.btn_sticker_eraser);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_eraser).getVisibility());
        // Runs main-looper tasks due within the next 60 ms before the stroke is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // A stroke along row 50 of the 100 px bitmap from x 10 to x 90, taken as offsets from the
        // top-left corner, which match bitmap pixels while the sticker is unscaled and unturned.
        gesture(activity.eraserView, stickerCorners[0] + 10, stickerCorners[1] + 50, stickerCorners[0] + 90, stickerCorners[1] + 50);
        click(R.id.btn_eraser_sticker_done);
        assertNull(activity.eraserView);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_sticker_edit_eraser).getVisibility());
        // (50, 50) lies on the stroke and is cleared; (50, 10) is 40 px above it and keeps its
        // green.
        assertEquals(0, Color.alpha(sticker.stickerBitmap.getPixel(50, 50)));
        assertEquals(Color.GREEN, sticker.stickerBitmap.getPixel(50, 10));
    }

    /** The eraser's undo and redo buttons follow its strokes, and undo/redo take a stroke back and forth. */
    @Test
    public void eraserUndoRedo() throws IOException {
        open();
        StickerView sticker = addSticker(100, Color.GREEN);
        float[] stickerCorners = corners(sticker);
        click(R.id.btn_sticker_eraser);
        View undo = activity.findViewById(R.id.btn_eraser_undo);
        View redo = activity.findViewById(R.id.btn_eraser_redo);
        // With no strokes yet, neither undo nor redo has anything to act on.
        assertFalse(undo.isEnabled() || redo.isEnabled());
        gesture(activity.eraserView, stickerCorners[0] + 10, stickerCorners[1] + 50, stickerCorners[0] + 90, stickerCorners[1] + 50);
        assertTrue(undo.isEnabled());
        click(R.id.btn_eraser_undo);
        // Undo is read from the eraser's own bitmap, before Done copies anything to the sticker.
        assertEquals(Color.GREEN, activity.eraserView.getErasedBitmap().getPixel(50, 50));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        click(R.id.btn_eraser_redo);
        assertEquals(0, Color.alpha(activity.eraserView.getErasedBitmap().getPixel(50, 50)));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    /** The eraser remembers its size and hardness ("sizeEraserSticker", "hardnessEraser") and restores them when it opens again. */
    @Test
    public void eraserRemembersSizeAndHardness() throws IOException {
        open();
        addSticker(100, Color.GREEN);
        click(R.id.btn_sticker_eraser);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        SeekBar size = activity.findViewById(R.id.seekbar_size_cut);
        SeekBar hardness = activity.findViewById(R.id.seekbar_hardness_cut);
        // Both bars are expected to start at 50 when nothing has been saved yet.
        assertEquals(50, size.getProgress());
        assertEquals(50, hardness.getProgress());
        size.setProgress(80);
        hardness.setProgress(30);
        click(R.id.btn_eraser_sticker_done);
        // The bars are zeroed after Done, so the values seen on reopening can only come from what
        // Done saved, not from progress left on the bars.
        size.setProgress(0);
        hardness.setProgress(0);

        click(R.id.btn_sticker_eraser);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertEquals(80, size.getProgress());
        assertEquals(30, hardness.getProgress());
        assertEquals(16, activity.eraserView.getSizeEraser());
        // Hardness is expected to pass to the eraser as the bar's progress unchanged.
        assertEquals(30, activity.eraserView.getHardness());
    }

    /** The eraser's mode buttons: a tap on the redraw button takes its mode, and the chosen one shows in the accent colour. */
    @Test
    public void eraserModeButtonsShowTheChosenMode() throws IOException {
        open();
        addSticker(100, Color.GREEN);
        click(R.id.btn_sticker_eraser);
        View erase = activity.findViewById(R.id.btn_eraser_cut);
        View redraw = activity.findViewById(R.id.btn_redraw_cut);
        int accent = activity.getColor(R.color.accent);
        // With no choice made yet, the erase button is the one shown in the accent colour.
        assertEquals(accent, corner(erase));
        int[] at = new int[2];
        redraw.getLocationInWindow(at);
        // The tap goes through the decor view at the redraw button's centre in window coordinates,
        // so it takes the normal touch dispatch path instead of performClick.
        gesture(activity.getWindow().getDecorView(), at[0] + redraw.getWidth() / 2f, at[1] + redraw.getHeight() / 2f);
        assertTrue(redraw.isSelected());
        assertEquals(accent, corner(redraw));
        // Once redraw is chosen, the erase button must lose the accent colour.
        assertFalse(accent == corner(erase));
    }

    /** Back in sticker mode closes the innermost sticker panel first: eraser (its strokes dropped), skew draft, hair list, opacity, blur. */
    @Test
    public void backChainThroughStickerPanels() throws IOException {
        open();
        StickerView sticker = addSticker(100, Color.GREEN);
        float[] stickerCorners = corners(sticker);
        click(R.id.btn_sticker_eraser);
        gesture(activity.eraserView, stickerCorners[0] + 10, stickerCorners[1] + 50, stickerCorners[0] + 90, stickerCorners[1] + 50);
        activity.onBackPressed();
        assertNull(activity.eraserView);
        // Back drops the stroke, so the stroked pixel (50, 50) is still green on the sticker.
        assertEquals(Color.GREEN, sticker.stickerBitmap.getPixel(50, 50));

        click(R.id.btn_sticker_skew);
        activity.onBackPressed();
        assertNull(activity.skewController);
        assertEquals(255, sticker.getBitmapAlpha());
        // Pairs of button id and the panel it opens, read two at a time by the loop below.
        int[] panels = {R.id.btn_frame_hair_color, R.id.ll_sticker_hair_color, R.id.btn_sticker_transparent,
                R.id.ll_sticker_edit_transparent, R.id.btn_sticker_blur, R.id.ll_sticker_edit_blur};
        for (int i = 0; i < panels.length; i += 2) {
            click(panels[i]);
            assertEquals(View.VISIBLE, activity.findViewById(panels[i + 1]).getVisibility());
            activity.onBackPressed();
            assertEquals(View.GONE, activity.findViewById(panels[i + 1]).getVisibility());
            assertEquals(View.VISIBLE, activity.stickerEditOptions.getVisibility());
        }
        // With no sticker panel open, one more back is expected to remove the remaining sticker.
        assertEquals(1, activity.stickerContainer.getChildCount());
        activity.onBackPressed();
        assertEquals(0, activity.stickerContainer.getChildCount());
    }

    /** Sticker mode: the edit bar slides to where the footer was, inside the window, and a tap there opens its tool. */
    @Test
    public void editBarTakesTheFootersPlace() throws IOException {
        open();
        click(R.id.button_pip_sticker);
        tapItem(R.id.sticker_list, 1);
        // Advances the main looper 300 ms so the edit bar's slide can finish before its position
        // is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View window = activity.getWindow().getDecorView();
        View opacity = activity.findViewById(R.id.btn_sticker_transparent);
        int[] at = new int[2];
        opacity.getLocationInWindow(at);
        // The bar's bottom edge is expected to meet the window's bottom edge exactly.
        assertEquals(window.getHeight(), at[1] + opacity.getHeight());
        gesture(window, at[0] + opacity.getWidth() / 2f, at[1] + opacity.getHeight() / 2f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sticker_edit_transparent).getVisibility());
    }

    /** The tick ends sticker mode: both stickers go into the photo, the edit bar goes, the footer, header and pages come back. */
    @Test
    public void tickRendersStickersAndBringsTheFooterBack() throws IOException {
        open();
        click(R.id.button_pip_sticker);
        addSticker(100, Color.GREEN);
        addSticker(40, Color.YELLOW);
        // Runs AsyncTask background work inline on the calling thread, so the save finishes within
        // the click and the looper advance below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.button_save_pip_image);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The photo is red and blue only, so any green and yellow pixels in it can only come from
        // the two stickers.
        assertTrue(contains(activity.photoBitmap, Color.GREEN) && contains(activity.photoBitmap, Color.YELLOW));
        assertEquals(0, activity.stickerContainer.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_sticker_edit).getVisibility());
        assertEquals(0f, activity.toolScroll.getTranslationY(), 0f);
        assertEquals("Editor", ((TextView) activity.findViewById(R.id.textView_header)).getText().toString());
        // The overlay button is expected to show flipper child 0 again once the footer is back.
        click(R.id.button_frame_overlay);
        assertEquals(0, activity.toolFlipper.getDisplayedChild());
    }

    /** The Intent's selectedSticker opens the sticker page on that pack; an unknown name gives pack 0. */
    @Test
    public void intentSelectsTheStickerPack() throws IOException {
        // The pack named "bright" is at position 1 and its first item is the diamond.
        open("selectedSticker", "bright");
        assertEquals(3, activity.toolFlipper.getDisplayedChild());
        assertEquals(1, adapter(R.id.sticker_pack_list).getSelectedPosition());
        assertEquals("stickers/bright/diamond.png", adapter(R.id.sticker_list).getItem(0).assetPath);
        // Opening again builds a new activity and replaces the activity field; an unknown pack
        // name falls back to position 0.
        open("selectedSticker", "hearts");
        assertEquals(0, adapter(R.id.sticker_pack_list).getSelectedPosition());
    }

    /** The cut button picks an image, its copy goes to the cut screen, and the cut comes back as a selected sticker. */
    @Test
    public void cutOut() throws IOException {
        open();
        // Write permission is granted before the cut button is tapped, so the button goes straight
        // to the picker.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.button_pip_cut);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        File image = new File(activity.getCacheDir(), "picked.png");
        writePng(solid(40, 30, Color.CYAN), image);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Hands the activity the picked 40x30 file as the chooser's result for request 9.
        activity.onActivityResult(9, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        ShadowActivity.IntentForResult cut = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, cut.requestCode);
        assertEquals(CutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(0, cut.intent.getIntExtra("orientationImage", -1));
        assertEquals(-2, cut.intent.getIntExtra("from", 0));
        // The image passed to the cut screen keeps the picked image's width of 40.
        assertEquals(40, BitmapFactory.decodeFile(cut.intent.getStringExtra("path")).getWidth());

        CutActivity cutScreen = Robolectric.buildActivity(CutActivity.class, cut.intent).setup().get();
        idle();
        View cutView = cutScreen.findViewById(R.id.cut_view);
        float x = cutView.getWidth() / 2f;
        float y = cutView.getHeight() / 2f;
        // One finger traces a 200 px square around the cut view's centre: down at top-left, then
        // through top-right, bottom-right, bottom-left, and up at bottom-left.
        gesture(cutView, x - 100, y - 100, x + 100, y - 100, x + 100, y + 100, x - 100, y + 100);
        cutScreen.findViewById(R.id.button_cut_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cutScreen).getResultCode());
        // The result comes with null data; the test expects the editor to add the sticker from the
        // request code and result code alone.
        activity.onActivityResult(10, Activity.RESULT_OK, null);
        idle();
        StickerView sticker = sticker(0);
        // The cut is narrower than the 40 px source, and its centre keeps the picked cyan.
        assertTrue(sticker.stickerBitmap.getWidth() < 40);
        assertEquals(Color.CYAN, centerPixel(sticker));
        assertTrue(sticker.isViewSelected());
    }

    /** With a connection the shop opens for result 2311, and the pack it returns is selected in the sticker list; without one, the connection error. */
    @Test
    public void stickerShop() throws IOException {
        open();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, so the shop button is expected to start the shop instead of
        // showing the connection error.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        click(R.id.button_pip_sticker);
        click(R.id.btn_sticker_shop);
        ShadowActivity.IntentForResult shop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2311, shop.requestCode);
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        // The default passed here is true, so reading false shows the extra was put as false.
        assertFalse(shop.intent.getBooleanExtra("is_frame_shop", true));

        ShopActivity shopScreen = Robolectric.buildActivity(ShopActivity.class, shop.intent).setup().get();
        RecyclerView shopList = shopScreen.findViewById(R.id.shop_list);
        // A tap on shop item 1 sets the shop screen's result, which is then passed back by hand.
        shopList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent result = shadowOf(shopScreen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(shopScreen).getResultCode());
        activity.onActivityResult(2311, Activity.RESULT_OK, result);
        idle();
        assertEquals(1, adapter(R.id.sticker_pack_list).getSelectedPosition());
        assertEquals("stickers/bright/diamond.png", adapter(R.id.sticker_list).getItem(0).assetPath);
        // Extras naming the "basic" pack with its download marked complete are expected to select
        // pack 0 on the same request code.
        result.putExtra("is_use_sticker", "basic").putExtra("is_download_completed", true);
        activity.onActivityResult(2311, Activity.RESULT_OK, result);
        idle();
        assertEquals(0, adapter(R.id.sticker_pack_list).getSelectedPosition());
        assertEquals("stickers/basic/circle.png", adapter(R.id.sticker_list).getItem(0).assetPath);

        // With no active network the shop is not started and the connection error toast shows
        // instead.
        shadowOf(manager).setActiveNetworkInfo(null);
        click(R.id.btn_sticker_shop);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The sticker is square, size by size, and the caller relies on activity.selectedSticker being
     * the sticker just added.
     */
    private StickerView addSticker(int size, int color) {
        activity.onStickerAdded(bitmapItem(solid(size, size, color)), 0);
        idle();
        return activity.selectedSticker;
    }

    /**
     * Type 3 makes onStickerAdded use the item's bitmap rather than an asset or a file.
     */
    private static StickerItem bitmapItem(Bitmap bitmap) {
        StickerItem item = new StickerItem();
        item.setType(3);
        item.setBitmap(bitmap);
        return item;
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Children are kept in the order they were added, so index 0 is the first sticker.
     */
    private StickerView sticker(int index) {
        return (StickerView) activity.stickerContainer.getChildAt(index);
    }

    /**
     * Integer halves of the size: for a 30x20 bitmap this reads (15, 10).
     */
    private static int centerPixel(StickerView sticker) {
        return sticker.stickerBitmap.getPixel(sticker.stickerBitmap.getWidth() / 2, sticker.stickerBitmap.getHeight() / 2);
    }

    /** The sticker's corners on screen: top-left, top-right, bottom-right, bottom-left. */
    private static float[] corners(StickerView sticker) {
        // Uses the bitmap's size, not the view's, so the corners are the bitmap frame mapped by
        // the matrix; mapPoints overwrites the array in place.
        float w = sticker.stickerBitmap.getWidth();
        float h = sticker.stickerBitmap.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        sticker.getStickerData().getMatrix().mapPoints(points);
        return points;
    }

    /** The colour the view draws at its top-left corner: its background's. */
    private static int corner(View view) {
        // The view is drawn into a bitmap of its own size, and pixel (1, 1) is read as its
        // background colour.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(1, 1);
    }

    /** The pixel the sticker layer shows at (x, y) of the sticker's bitmap frame. */
    private int drawnPixel(StickerView sticker, int x, int y) {
        // Only this sticker is drawn, onto a bitmap the size of the layer, so other stickers
        // cannot change the result. A point such as (50, -6) is mapped through the matrix to layer
        // coordinates and truncated to ints; a point that maps outside the layer makes getPixel
        // throw.
        View layer = activity.stickerContainer;
        Bitmap shot = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(shot));
        float[] point = {x, y};
        sticker.getStickerData().getMatrix().mapPoints(point);
        return shot.getPixel((int) point[0], (int) point[1]);
    }

    /** One finger: down at the first point, through the middle ones, up at the last. */
    private void gesture(View view, float... xy) {
        // xy holds x, y pairs and needs at least one; a single pair gives a down and an up at the
        // same point, which is a tap. With clock at 1000, a tap sends its down at 1500 and its up
        // at 1510, and every event shares that down time.
        clock += 500;
        long down = clock;
        view.dispatchTouchEvent(MotionEvent.obtain(down, clock, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            clock += 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, clock, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        clock += 10;
        view.dispatchTouchEvent(MotionEvent.obtain(down, clock, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        idle();
    }

    /**
     * The list's adapter is cast to ItemListAdapter so tests can read its selected position and
     * items.
     */
    private ItemListAdapter adapter(int listId) {
        return (ItemListAdapter) ((RecyclerView) activity.findViewById(listId)).getAdapter();
    }
}
