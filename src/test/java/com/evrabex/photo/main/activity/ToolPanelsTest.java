/*
 * Robolectric tests that drive the editor activity's tool panels (patterns, overlays, watermark,
 * cartoon filters, text and the bitmap panels), then check pixels of photoBitmap and
 * filteredBitmap and the state of the views. Each test starts with open() and works on the shared
 * activity field. Actions are list taps, button clicks and synthetic touch events, and some
 * results arrive later. The private helpers at the end find panel fragments by tag, press their
 * buttons and move their bars, and drag a stroke given in photo pixels. They also poll a condition
 * under a ten-second limit and read private fields by reflection.
 */
package com.evrabex.photo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import editor.common.core.feature.adapter.ItemListAdapter;
import editor.common.core.feature.cartoon.CartoonFilters;
import frame.base.app.lib.graphics.text.TextStickerView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import lib.frame.editor.view.mask.BlurMaskView;
import neon.light.photo.editor.R;
import photo.editor.core.ui.fragment.BlendFragment;

/** Frames and patterns, overlays, watermark, cartoon filters, text and the bitmap tool panels. */
public class ToolPanelsTest extends EditorTestBase {

    /** Pattern entry 0 picks an own image, which becomes the photo with the photo label. */
    @Test
    public void patternEntryZeroPicksOwnImage() throws Exception {
        open();
        // Right after open() the flipper shows child 1, the pattern page, so the pattern list can
        // be tapped without switching pages first.
        assertEquals(1, activity.toolFlipper.getDisplayedChild());
        tapItem(R.id.recyclerView_pattern, 0);
        // The picker is started inside a chooser, so the GET_CONTENT intent is taken out of
        // EXTRA_INTENT before its action and MIME type are checked.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A 40x20 solid green PNG is written to the cache dir so that the result URI points at a
        // real file. Its width differs from the 300-wide photo, so the await below can tell when
        // the swap has happened.
        Bitmap own = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        own.eraseColor(Color.GREEN);
        File file = new File(activity.getCacheDir(), "own.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            own.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is not applied at once, so the test polls until the photo is 40 wide instead
        // of asserting straight after this call.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(() -> activity.photoBitmap.getWidth() == 40);

        assertEquals(20, activity.photoBitmap.getHeight());
        // (20,10) is the centre of the 40x20 image.
        assertEquals(Color.GREEN, activity.photoBitmap.getPixel(20, 10));
        assertSame(activity.photoBitmap, activity.filteredBitmap);
        // Choosing an own image resets the frame index to -1, hides the transparency controls and
        // switches their label to the photo wording.
        assertEquals(-1, activity.currentFrameIndex);
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(View.GONE, activity.frameTransparentLayout.getVisibility());
        assertEquals("Photo transparency", activity.frameTransparentText.getText().toString());
    }

    /**
     * setupPatternList: the set list starts with the no-pattern entry, entry n opens
     * cut-out set n (without that entry), an item of it becomes the photo, back_frame returns.
     */
    @Test
    public void cutOutSetItemBecomesPhotoAndBackFrameReturns() throws Exception {
        open();
        RecyclerView list = activity.findViewById(R.id.recyclerView_pattern);
        String[] sets = activity.cutAssetNames;
        // The list has one entry per cut set plus the leading no-pattern entry, so set i sits at
        // position i+1. Position 2, for example, holds set 1's folder.
        assertEquals(sets.length + 1, list.getAdapter().getItemCount());
        assertEquals(R.drawable.no_pattern, activity.patternAdapter.getItem(0).resId);
        assertTrue(activity.patternAdapter.getItem(2).assetPath.startsWith("cut/" + sets[1] + "/"));

        // Position 1 opens set 0. The list is rebuilt from that folder's assets with no no-pattern
        // entry, so item 0 is the first asset itself.
        tapItem(R.id.recyclerView_pattern, 1);
        String[] items = activity.getAssets().list("cut/" + sets[0]);
        assertEquals(items.length, list.getAdapter().getItemCount());
        assertEquals("cut/" + sets[0] + "/" + items[0], activity.patternAdapter.getItem(0).assetPath);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_frame).getVisibility());

