/*
 * Drives the photo editor screen through Robolectric and checks what it shows after each user
 * step: the decoded photo, the tool page shown by the flipper, footer icons, dialogs, toasts,
 * fragments, permission requests and the next screen started. Each test opens the editor through
 * the base class's open or through EditorHost.open, then acts through clicks, back presses, direct
 * activity callbacks such as onActivityResult and onRequestPermissionsResult, or
 * controller.recreate. After every action the main looper is idled so posted work has run before
 * the assertions read the state. The helpers at the end build PNG inputs, fake a cut-screen
 * result, type into the text panel, drag a view and poll for started screens.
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
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import frame.base.app.lib.graphics.text.TextStickerView;
import neon.light.photo.editor.R;
import photo.editor.core.ui.view.sticker.StickerView;

/** The editor's opening, footer pages, cancel and back, storage permission and recreation. */
public class EditorScreenTest extends EditorTestBase {
    /**
     * Storage permission shared by the save and permission tests, used for rationale flags, grants
     * and the expected request.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /** The photo is decoded at MAX_SIZE, turned by orientationImage, drawn on the canvas; the frame page opens. */
    @Test
    public void opensThePhotoOnTheCanvas() throws IOException {
        // The extras follow the same key-then-value order as EditorHost.open: a quarter-turn and a
        // 150 size limit.
        open("orientationImage", 90, "MAX_SIZE", 150);

        // With the longer side held to 150 and the turn applied, the decoded photo is portrait,
        // 100 wide by 150 high.
        assertEquals(100, activity.photoBitmap.getWidth());
        assertEquals(150, activity.photoBitmap.getHeight());
        // Renders the canvas view into an ARGB_8888 bitmap of the view's own size so its pixels
        // can be read back.
        Bitmap shot = Bitmap.createBitmap(activity.blurEraserCanvas.getWidth(),
                activity.blurEraserCanvas.getHeight(), Bitmap.Config.ARGB_8888);
        activity.blurEraserCanvas.draw(new Canvas(shot));
        // After the turn, red fills the upper half and blue the lower, so points at one quarter
        // and three quarters of the height each land inside one half.
        assertEquals(Color.RED, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 4));
        assertEquals(Color.BLUE, shot.getPixel(shot.getWidth() / 2, shot.getHeight() * 3 / 4));
        // Page 1 of the flipper is the frame page, and the frame button carries its selected icon.
        assertEquals(1, activity.toolFlipper.getDisplayedChild());
        assertTrue(shows(R.id.button_pip, R.drawable.ic_add_frame_sel));
        assertFalse(activity.isFinishing());
    }

    /** The header's save button shows a word, in editor mode (Save) and in sticker mode (Done). */
    @Test
    public void headerSaveButtonCarriesAWord() throws IOException {
        open();
        ImageButton save = activity.findViewById(R.id.button_save_pip_image);
        // The save button's drawable must hold white pixels both before and after the switch into
        // sticker mode.
        assertTrue(showsWhite(save));
        // A cut-screen result adds a sticker, which switches the header into sticker mode.
        addCutSticker();
        assertTrue(showsWhite(save));
    }

    /** OpenTab, selectedSticker and selectedFrameType open their tool. */
    @Test
    public void extrasOpenTheGivenTool() throws IOException {
        // OpenTab 2 adds the pip fragment, shows its footer button and leaves the flipper on page
        // 8.
        open("OpenTab", 2);
        assertTrue(fragment("pip_fragment").isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_pip_pip).getVisibility());
        assertEquals(8, activity.toolFlipper.getDisplayedChild());

        open("selectedSticker", "hearts");
        assertEquals(3, activity.toolFlipper.getDisplayedChild());
        assertTrue(shows(R.id.button_pip_sticker, R.drawable.ic_sticker_sel));

        // Frame type 0 reads the cut result file, so temp.png must exist before the editor opens.
        writeTempPng(Color.GREEN);
        open("selectedFrameType", 0);
        assertEquals(1, activity.toolFlipper.getDisplayedChild());
        StickerView sticker = (StickerView) activity.stickerContainer.getChildAt(0);
        // The sticker keeps temp.png's 30 by 20 size, and (15, 10) is its centre.
        assertEquals(30, sticker.stickerBitmap.getWidth());
        assertEquals(Color.GREEN, sticker.stickerBitmap.getPixel(15, 10));
    }

    /** onCreate: no photo gives the loading-error toast and finishes; fromFrame replaces the photo by background or the first cut-out. */
    @Test
    public void openingWithoutAPhotoAndFromFrame() throws IOException {
        // The loading-error text is taken from the app's strings so it can be compared with the
        // latest toast.
        String error = RuntimeEnvironment.getApplication().getString(R.string.save_image_lib_loading_error_message);
        // A path in the cache directory where no file is ever written, so decoding the photo
        // fails.
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.png").getPath();
        // EditorHost.open is called directly because the photo path itself is the case under test.
        activity = EditorHost.open(missing).get();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The flipper is still null, showing that onCreate stopped before the tool pages were
        // bound.
        assertNull(activity.toolFlipper);

        File background = png("background.png", 40, 30, Color.GREEN);
        // With fromFrame 1 the missing photo is ignored and the 40 by 30 green background is used
        // instead.
        activity = EditorHost.open(missing, "fromFrame", 1, "background", background.getPath()).get();
        assertFalse(activity.isFinishing());
        assertEquals(40, activity.photoBitmap.getWidth());
        // (20, 15) is the centre of the 40 by 30 background.
        assertEquals(Color.GREEN, activity.photoBitmap.getPixel(20, 15));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_pip).getVisibility());

        // Cleared so the next assertion can only see a toast raised by the following open.
        ShadowToast.reset();
        // The background path is the missing file, so fromFrame 1 also fails, with the same toast.
        open("fromFrame", 1, "background", missing);
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // fromFrame -3 takes the first image of the first set under the assets' cut folder as the
        // photo.
        open("fromFrame", -3);
        String set = activity.getAssets().list("cut")[0];
        // Lists the first folder under cut, then opens the first file inside it, to get the
        // expected size.
        try (InputStream in = activity.getAssets().open("cut/" + set + "/" + activity.getAssets().list("cut/" + set)[0])) {
            Bitmap cutout = BitmapFactory.decodeStream(in);
            assertEquals(cutout.getWidth(), activity.photoBitmap.getWidth());
            assertEquals(cutout.getHeight(), activity.photoBitmap.getHeight());
        }
    }

    /** The OpenTab values, selectedSticker before OpenTab, the default overlay, and the selectedFrameType values. */
    @Test
    public void openTabStickerAndFrameTypeBranches() throws IOException {
        // Each OpenTab value adds a different fragment or blend mode; this open is replaced by the
        // next one.
        open("OpenTab", 1);
        assertTrue(fragment("motion_fragment").isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_pip_motion).getVisibility());
        open("OpenTab", 3);
        assertEquals("blur", activity.blendFragment.getArguments().getString("mode"));
        open("OpenTab", 4);
        assertEquals("colorSplash", activity.blendFragment.getArguments().getString("mode"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_pip_color).getVisibility());
        open("OpenTab", 5);
        assertTrue(fragment("effect_blur_fragment").isVisible());
        assertEquals(8, activity.toolFlipper.getDisplayedChild());

        // When selectedSticker is present the sticker page wins: the flipper shows 3 and no pip
        // fragment is added.
        open("selectedSticker", "hearts", "OpenTab", 2);
        assertEquals(3, activity.toolFlipper.getDisplayedChild());
        assertNull(fragment("pip_fragment"));

        // The default-overlay name opens the overlay page 0 and selects adapter position 1 from
        // selectedStickerPos.
        open("selectedSticker", "_default_overlay", "selectedStickerPos", 1);
        assertEquals(0, activity.toolFlipper.getDisplayedChild());
        assertEquals(1, activity.overlayAdapter.getSelectedPosition());

        open("selectedFrameType", 2);
        assertEquals(1, activity.toolFlipper.getDisplayedChild());
        // Frame type -2 stays on page 8 and labels the frame area with the transparent-photo text.
        open("selectedFrameType", -2);
        assertEquals(8, activity.toolFlipper.getDisplayedChild());
        assertEquals(activity.getString(R.string.transparent_photo), activity.frameTransparentText.getText().toString());
        // No temp.png is written in this test, so frame type 0 shows the frame page with no
        // sticker.
        open("selectedFrameType", 0);
        assertEquals(1, activity.toolFlipper.getDisplayedChild());
        assertEquals(0, activity.stickerContainer.getChildCount());
    }

    /** A footer button shows its page and highlights itself; a second tap returns to page 8. */
    @Test
    public void footerButtonsSwitchPages() throws IOException {
        open();
        // A first tap selects the layout page 2 and its highlighted icon.
        click(R.id.button_pip_layout);
        assertEquals(2, activity.toolFlipper.getDisplayedChild());
        assertTrue(shows(R.id.button_pip_layout, R.drawable.ic_tool_selected));

        // Switching tools resets the layout icon while the sticker icon becomes selected.
        click(R.id.button_pip_sticker);
        assertEquals(3, activity.toolFlipper.getDisplayedChild());
        assertTrue(shows(R.id.button_pip_layout, R.drawable.ic_tool));
        assertTrue(shows(R.id.button_pip_sticker, R.drawable.ic_sticker_sel));

        // A second tap on the selected button returns the flipper to page 8 and resets that
        // button's icon.
        click(R.id.button_pip_sticker);
        assertEquals(8, activity.toolFlipper.getDisplayedChild());
        assertTrue(shows(R.id.button_pip_sticker, R.drawable.ic_sticker));
    }

    /** Each paged button's page and icon pair (8 icons, 11 buttons); tools without a page go to page 8 or leave it. */
    @Test
    public void footerPageAndHighlightRules() throws IOException {
        open();
        // Each row holds the button id, its flipper page, its plain icon and its selected icon.
        int[][] pages = {
                {R.id.button_frame_overlay, 0, R.drawable.ic_overlay, R.drawable.ic_overlay_white},
                {R.id.button_pip_layout, 2, R.drawable.ic_tool, R.drawable.ic_tool_selected},
                {R.id.button_pip_sticker, 3, R.drawable.ic_sticker, R.drawable.ic_sticker_sel},
                {R.id.button_pip_blender, 4, R.drawable.ic_transparent, R.drawable.ic_transparent_selected},
                {R.id.button_pip_watermark, 6, R.drawable.ic_watermark, R.drawable.ic_watermark_active},
                {R.id.button_pip_cartoon, 7, R.drawable.ic_eraser_default, R.drawable.ic_eraser_active_24_dp}};
        // Holds the previous row so every later tap can check that the previous button went back
        // to its plain icon.
        int[] previous = null;
        for (int[] page : pages) {
            click(page[0]);
            assertEquals(page[1], activity.toolFlipper.getDisplayedChild());
            assertTrue(shows(page[0], page[3]));
            if (previous != null) {
                assertTrue(shows(previous[0], previous[2]));
            }
            previous = page;
        }

        // Cut and dispersion have no page of their own, so the eraser page 7 and its highlight
        // remain.
        click(R.id.button_pip_cut);
        click(R.id.button_pip_dispersion);
        assertEquals(7, activity.toolFlipper.getDisplayedChild());
        assertTrue(shows(R.id.button_pip_cartoon, R.drawable.ic_eraser_active_24_dp));
        // A further tap on the eraser button still leaves page 7 shown.
        click(R.id.button_pip_cartoon);
        assertEquals(7, activity.toolFlipper.getDisplayedChild());

        // Brushes returns to page 8, clears the eraser highlight and sets selectedPosition to -1.
        click(R.id.button_pip_brushes);
        assertEquals(8, activity.toolFlipper.getDisplayedChild());
        assertTrue(shows(R.id.button_pip_cartoon, R.drawable.ic_eraser_default));
        assertEquals(-1, activity.selectedPosition);
        // Blur also stays on page 8 but adds its own fragment.
        click(R.id.button_pip_blur);
        assertEquals(8, activity.toolFlipper.getDisplayedChild());
        assertTrue(fragment("blur_fragment").isVisible());
    }

    /** Cancel asks before discarding; keeping stays, discarding finishes. */
    @Test
    public void cancelAsksBeforeDiscarding() throws IOException {
        open();
        // With no stickers on the photo, cancel shows the discard prompt instead of finishing.
        click(R.id.button_cancel_pip_image);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.discard_unsave_change), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dialog's posted click handling before its state is read.
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        click(R.id.button_cancel_pip_image);
        // The positive button discards the edit, so the activity finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** X in sticker mode drops the stickers and the editor stays; after the eraser, back and back, X asks. */
    @Test
    public void discardingStickersLeavesStickerMode() throws IOException {
        open();
        addCutSticker();
        // In sticker mode X removes every sticker and shows no dialog.
        click(R.id.button_cancel_pip_image);
        assertEquals(0, activity.stickerContainer.getChildCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        addCutSticker();
        click(R.id.btn_sticker_eraser);
        // Advances the main looper by 60 ms so tasks the eraser button posts with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // The first back closes the eraser and the second drops the stickers, leaving editor mode.
        back();
        back();
        assertEquals(0, activity.stickerContainer.getChildCount());
        // Back in editor mode, X asks before discarding again.
        click(R.id.button_cancel_pip_image);
        assertEquals(activity.getString(R.string.discard_unsave_change),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The eraser's Done ends the eraser: after Done and X, one tap on Save saves and opens the share screen. */
    @Test
    public void eraserDoneThenCancelLetsOneSaveSave() throws IOException {
        open();
        // Granted up front so the later save runs without a permission prompt.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        addCutSticker();
        click(R.id.btn_sticker_eraser);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        // Done ends the eraser; X then only drops the stickers, so one Save tap is enough.
        click(R.id.btn_eraser_sticker_done);
        click(R.id.button_cancel_pip_image);
        assertEquals(0, activity.stickerContainer.getChildCount());
        click(R.id.button_save_pip_image);
        // The save runs in the background, so the started screen is polled for rather than read at
        // once.
        assertEquals(SaveAndShareActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
    }

    /** Back closes an open tool first, then the text panel, then the page; with texts on the photo it asks, without them it hides the edit bar, then asks. */
    @Test
    public void backChainOrder() throws IOException {
        open();
        // Opens crop, then the text panel, then the layout page, so each back press has one layer
        // to close.
        click(R.id.button_pip_crop);
        click(R.id.button_pip_text);
        click(R.id.button_pip_layout);
        // The first back removes only the crop tool; the text panel and page 2 stay.
        back();
        assertNull(fragment("crop_fragment"));
        assertNotNull(fragment("text_panel"));
        assertEquals(2, activity.toolFlipper.getDisplayedChild());
        back();
        assertNull(fragment("text_panel"));
        assertEquals(2, activity.toolFlipper.getDisplayedChild());
        // With no tool or panel left, back leaves the layout page for page 8.
        back();
        assertEquals(8, activity.toolFlipper.getDisplayedChild());
        // With no texts on the photo, this back only hides the sticker edit bar and shows no
        // dialog.
        back();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, activity.stickerEditOptions.getVisibility());
        assertFalse(activity.isFinishing());
        // The next back, with nothing left to close, shows the discard prompt.
        back();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // Dismissed so the check after adding a text passes only if a new prompt is shown.
        prompt.dismiss();

        addText("hello");
        back();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** While a sticker is edited, back closes its open panel, then drops the stickers without asking. */
    @Test
    public void stickerEditBack() throws IOException {
        open();
        addCutSticker();
        // Adding a cut sticker puts the editor into sticker editing.
        assertTrue(activity.stickerEditing);
        click(R.id.btn_sticker_transparent);
        assertEquals(View.VISIBLE, activity.opacityLayout.getVisibility());
        // The first back closes only the opacity panel; the edit bar and the sticker stay.
        back();
        assertEquals(View.GONE, activity.opacityLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.stickerEditOptions.getVisibility());
        assertEquals(1, activity.stickerContainer.getChildCount());
        // The second back drops the sticker, returns to page 8 and asks nothing.
        back();
        assertEquals(0, activity.stickerContainer.getChildCount());
        assertEquals(8, activity.toolFlipper.getDisplayedChild());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Save without the permission shows the rationale; OK asks for it; the grant saves and opens the share screen. */
    @Test
    public void saveAsksForStoragePermission() throws IOException {
        open();
        // With the rationale flag set, save must explain before asking for the permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        click(R.id.button_save_pip_image);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_write_storage_rationale), shadowOf(rationale).getMessage().toString());
        // No request has been made while the rationale dialog is open.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        // Robolectric does not answer a permission request, so the grant is set and the result is
        // delivered by hand.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent share = waitForStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        // KEY_CHOOSE carries the path of the saved image, which must exist as a file.
        assertTrue(new File(share.getStringExtra("KEY_CHOOSE")).isFile());
    }

    /** Permission rules: No or a denial saves nothing; no rationale asks at once; the cut button's own request picks an image once granted. */
    @Test
    public void permissionRequestRules() throws IOException {
        open();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        click(R.id.button_save_pip_image);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button on the rationale dismisses it without any permission request.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        click(R.id.button_save_pip_image);
        // Without the rationale flag no new dialog appears: the latest is still the dismissed
        // rationale, and the request is made at once.
        assertSame(rationale, ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.PermissionsRequest save = shadowOf(activity).getLastRequestedPermission();
        // A denial must leave the editor on its own screen with nothing started.
        activity.onRequestPermissionsResult(save.requestCode, save.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertNull(startedScreen());

        open();
        // The cut button makes its own request, with a request code different from save's.
        click(R.id.button_pip_cut);
        ShadowActivity.PermissionsRequest pick = shadowOf(activity).getLastRequestedPermission();
        assertFalse(pick.requestCode == save.requestCode);
        activity.onRequestPermissionsResult(pick.requestCode, pick.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser;
        // Skips the permission-request intents that share the queue of started-for-result
        // activities.
        do {
            chooser = shadowOf(activity).getNextStartedActivityForResult();
        } while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(chooser.intent.getAction()));
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser is started for result with code 9 and wraps a GET_CONTENT intent for any
        // image type.
        assertEquals(9, chooser.requestCode);
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
    }

    /** Stickers (with their place and opacity) and texts come back after recreation, the stickers wired to the editor again. */
    @Test
    public void stickersAndTextsSurviveRecreation() throws IOException {
        open();
        StickerView sticker = addCutSticker();
        // Moves the sticker 40 right and 25 down from its centre so its matrix differs from the
        // start.
        drag(sticker, 40, 25);
        sticker.setBitmapAlpha(120);
        // A snapshot of the matrix after the drag, compared with the restored sticker's matrix
        // after recreation.
        Matrix moved = new Matrix(sticker.getStickerData().getMatrix());
        addText("hello");

        // Recreation replaces the activity instance, so the field is re-read from the controller.
        controller.recreate();
        activity = controller.get();
        idle();

        // The sticker comes back first and the text second, in the order they were added.
        assertEquals(2, activity.stickerContainer.getChildCount());
        StickerView restored = (StickerView) activity.stickerContainer.getChildAt(0);
        assertEquals(Color.GREEN, restored.stickerBitmap.getPixel(15, 10));
        assertEquals(moved, restored.getStickerData().getMatrix());
        assertEquals(120, restored.getBitmapAlpha());
        // The static lookup returns the restored sticker, showing it is connected to the new
        // activity.
        assertSame(restored, FrameEditorActivity.getStickerView(activity));
        assertEquals("hello", ((TextStickerView) activity.stickerContainer.getChildAt(1)).getTextData().text);
    }

    /** A text panel open at recreation comes back and adds its text to the new sticker layer. */
    @Test
    public void openTextPanelSurvivesRecreation() throws IOException {
        open();
        // The text panel is open at the moment of recreation and must come back with the new
        // activity.
        click(R.id.button_pip_text);
        controller.recreate();
        activity = controller.get();
        idle();
        // Typing into the restored panel must add its text to the new activity's sticker
        // container.
        typeText("again");
        assertEquals(1, activity.stickerContainer.getChildCount());
        assertEquals("again", ((TextStickerView) activity.stickerContainer.getChildAt(0)).getTextData().text);
    }

    /**
     * Index 1 of getCompoundDrawables is the top drawable; drawables from one resource share a
     * ConstantState, so the identity check tells which icon is set.
     */
    private boolean shows(int buttonId, int iconId) {
        Button button = activity.findViewById(buttonId);
        return button.getCompoundDrawables()[1].getConstantState()
                == ContextCompat.getDrawable(activity, iconId).getConstantState();
    }

    /** The button's image has white pixels: the placeholder's word. */
    private static boolean showsWhite(ImageButton button) {
        Drawable image = button.getDrawable();
        // Renders the drawable at its intrinsic size so the white word's pixels can be searched
        // for.
        Bitmap shot = Bitmap.createBitmap(image.getIntrinsicWidth(), image.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        image.setBounds(0, 0, shot.getWidth(), shot.getHeight());
        image.draw(new Canvas(shot));
        return contains(shot, Color.WHITE);
    }

    /**
     * Returns null when no fragment carries the tag, which the tests use to check that a tool or
     * panel closed.
     */
    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void back() {
        // Idled afterwards so fragment removals and dialogs posted by the back handler have run.
        activity.onBackPressed();
        idle();
    }

    private static File png(String name, int width, int height, int color) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // A solid-colour PNG; quality 100 has no effect because PNG compression is lossless.
            solid(width, height, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The cut screen's result: it writes temp.png (30x20) in the app's files. */
    private static void writeTempPng(int color) throws IOException {
        // openFileOutput writes into the app's private files directory, where the editor reads the
        // cut result.
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("temp.png", Context.MODE_PRIVATE)) {
            solid(30, 20, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A sticker as the cut screen sends it back. */
    private StickerView addCutSticker() throws IOException {
        writeTempPng(Color.GREEN);
        // Request code 10 with RESULT_OK is delivered the way the cut screen would return, so the
        // editor loads temp.png as a sticker.
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent());
        idle();
        // The last child of the container is the sticker just added.
        return (StickerView) activity.stickerContainer.getChildAt(activity.stickerContainer.getChildCount() - 1);
    }

    private void addText(String text) {
        click(R.id.button_pip_text);
        typeText(text);
    }

    private void typeText(String text) {
        // The panel is found by its tag, so it must already be open; addText opens it first.
        View panel = fragment("text_panel").getView();
        ((EditText) panel.findViewById(R.id.text_panel_input)).setText(text);
        panel.findViewById(R.id.text_panel_ok).performClick();
        idle();
    }

    private static void drag(View view, float dx, float dy) {
        // The gesture starts at the view's centre so the touch lands on the sticker.
        float[] centre = {view.getWidth() / 2f, view.getHeight() / 2f};
        long t = SystemClock.uptimeMillis();
        // Down, move and up are sent 50 ms apart, each shifted by dx and dy after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, centre[0] + dx, centre[1] + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, centre[0] + dx, centre[1] + dy, 0));
        idle();
    }

    /** The next screen started, past the system's permission requests. */
    private Intent startedScreen() {
        Intent started;
        do {
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction()));
        return started;
    }

    /** The save runs in an AsyncTask; the share screen starts when it ends. */
    private Intent waitForStartedActivity() {
        Intent started = null;
        // Up to 500 rounds with 20 ms sleeps, about 10 seconds, while the background save finishes
        // and posts its result.
        for (int i = 0; i < 500 && (started = startedScreen()) == null; i++) {
            // Idling runs the result posted to the main looper; the sleep gives the background
            // thread time to work.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of leaving the wait loop silently.
                throw new AssertionError(e);
            }
        }
        assertNotNull(started);
        return started;
    }
}