        // Inside the set, position 1 is items[1]. The decoded asset must equal the photo pixel for
        // pixel, and filteredBitmap must be that same object.
        tapItem(R.id.recyclerView_pattern, 1);
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("cut/" + sets[0] + "/" + items[1]));
        assertTrue(asset.sameAs(activity.photoBitmap));
        assertSame(activity.photoBitmap, activity.filteredBitmap);
        assertEquals(1, activity.patternAdapter.getSelectedPosition());
        assertEquals(View.GONE, activity.frameTransparentLayout.getVisibility());

        // back_frame restores the set list, and idle() lets any work posted by the click run
        // before the count is checked.
        activity.findViewById(R.id.back_frame).performClick();
        idle();
        assertEquals(sets.length + 1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.back_frame).getVisibility());
    }

    /** An overlay of the list is drawn over the photo; the opacity bar acts on release. */
    @Test
    public void overlayDrawnOverPhotoAndOpacityBar() throws Exception {
        open();
        click(R.id.button_frame_overlay);
        assertEquals(0, activity.toolFlipper.getDisplayedChild());
        RecyclerView list = activity.findViewById(R.id.rcv_frame_overlay_list);
        // The overlay list has two entries, and position 1 is the overlay drawn here.
        assertEquals(2, list.getAdapter().getItemCount());
        Bitmap photo = activity.photoBitmap;

        // The overlay goes into filteredBitmap at the photo's 300 width, while photoBitmap stays
        // the same object. Any later redraw can therefore start again from the untouched photo.
        tapItem(R.id.rcv_frame_overlay_list, 1);
        assertEquals(1, activity.overlayAdapter.getSelectedPosition());
        assertFalse(activity.filteredBitmap.sameAs(photo));
        assertEquals(300, activity.filteredBitmap.getWidth());
        assertSame(photo, activity.photoBitmap);

        SeekBar bar = activity.findViewById(R.id.skb_frame_overlay_transparent);
        // setProgress alone does not redraw, so filteredBitmap still differs. Only
        // onStopTrackingTouch applies the opacity, and at 0 the result equals the photo again.
        bar.setProgress(0);
        assertFalse(activity.filteredBitmap.sameAs(photo));
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(activity.filteredBitmap.sameAs(photo));
    }

    /** After an own image, an overlay draws over it, and the save holds the whole watermark. */
    @Test
    public void ownImageTakesOverlayAndWatermark() throws Exception {
        open();
        // A 30x60 own image replaces the photo, so the overlay must come out 30 wide instead of
        // 300.
        pickOwnImage(30, 60);
        click(R.id.button_frame_overlay);
        tapItem(R.id.rcv_frame_overlay_list, 1);
        assertEquals(30, activity.filteredBitmap.getWidth());

        click(R.id.button_pip_watermark);
        // This release takes a view id rather than a panel, so it is not the Fragment overload
        // below; it sets the watermark bar to 200.
        release(R.id.skb_pip_background, 200);
        // saveImage returns a file path, and both saves are decoded for a pixel comparison.
        Bitmap withMark = BitmapFactory.decodeFile(activity.blurEraserCanvas.saveImage());
        click(R.id.imvNone);
        Bitmap without = BitmapFactory.decodeFile(activity.blurEraserCanvas.saveImage());
        int w = without.getWidth();
        int h = without.getHeight();
        assertTrue(differs(withMark, without, 0, 0, w, h));
        // The saves differ somewhere in the whole image but not in the last four columns or the
        // last four rows. This means the watermark stops short of the right and bottom edges.
        assertFalse(differs(withMark, without, w - 4, 0, w, h) || differs(withMark, without, 0, h - 4, w, h));
    }

    /** A crop after an own image is clamped to the own image's size, not the photo opened. */
    @Test
    public void cropAfterOwnImageTakesItsSize() throws Exception {
        open();
        // The own image is 100x400, so a crop clamped to the opened 300x200 photo could not
        // produce the sizes checked below.
        pickOwnImage(100, 400);
        click(R.id.button_pip_crop);
        Fragment crop = panel("crop_fragment");
        // Dragging the corner from (0,0) to (10,10) in photo pixels trims 10 from each side:
        // 100-10=90 wide and 400-10=390 high.
        stroke(crop, 0, 0, 10, 10);
        press(crop, R.id.tool_panel_apply);
        assertEquals(90, activity.photoBitmap.getWidth());
        assertEquals(390, activity.photoBitmap.getHeight());
    }

    /** Blur paints a blurred copy where the finger goes; colour splash greys the rest. */
    @Test
    public void blurAndColourSplashPaintOnPhoto() throws Exception {
        open();
        click(R.id.button_pip_blur);
        // Blur and colour splash share the tag "blur_fragment" and the class BlendFragment. The
        // later assertNotSame checks that the second panel is a new instance.
        BlendFragment blur = (BlendFragment) panel("blur_fragment");
        // The stroke runs along y=100 from x=130 to 170. The pixel at its middle mixes red and
        // blue above 40 each, while (20,20), far from the stroke, stays pure red.
        stroke(blur, 130, 100, 170, 100);
        press(blur, R.id.tool_panel_apply);
        assertNull(panel("blur_fragment"));
        int mixed = activity.photoBitmap.getPixel(150, 100);
        assertTrue(Color.red(mixed) > 40 && Color.blue(mixed) > 40);
        assertEquals(Color.RED, activity.photoBitmap.getPixel(20, 20));

        click(R.id.button_pip_color);
        BlendFragment splash = (BlendFragment) panel("blur_fragment");
        assertNotSame(blur, splash);
        // The splash stroke along y=40 keeps (50,40) red. The pixel at (50,160), away from the
        // stroke, turns grey with three equal channels.
        stroke(splash, 20, 40, 80, 40);
        press(splash, R.id.tool_panel_apply);
        Bitmap photo = activity.photoBitmap;
        assertEquals(300, photo.getWidth());
        assertEquals(Color.RED, photo.getPixel(50, 40));
        int grey = photo.getPixel(50, 160);
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertSame(photo, activity.filteredBitmap);
    }

    /** Effect blur, motion, glitch and PiP: Cancel leaves the photo, Apply changes it. */
    @Test
    public void effectPanelsApplyAndCancel() throws Exception {
        open();
        // buttons[i] opens the panel tagged tags[i], and the tag doubles as the assertion message
        // so that a failure names the panel.
        int[] buttons = {R.id.button_pip_effect_blur, R.id.button_pip_motion, R.id.button_pip_glitch, R.id.button_pip_pip};
        String[] tags = {"effect_blur_fragment", "motion_fragment", "glitch_fragment", "pip_fragment"};
        for (int i = 0; i < buttons.length; i++) {
            Bitmap before = activity.photoBitmap;
            click(buttons[i]);
            // Cancel must remove the fragment and leave photoBitmap as the same object. Apply must
            // keep the 300x200 size, change the content and point filteredBitmap at the new photo.
            press(panel(tags[i]), R.id.tool_panel_cancel);
            assertNull(tags[i], panel(tags[i]));
            assertSame(tags[i], before, activity.photoBitmap);

            click(buttons[i]);
            press(panel(tags[i]), R.id.tool_panel_apply);
            assertNull(tags[i], panel(tags[i]));
            assertEquals(tags[i], 300, activity.photoBitmap.getWidth());
            assertEquals(tags[i], 200, activity.photoBitmap.getHeight());
            assertFalse(tags[i], activity.photoBitmap.sameAs(before));
            assertSame(tags[i], activity.photoBitmap, activity.filteredBitmap);
        }
    }

    /** Back while a panel of the back chain shows cancels it (handleBack) and keeps the photo. */
    @Test
    public void backCancelsOpenPanel() throws Exception {
        open();
        int[] buttons = {R.id.button_pip_glitch, R.id.button_pip_pip, R.id.button_pip_blur, R.id.button_pip_brushes, R.id.button_pip_adj};
        String[] tags = {"glitch_fragment", "pip_fragment", "blur_fragment", "brushes_fragment", "adjust_fragment"};
        Bitmap photo = activity.photoBitmap;
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertTrue(tags[i], panel(tags[i]).isVisible());
            // Back has to close each panel without applying it, so the photo taken before the loop
            // stays the same object for all five panels.
            activity.onBackPressed();
            idle();
            assertNull(tags[i], panel(tags[i]));
            assertSame(tags[i], photo, activity.photoBitmap);
        }
    }

    /** A panel opened twice is the one fragment found by its tag. */
    @Test
    public void panelOpenedTwiceIsReused() throws Exception {
        open();
        int[] buttons = {R.id.button_pip_motion, R.id.button_pip_glitch, R.id.button_pip_blur, R.id.button_pip_dispersion, R.id.button_pip_adj};
        for (int button : buttons) {
            click(button);
            // The fragment count after the first open is the baseline; a second click on the same
            // button must not add a fragment.
            int count = activity.getSupportFragmentManager().getFragments().size();
            click(button);
            assertEquals(count, activity.getSupportFragmentManager().getFragments().size());
        }
        // The activity's fields hold the very instances the fragment manager finds by tag.
        assertSame(activity.motionFragment, panel("motion_fragment"));
        assertSame(activity.glitchFragment, panel("glitch_fragment"));
    }

    /** The watermark list, none, tapping the watermark, and the watermark in the save. */
    @Test
    public void watermarkListNoneTapAndSave() throws Exception {
        open();
        click(R.id.button_pip_watermark);
        // The watermark page is flipper child 6, and its list has one entry.
        assertEquals(6, activity.toolFlipper.getDisplayedChild());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView_Watermark)).getAdapter().getItemCount());
        BlurMaskView mark = activity.blendLayer;
        // blendLayer is the view that draws the watermark, and it sits in watermarkContainer,
        // which is where tapWatermark sends its touches.
        assertSame(activity.watermarkContainer, mark.getParent());
        View bar = activity.findViewById(R.id.watermarkView);

        Bitmap withMark = BitmapFactory.decodeFile(activity.blurEraserCanvas.saveImage());
        click(R.id.imvNone);
        assertTrue(mark.isWatermarkHidden());
        Bitmap without = BitmapFactory.decodeFile(activity.blurEraserCanvas.saveImage());
        int w = without.getWidth();
        int h = without.getHeight();
        // The saves with and without the watermark differ in the bottom-right quarter but match in
        // the top-left quarter, so the mark lies toward the bottom right.
        assertTrue(differs(withMark, without, w / 2, h / 2, w, h));
        assertFalse(differs(withMark, without, 0, 0, w / 2, h / 2));
        // While the watermark is hidden, a tap on its spot leaves the bar invisible.
        tapWatermark();
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // Selecting entry 0 shows the watermark again. A first tap shows the bar on page 6, and a
        // second tap hides it and moves the flipper to child 8.
        tapItem(R.id.recyclerView_Watermark, 0);
        assertFalse(mark.isWatermarkHidden());
        tapWatermark();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(6, activity.toolFlipper.getDisplayedChild());
        tapWatermark();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(8, activity.toolFlipper.getDisplayedChild());
    }

    /** None lasts when a turn and Adjust's Apply rebuild the watermark layer; the save then has no watermark. */
    @Test
    public void watermarkNoneLastsThroughTurnAndApply() throws Exception {
        open();
        click(R.id.button_pip_watermark);
        click(R.id.imvNone);
        BlurMaskView mark = activity.blendLayer;
        click(R.id.button_pip_layout);
        // A turn to the right followed by Adjust's Apply makes the activity build a new
        // blendLayer, which the assertNotSame below checks.
        click(R.id.button_straighten_rotate_right);
        click(R.id.button_pip_adj);
        press(panel("adjust_fragment"), R.id.tool_panel_apply);
        assertNotSame(mark, activity.blendLayer);
        assertTrue(activity.blendLayer.isWatermarkHidden());
        RecyclerView list = activity.findViewById(R.id.recyclerView_Watermark);
        // The new layer is still hidden, and the watermark list shows no selection, which is -1.
        assertEquals(-1, ((ItemListAdapter) list.getAdapter()).getSelectedPosition());

        Bitmap without = BitmapFactory.decodeFile(activity.blurEraserCanvas.saveImage());
        // Picking entry 0 after the rebuild brings the watermark back into the save, so the two
        // decoded saves differ.
        tapItem(R.id.recyclerView_Watermark, 0);
        Bitmap withMark = BitmapFactory.decodeFile(activity.blurEraserCanvas.saveImage());
        assertTrue(differs(withMark, without, 0, 0, without.getWidth(), without.getHeight()));
    }

    /** A cartoon filter is set on the GPU pipeline with its level; position 0 restores. */
    @Test
    public void cartoonFilterAndLevelBar() throws Exception {
        open();
        openCartoonPage();
        // The cartoon page is flipper child 7.
        assertEquals(7, activity.toolFlipper.getDisplayedChild());
        SeekBar bar = activity.findViewById(R.id.cartoon_filter_transparent);
        View barView = activity.findViewById(R.id.cartoon_seek_bar_view);

        // Position 2 is a posterize filter. After it finishes, the bar has max 90 and progress 30,
        // which is 90/3, and colorLevels is 6.
        tapItem(R.id.recyclerView_cartoon, 2);
        awaitFilter();
        // Advancing the main looper clock by 400 ms runs work posted with a delay, which is when
        // the bar becomes visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, barView.getVisibility());
        assertEquals(90, bar.getMax());
        assertEquals(30, bar.getProgress());
        GPUImagePosterizeFilter posterize = (GPUImagePosterizeFilter) pipelineFilter();
        assertEquals(6, field(posterize, "colorLevels"));

        // Moving the bar to 80 and letting go re-runs the filter, and colorLevels goes from 6 to 9
        // in the same filter object.
        bar.setProgress(80);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        awaitFilter();
        assertEquals(9, field(posterize, "colorLevels"));

        // The filtered result is a separate bitmap. Position 0 hides the bar and points
        // filteredBitmap back at the photo.
        assertNotSame(activity.photoBitmap, activity.filteredBitmap);
        tapItem(R.id.recyclerView_cartoon, 0);
        assertEquals(View.GONE, barView.getVisibility());
        assertSame(activity.photoBitmap, activity.filteredBitmap);
    }

    /** The cartoon bar's range per filter, and each position sets its own filter of the list. */
    @Test
    public void cartoonBarRangePerFilter() throws Exception {
        open();
        openCartoonPage();
        SeekBar bar = activity.findViewById(R.id.cartoon_filter_transparent);
        // max[i] is the bar maximum expected at position i, and entry 0 is never read because the
        // loop starts at 1.
        int[] max = {0, 80, 90, 90, 300, 200, 200, 28, 100, 100, 100, 90, 100, 50, 100, 300, 100, 100, 100, 100, 100};
        List<GPUImageFilter> filters = CartoonFilters.createFilters();
        for (int i = 1; i < max.length; i++) {
            tapItem(R.id.recyclerView_cartoon, i);
            awaitFilter();
            assertEquals("position " + i, max[i], bar.getMax());
            // The starting progress is max/3 or one more. For example, a max of 80 gives 26 or 27,
            // and a max of 28 gives 9 or 10.
            assertTrue("position " + i, bar.getProgress() - max[i] / 3 == 0 || bar.getProgress() - max[i] / 3 == 1);
            // createFilters builds a fresh list, so only the filter class at the same index is
            // compared, not the instance.
            assertEquals("position " + i, filters.get(i).getClass(), pipelineFilter().getClass());
        }
    }

    /** After a crop: the filters take the cropped photo, not the old one that the crop recycled. */
    @Test
    public void cartoonFiltersAfterCropTakeCroppedPhoto() throws Exception {
        open();
        click(R.id.button_pip_crop);
        Fragment crop = panel("crop_fragment");
        // Dragging the corner to (100,100) crops the 300x200 photo to 200x100, which both filtered
        // results must match.
        stroke(crop, 0, 0, 100, 100);
        press(crop, R.id.tool_panel_apply);
        openCartoonPage();
        for (int position : new int[]{2, 3}) {
            tapItem(R.id.recyclerView_cartoon, position);
            awaitFilter();
            assertEquals(200, activity.filteredBitmap.getWidth());
            assertEquals(100, activity.filteredBitmap.getHeight());
        }
    }

    /** After Adjust: the filter is given the adjusted photo, not the one opened. */
    @Test
    public void cartoonFilterAfterAdjustKeepsAdjustedColours() throws Exception {
        open();
        click(R.id.button_pip_adj);
        Fragment adjust = panel("adjust_fragment");
        // The adjust bar is set to 0 and applied. The filtered pixel at (50,100) must then equal
        // the adjusted one, so the filter started from the adjusted photo.
        release(adjust, 0);
        press(adjust, R.id.tool_panel_apply);
        int adjusted = activity.photoBitmap.getPixel(50, 100);
        openCartoonPage();
        tapItem(R.id.recyclerView_cartoon, 2);
        awaitFilter();
        assertNotSame(activity.photoBitmap, activity.filteredBitmap);
        assertEquals(adjusted, activity.filteredBitmap.getPixel(50, 100));
    }

    /** Dispersion scatters the right half of the photo; the left half stays. */
    @Test
    public void dispersionScattersRightHalf() throws Exception {
        open();
        Bitmap before = activity.photoBitmap;
        click(R.id.button_pip_dispersion);
        Fragment dispersion = panel("dispersion_fragment");
        // The dispersion bar is set to 100 and applied. The photo stays 300 wide and changes, but
        // its left 140 columns stay unchanged.
        release(dispersion, 100);
        press(dispersion, R.id.tool_panel_apply);
        assertNull(panel("dispersion_fragment"));
        Bitmap photo = activity.photoBitmap;
        assertEquals(300, photo.getWidth());
        assertFalse(photo.sameAs(before));
        assertFalse(differs(photo, before, 0, 0, 140, 200));
    }

    /** After a cartoon filter: the dispersion panel, opened for the first time, takes the filtered photo. */
    @Test
    public void dispersionOpensOnFilteredPhoto() throws Exception {
        open();
        openCartoonPage();
        tapItem(R.id.recyclerView_cartoon, 2);
        awaitFilter();
        click(R.id.button_pip_dispersion);
        // sourceBitmap is read by reflection and must be the very filteredBitmap object left by
        // the cartoon filter.
        assertSame(activity.filteredBitmap, field(panel("dispersion_fragment"), "sourceBitmap"));
    }

    /** A stroke painted on the brushes preview is in the photo after Apply. */
    @Test
    public void brushesStrokeAppliedToPhoto() throws Exception {
        open();
        click(R.id.button_pip_brushes);
        Fragment brushes = panel("brushes_fragment");
        // The brushes stroke along y=100 from x=130 to 170 turns (150,100) into the opaque colour
        // 0xFFFF2D95, while (20,20) stays red.
        stroke(brushes, 130, 100, 170, 100);
        press(brushes, R.id.tool_panel_apply);
        assertNull(panel("brushes_fragment"));
        assertEquals(0xFFFF2D95, activity.photoBitmap.getPixel(150, 100));
        assertEquals(Color.RED, activity.photoBitmap.getPixel(20, 20));
        assertEquals(300, activity.photoBitmap.getWidth());
    }

    /** The adjust bar at its lowest darkens and flattens the photo on Apply. */
    @Test
    public void adjustAppliesToPhoto() throws Exception {
        open();
        click(R.id.button_pip_adj);
        Fragment adjust = panel("adjust_fragment");
        release(adjust, 0);
        press(adjust, R.id.tool_panel_apply);
        assertNull(panel("adjust_fragment"));
        int pixel = activity.photoBitmap.getPixel(50, 100);
        // With the bar at 0, the pixel at (50,100) must land within 5 of red 141 and green 14.
        assertTrue(Math.abs(Color.red(pixel) - 141) < 6);
        assertTrue(Math.abs(Color.green(pixel) - 14) < 6);
        assertEquals(200, activity.photoBitmap.getHeight());
    }

    /** The text panel adds a TextStickerView on OK; back closes the panel. */
    @Test
    public void textPanelAddsTextAndBackCloses() throws Exception {
        open();
        click(R.id.button_pip_text);
        // The panel container stays in the layout, and the input field inside it exists only while
        // the text panel is open.
        View panel = activity.findViewById(R.id.pip_text_view_fragment_container);
        ((EditText) panel.findViewById(R.id.text_panel_input)).setText("Hello");
        panel.findViewById(R.id.text_panel_ok).performClick();
        idle();
        assertNull(panel.findViewById(R.id.text_panel_input));
        assertEquals(1, activity.stickerContainer.getChildCount());
        TextStickerView text = (TextStickerView) activity.stickerContainer.getChildAt(0);
        assertEquals("Hello", text.getTextData().text);

        click(R.id.button_pip_text);
        // Opening the panel again and pressing back closes it without adding a second sticker.
        assertTrue(panel.findViewById(R.id.text_panel_input) != null);
        activity.onBackPressed();
        idle();
        assertNull(panel.findViewById(R.id.text_panel_input));
        assertEquals(1, activity.stickerContainer.getChildCount());
    }

    /**
     * Returns null when no fragment has the tag, and the tests use this to check that Apply,
     * Cancel or back removed a panel.
     */
    private Fragment panel(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks a control inside the panel's view, then idles so that work posted by the click
     * finishes before the caller asserts.
     */
    private static void press(Fragment panel, int id) {
        panel.getView().findViewById(id).performClick();
        idle();
    }

    /** Moves a panel's bar to value and lets go of it. */
    private static void release(Fragment panel, int value) {
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to act
        // like a finger letting go.
        SeekBar bar = panel.getView().findViewById(R.id.tool_panel_seek_bar);
        bar.setProgress(value);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    /** Drags a finger over a panel's preview (through its frame, so a crop frame on it takes it) between two points of the photo's pixels. */
    private static void stroke(Fragment panel, float x0, float y0, float x1, float y1) {
        ImageView preview = panel.getView().findViewById(R.id.tool_panel_preview);
        // p holds start, midpoint and end as x,y pairs; for (130,100) to (170,100) the midpoint is
        // (150,100). mapPoints converts these photo pixels in place into preview coordinates.
        float[] p = {x0, y0, (x0 + x1) / 2, (y0 + y1) / 2, x1, y1};
        preview.getImageMatrix().mapPoints(p);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // at gives the offset into p for each event: DOWN at the start (0), MOVE to the midpoint
        // (2), MOVE to the end (4) and UP at the end (4). The events carry times t to t+3.
        int[] at = {0, 2, 4, 4};
        for (int i = 0; i < actions.length; i++) {
            ((View) preview.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], p[at[i]], p[at[i] + 1], 0));
        }
    }

    /** A finger tap on the watermark text, through the layer's container. */
    private void tapWatermark() {
        BlurMaskView mark = activity.blendLayer;
        // The touch point is 4 pixels left of and above the position the layer reports for the
        // watermark.
        float x = mark.getWaterMarkPositionX() - 4;
        float y = mark.getWaterMarkPositionY() - 4;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 1 ms apart make a tap.
        activity.watermarkContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.watermarkContainer.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Scans the half-open rectangle [left,right) x [top,bottom) and returns at the first pixel
     * that differs. For example, (w-4,0,w,h) covers only the last four columns, and both bitmaps
     * must cover the whole rectangle.
     */
    private static boolean differs(Bitmap a, Bitmap b, int left, int top, int right, int bottom) {
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Entry 0 of the pattern list, and the picker's result: a green image of that size. */
    private void pickOwnImage(int width, int height) throws Exception {
        // The await below waits only for a width change, so the requested width must differ from
        // the current photo's width; the callers use 30 and 100 against 300.
        tapItem(R.id.recyclerView_pattern, 0);
        File file = new File(activity.getCacheDir(), "own.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(width, height, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(() -> activity.photoBitmap.getWidth() == width);
    }

    /** Opens the cartoon page and waits until its list is filled and the pipeline has the photo. */
    private void openCartoonPage() throws InterruptedException {
        click(R.id.button_pip_cartoon);
        RecyclerView list = activity.findViewById(R.id.recyclerView_cartoon);
        // The page is ready when the list holds all 21 cartoon entries and isFilterImagePending
        // has cleared.
        await(() -> list.getAdapter().getItemCount() == 21 && !activity.isFilterImagePending);
    }

    private void awaitFilter() throws InterruptedException {
        // The filter runs in an AsyncTask, so the test waits until filterTask reports FINISHED.
        await(() -> activity.filterTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    private GPUImageFilter pipelineFilter() throws Exception {
        // Reads the pipeline's private filter field to see which filter is set on it.
        return (GPUImageFilter) field(activity.effectPipeline, "filter");
    }

    private static Object field(Object owner, String name) throws Exception {
        // Starts at the runtime class and walks up through the superclasses until one declares the
        // field, and setAccessible makes private fields readable. If no class declares it,
        // getSuperclass returns null and the next lookup throws NullPointerException.
        Class<?> type = owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time, checked through an assertion that fails
        // with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs pending main-looper work, then sleeps 5 ms so background threads can
            // progress. The final idle() runs whatever the last step posted.
            idle();
            Thread.sleep(5);
        }
        idle();
    }
}
