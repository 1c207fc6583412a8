package com.evrabex.photo.main.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

import lib.photo.editor.common.PrefsStore;
import lib.photo.editor.common.ShapeEditor;
import lib.photo.editor.common.UriUtils;
import lib.photo.editor.feature.collage.assets.loader.StickerBitmapLoader;
import lib.photo.editor.feature.collage.assets.loader.StickerBitmapSource;
import lib.photo.editor.feature.collage.sticker.EraserView;
import lib.photo.editor.feature.collage.sticker.StickerActionListener;
import lib.photo.editor.feature.collage.sticker.StickerDraftView;
import lib.photo.editor.feature.collage.sticker.StickerHelper;
import lib.photo.editor.feature.collage.sticker.StickerItem;
import lib.photo.editor.feature.collage.sticker.StickerView;
import lib.photo.editor.feature.collage.transform.StickerTransformer;
import lib.photo.editor.feature.collage.util.BitmapUtils;
import lib.photo.editor.feature.effect.EffectFragment;
import lib.photo.editor.feature.effect.PipEffectPanel;
import lib.photo.editor.widget.blend.BlurMaskView;
import neon.light.photo.editor.R;
import permissions.dispatcher.PermissionRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements StickerActionListener {

    // Icons of the tool buttons in their normal state
    public static final int[] TOOL_ICONS;
    // Icons of the tool buttons in their selected state
    public static final int[] TOOL_ICONS_SELECTED;

    public ViewFlipper toolFlipper;
    public HorizontalScrollView toolScroll;

    public LinearLayout seekLayout;
    public LinearLayout mainToolbar;
    public LinearLayout opacityLayout;
    public LinearLayout optionsLayout;
    public LinearLayout blurLayout;
    public Bitmap foregroundBitmap;
    public i.a.a.a.a.a effectPipeline;
    public ShapeEditor analyticsTracker;
    public FrameLayout stickerContainer;
    public int maxSize = 600;
    public StickerDraftView skewController;
    public Map<StickerView, Bitmap> stickerBitmapCache;
    public boolean eraserActive;
    public EraserView bitmapSticker;
    public FrameLayout editorLayer;
    public BlurEraserCanvas blurEraserCanvas;
    public RelativeLayout bitmapStickerPanel;
    public StickerView selectedSticker;
    public FragmentActivity hostActivity;
    public ArrayList<View> stickerViews;

    public boolean blendEnabled;
    public BlurMaskView blendLayer;
    public boolean opacityPanelActive;
    public boolean blurPanelActive;
    public boolean optionsPanelActive;
    public SeekBar opacitySeekBar;
    public SeekBar contrastSeekBar;

    public ImageView previewImage;
    public int currentFrame;
    public SeekBar blurRadiusBar;
    public SeekBar blurStrengthSeekBar;
    public SeekBar blurSeekBar;
    public boolean isBlurActive;
    public Button[] pipButtons;
    public SeekBar eraserSizeSeekBar;
    public SeekBar eraserHardnessSeekBar;
    public StickerView stickerView;

    public Context appContext;
    public SeekBar blurHardnessSeekBar;

    public StickerBitmapSource colorSplashFilter;
    public EffectFragment backgroundHelper;
    public int currentTool;
    /**
     * -1 means no frame bitmaps are applied.
     */
    public int currentFrameIndex = -1;

    public int selectedPosition;
    public boolean isSaving;
    public int columnCount;
    public ImageButton hardnessModeButton;
    public ImageButton sizeModeButton;
    public ImageButton opacityModeButton;
    public View addTextWatermarkView;
    public boolean isLoading;

    public Bitmap originalBitmap;
    public Bitmap originalBitmap2;
    public Bitmap backgroundBitmap;
    public Bitmap eraserBitmap;
    public boolean editorEnabled;
    public Bitmap blurBitmap;
    public Bitmap blurredBitmap;
    public Matrix transformMatrix;
    public Matrix inverseMatrix;
    public PipEffectPanel blurTool;
    public Animation slideInAnimation;
    public Animation backInAnimation;
    public Animation backOutAnimation;
    public Animation slideOutAnimation;
    public Matrix imageMatrix;
    public int blurMode;
    public StickerHelper stickerManager;
    public String[] cutAssetNames;

    public FrameEditorActivity() {
        this.columnCount = 4;
        this.hostActivity = this;
        this.stickerViews = new ArrayList<>();
        this.appContext = this;
        // -1 means no tool button is highlighted yet.
        this.selectedPosition = -1;
        this.isSaving = false;
        this.isLoading = false;
        this.eraserActive = false;
        this.optionsPanelActive = false;
        this.opacityPanelActive = false;
        this.blurPanelActive = false;
        this.isBlurActive = true;
        this.blurMode = 2;
        this.stickerBitmapCache = new HashMap<>();
        this.transformMatrix = new Matrix();
        this.inverseMatrix = new Matrix();
        this.editorEnabled = true;
    }

    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            // Runs off the UI thread. Only the rendering happens here, and no views are touched.
            return blurEraserCanvas.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The container is cleared and any pattern edit is finished before the new bitmap is
            // handed to the canvas.
            stickerContainer.removeAllViews();
            FrameEditorActivity.setShopFragment(FrameEditorActivity.this, null);
            if (!FrameEditorActivity.getPatternList(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.finishPatternEdit(FrameEditorActivity.this);
            }
            blurEraserCanvas.setBlurEraserBitmap(bitmap);
        }
    }

    /**
     * Switches the tool flipper to the page of the given tool and highlights its button
     */
    public void selectToolPage(final int tool) {
        if (toolFlipper == null) return;

        // Read before switching. The chosen animations depend on which page is being left.
        final int currentPage = toolFlipper.getDisplayedChild();

        switch (tool) {
            case 0:
                // The button is highlighted before the early return, so the highlight is refreshed
                // even when the page does not change.
                highlightToolButton(0);
                if (currentPage == 0) return;

                // Page 0 is always entered with the back animations, from any page.
                toolFlipper.setInAnimation(backInAnimation);
                toolFlipper.setOutAnimation(backOutAnimation);
                toolFlipper.setDisplayedChild(0);
                break;

            case 1:
                highlightToolButton(1);
                if (currentPage == 1) return;

                // Page 1 slides forward only when coming from page 0, and moves back from every
                // other page.
                if (currentPage == 0) {
                    toolFlipper.setInAnimation(slideOutAnimation);
                    toolFlipper.setOutAnimation(slideInAnimation);
                } else {
                    toolFlipper.setInAnimation(backInAnimation);
                    toolFlipper.setOutAnimation(backOutAnimation);
                }
                toolFlipper.setDisplayedChild(1);
                break;

            case 2:
                highlightToolButton(2);
                if (currentPage == 2) return;

                // Pages 2 to 7 use the back animations only when leaving page 8. From every other
                // page they slide forward.
                if (currentPage == 8) {
                    toolFlipper.setInAnimation(backInAnimation);
                    toolFlipper.setOutAnimation(backOutAnimation);
                } else {
                    toolFlipper.setInAnimation(slideOutAnimation);
                    toolFlipper.setOutAnimation(slideInAnimation);
                }
                toolFlipper.setDisplayedChild(2);
                break;

            case 3:
                highlightToolButton(3);
                if (currentPage == 3) return;

                if (currentPage == 8) {
                    toolFlipper.setInAnimation(backInAnimation);
                    toolFlipper.setOutAnimation(backOutAnimation);
                } else {
                    toolFlipper.setInAnimation(slideOutAnimation);
                    toolFlipper.setOutAnimation(slideInAnimation);
                }
                toolFlipper.setDisplayedChild(3);
                break;

            case 4:
                highlightToolButton(4);
                if (currentPage == 4) return;

                if (currentPage == 8) {
                    toolFlipper.setInAnimation(backInAnimation);
                    toolFlipper.setOutAnimation(backOutAnimation);
                } else {
                    toolFlipper.setInAnimation(slideOutAnimation);
                    toolFlipper.setOutAnimation(slideInAnimation);
                }
                toolFlipper.setDisplayedChild(4);
                break;

            case 5:
                highlightToolButton(5);
                if (currentPage == 5) return;

                if (currentPage == 8) {
                    toolFlipper.setInAnimation(backInAnimation);
                    toolFlipper.setOutAnimation(backOutAnimation);
                } else {
                    toolFlipper.setInAnimation(slideOutAnimation);
                    toolFlipper.setOutAnimation(slideInAnimation);
                }
                toolFlipper.setDisplayedChild(5);
                break;

            case 6:
                highlightToolButton(6);
                if (currentPage == 6) return;

                if (currentPage == 8) {
                    toolFlipper.setInAnimation(backInAnimation);
                    toolFlipper.setOutAnimation(backOutAnimation);
                } else {
                    toolFlipper.setInAnimation(slideOutAnimation);
                    toolFlipper.setOutAnimation(slideInAnimation);
                }
                toolFlipper.setDisplayedChild(6);
                break;

            case 7:
                highlightToolButton(7);
                if (currentPage == 7) return;

                if (currentPage == 8) {
                    toolFlipper.setInAnimation(backInAnimation);
                    toolFlipper.setOutAnimation(backOutAnimation);
                } else {
                    toolFlipper.setInAnimation(slideOutAnimation);
                    toolFlipper.setOutAnimation(slideInAnimation);
                }
                toolFlipper.setDisplayedChild(7);
                break;

            case 8:
                // Page 8 has no button. Passing -1 clears the highlight, and the -1 stored as
                // selectedPosition makes the next call skip the restore step.
                highlightToolButton(-1);
                if (currentPage == 8) return;

                // Page 8 is always entered with the forward animations.
                toolFlipper.setInAnimation(slideOutAnimation);
                toolFlipper.setOutAnimation(slideInAnimation);
                toolFlipper.setDisplayedChild(8);
                break;

            default:
        }
    }

    public final void revealToolbar() {
        // Runs only while the scroll is offset, so calling this when the toolbar is already in
        // place changes nothing.
        if (toolScroll.getTranslationY() != 0) {
            // The zero-duration step puts the scroll one full height down, so the 200 ms slide to
            // 0 starts from just below its resting place.
            toolScroll.animate().translationY(toolScroll.getHeight()).setDuration(0).start();
            toolScroll.animate().translationY(0).setDuration(200).start();
            toolFlipper.animate().translationY(0).setDuration(200).start();
            findViewById(R.id.rlt_pip_decoration_line).setVisibility(View.VISIBLE);
        }
    }

    public final void highlightToolButton(final int tool) {
        // The buttons are looked up once. Their order defines the index used by TOOL_ICONS,
        // TOOL_ICONS_SELECTED and selectedPosition.
        if (pipButtons == null) {
            pipButtons = new Button[]{
                    (Button) findViewById(R.id.button_frame_overlay),
                    (Button) findViewById(R.id.button_pip),
                    (Button) findViewById(R.id.button_pip_layout),
                    (Button) findViewById(R.id.button_pip_sticker),
                    (Button) findViewById(R.id.button_pip_blender),
                    (Button) findViewById(R.id.button_pip_blur),
                    (Button) findViewById(R.id.button_pip_watermark),
                    (Button) findViewById(R.id.button_pip_cartoon),
                    (Button) findViewById(R.id.button_pip_cut),
                    (Button) findViewById(R.id.button_pip_dispersion),
                    (Button) findViewById(R.id.button_pip_brushes)
            };
        }

        // Restore the previously highlighted button
        if (selectedPosition >= 0) {
            final Button tmp = pipButtons[selectedPosition];
            tmp.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.d(this,
                    TOOL_ICONS[selectedPosition]), null, null);
            tmp.setTextColor(ContextCompat.b(this,
                    R.color.black_30));
        }

        // Out-of-range values such as -1 leave every button in its normal state.
        if (tool >= 0 && tool < TOOL_ICONS_SELECTED.length) {
            final Button button = pipButtons[tool];
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.d(this,
                    TOOL_ICONS_SELECTED[tool]), null, null);
        }

        selectedPosition = tool;
    }

    public final void refreshStickers() {
        // Only StickerView children are refreshed. Other children of the container are left alone.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                sticker.refreshState();
            }
        }
    }

    public final int readImageRotation(Uri photo) {
        if (photo != null) {
            String newPhotoPath = UriUtils.getPath(this, photo);
            try {
                return BitmapUtils.readRotation(newPhotoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null uri or a failed read yields 0, meaning no rotation.
        return 0;
    }

    public void toggleEffectFragment(boolean show) {
        // A transaction is committed only when the fragment's current state differs from the
        // requested one. The container is brought to front in either case.
        if (show && backgroundHelper.isHidden()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction ft = fragmentManager.a();
            ft.q(backgroundHelper);
            ft.g();
        }

        if (!show && backgroundHelper.isVisible()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction ft = fragmentManager.a();
            ft.l(backgroundHelper);
            ft.g();
        }

        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.DecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(StickerTransformer mStickerTransformer) {
                    mStickerTransformer.applyMatrix(getPipMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }

    /**
     * Returns the shared transformMatrix instance, so each call overwrites what earlier callers
     * received. Callers must use or copy the result before the next call.
     */
    public Matrix getPipMatrix() {
        this.transformMatrix.reset();
        this.inverseMatrix.reset();
        this.transformMatrix.set(this.imageMatrix);

        this.transformMatrix.postConcat(this.inverseMatrix);
        return this.transformMatrix;
    }

    public final void storeOriginalBitmap(Bitmap viewBitmap) {
        originalBitmap2 = Bitmap.createBitmap(viewBitmap);
        blurredBitmap = Bitmap.createBitmap(viewBitmap);
    }

    public final List<StickerItem> loadCutoutStickers(final String parent) {
        previewImage.setVisibility(View.VISIBLE);
        // Hides nothing else: an IOException while listing leaves the list empty rather than
        // failing, and every item gets type 3 with the path "cut/<parent>/<child>".
        final List<StickerItem> items = new ArrayList<>();
        try {
            for (final String child : getAssets().list("cut/" + parent)) {
                final StickerItem item = new StickerItem(-1, "cut/" + parent + "/" + child);
                item.setType(3);
                items.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Path of the first image in the first readable cut asset folder
     */
    public final String findFirstCutoutPath() {
        previewImage.setVisibility(View.GONE);
        try {
            cutAssetNames = getAssets().list("cut");
            if (cutAssetNames != null && cutAssetNames.length > 0) {
                for (int i = 0; i < cutAssetNames.length; i++) {
                    try {
                        // An IOException here moves on to the next folder. An empty folder makes
                        // childrens[0] throw past this catch into the outer one, which ends the
                        // search with null.
                        String[] childrens = getAssets().list("cut/" + cutAssetNames[i]);
                        final StickerItem item = new StickerItem(-1, "cut/" + cutAssetNames[i] + "/" + childrens[0]);
                        return item.getPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * List stickers in the cut assets
     *
     * @return list of stickers
     */
    public final List<StickerItem> listCutoutStickers() {
        previewImage.setVisibility(View.GONE);
        final ArrayList<StickerItem> items = new ArrayList<>();

        try {
            cutAssetNames = getAssets().list("cut");
            if (cutAssetNames != null && cutAssetNames.length > 0) {
                for (int i = 0; i < cutAssetNames.length; i++) {
                    try {
                        // An IOException here skips only this folder. An empty folder makes
                        // childrens[0] throw outside that catch, so the outer catch ends the
                        // listing and returns the items gathered so far.
                        String[] childrens = getAssets().list("cut/" + cutAssetNames[i]);
                        final StickerItem item = new StickerItem(-1, "cut/" + cutAssetNames[i] + "/" + childrens[0]);
                        item.setType(3);
                        items.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

        }

        return items;
    }

    public final void startEraser() {
        eraserActive = true;
        if (bitmapSticker != null) {
            bitmapSticker = null;
        }
        bitmapSticker = new EraserView(this, stickerView);
        bitmapSticker.setBitmapAlpha(stickerView.getBitmapAlpha());
        bitmapSticker.setUndoRedoStageChangeListener(undoListener);
        bitmapSticker.setPipMatrix(imageMatrix);
        bitmapSticker.setPipView(blurEraserCanvas);
        // Restore the saved eraser settings once the view is ready
        bitmapSticker.postDelayed(new Runnable() {
            public void run() {
                sizeModeButton.setSelected(true);
                opacityModeButton.setSelected(false);
                hardnessModeButton.setSelected(false);
                int valueSettingEraser = PrefsStore.getInt(FrameEditorActivity.this, "sizeEraserSticker", 50);
                int valueEraserHardness = PrefsStore.getInt(FrameEditorActivity.this, "hardnessEraser", 50);
                eraserSizeSeekBar.setProgress(valueSettingEraser);
                eraserHardnessSeekBar.setProgress(valueEraserHardness);
                // The stored seek value is mapped through interpolate into the range 0 to a fifth
                // of the sticker bitmap width, using integer division. For example, a width of 500
                // gives an upper bound of 100.
                bitmapSticker.setSizeEraser((int) interpolate(valueSettingEraser, 0f, stickerView.stickerBitmap.getWidth() / 5));
                bitmapSticker.setHardnessEraser(valueEraserHardness);

            }
        }, 50);
        editorLayer.addView(bitmapSticker);
        deselectAllStickers();
        bitmapStickerPanel.setVisibility(View.VISIBLE);
        bitmapStickerPanel.bringToFront();
        mainToolbar.setVisibility(View.INVISIBLE);
        // When the editor is not enabled, the preview state is toggled so the eraser works on the
        // editable view.
        if (!editorEnabled) {
            togglePreviewState();
        }
    }

    public final void startStickerDraft() {
        // isLoading stays true while the draft view is open and is cleared by finishStickerDraft.
        isLoading = true;
        skewController = new StickerDraftView(this, stickerView, stickerView.getSavedStickerBitmap());
        // The sticker is made invisible while the draft view draws in its place.
        // finishStickerDraft restores it to 255, not to any earlier alpha.
        stickerView.setBitmapAlpha(0);
        editorLayer.addView(skewController);
        seekLayout.setVisibility(View.VISIBLE);
        mainToolbar.setVisibility(View.INVISIBLE);
    }

    public final void deactivateBlendLayer() {
        // Does nothing unless blending is enabled and a blend layer exists.
        if (blendEnabled) {
            BlurMaskView layer = blendLayer;
            if (layer != null) {
                layer.setActive(false);
            }
        }
    }

    public final void showOpacityPanel() {
        opacityPanelActive = true;
        mainToolbar.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.VISIBLE);
        // The seek bar starts from the sticker's current alpha.
        opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
    }

    public final void hideOpacityPanel() {
        opacityPanelActive = false;
        mainToolbar.setVisibility(View.VISIBLE);
        opacityLayout.setVisibility(View.GONE);
    }

    public final void showBlurStickerPanel() {
        blurPanelActive = true;
        mainToolbar.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        // The sticker's blur value is converted into seek-bar progress before display.
        blurSeekBar.setProgress(BitmapUtils.toBlurProgress(stickerView.getBlurSticker()));
    }

    public final void showOptionsPanel() {
        optionsPanelActive = true;
        mainToolbar.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns null when the asset cannot be opened or decoded. The stream is closed in every case.
     */
    public final Bitmap loadAssetBitmap(final String path) {
        AssetManager assetManager = appContext.getAssets();
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            stream = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException localIOException) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException localIOException2) {
                    localIOException2.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public final void applyFrameBitmaps(int tag, Bitmap foreground, Bitmap background) {
        // A negative tag is clamped, so -1 is never stored while both bitmaps are present.
        if (tag < 0) tag = 0;
        if (foreground != null && background != null) {
            currentFrameIndex = tag;
            // The previous foreground and background are recycled before being replaced, so
            // nothing else may keep drawing them after this call.
            if (foregroundBitmap != null) {
                foregroundBitmap.recycle();
            }
            foregroundBitmap = foreground;
            if (originalBitmap != null) {
                originalBitmap.recycle();
            }
            originalBitmap = background;
            if (blurEraserCanvas != null) {
                blurEraserCanvas.fitBitmap();
                blurEraserCanvas.invalidate();
            }
            BitmapUtils.onBitmapsChanged(appContext);
        } else {
            // If either bitmap is null, nothing is replaced: the old bitmaps stay, the frame index
            // reads -1 (no frame), and the canvas is refitted anyway.
            currentFrameIndex = -1;
            if (blurEraserCanvas != null) {
                blurEraserCanvas.fitBitmap();
                blurEraserCanvas.invalidate();
            }
        }
    }

    /**
     * Scans a file into the media database
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        /**
         * Connecting is asynchronous, so the scan is started in onMediaScannerConnected, and the
         * connection is closed once that scan completes.
         */
        public MediaScanClient(final Context context, final File file, final String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(final String path, final Uri uri) {
            scanner.disconnect();
        }
    }

    public void showPermissionDialog(final PermissionRequest callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.k(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                callback.a();
            }
        });
        builder.h(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                callback.cancel();
            }
        });
        builder.n(R.string.permission_education_title);
        builder.d(false);
        builder.g(R.string.permission_write_storage_rationale);
        builder.p();
    }

    @Override
    public void onStickerAdded(StickerItem stickerData, int currentStickerColor) {
        // The delete and zoom icons are decoded once and shared by every sticker created
        // afterwards.
        if (blurBitmap == null) {
            blurBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        }
        if (eraserBitmap == null) {
            eraserBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        }

        // Type 0 loads from assets and type 2 from a file path. Any other type uses the bitmap
        // already held by the item.
        if (stickerData.getType() == 0) {
            Bitmap fromAsset = StickerBitmapLoader.loadFromAssets(this, stickerData.assetPath, -1);
            if (fromAsset == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                selectedSticker = new StickerView(this, fromAsset, null, blurBitmap, eraserBitmap, stickerData.stickerTag, null);

                selectedSticker.setTextAndStickerSelectedListner(StickerHelper.createSelectionListener(stickerContainer));
                selectedSticker.setStickerViewEditModeListener(stickerListener);
                selectStickerView(selectedSticker);
                stickerContainer.addView(selectedSticker);
            }
        } else if (stickerData.getType() == 2) {
            Bitmap fromAsset = StickerBitmapLoader.loadFromFile(stickerData.filePath, -1);
            if (fromAsset != null) {
                selectedSticker = new StickerView(this, fromAsset, null,
                        blurBitmap, eraserBitmap, stickerData.stickerTag, stickerData.filePath);
                selectedSticker.setTextAndStickerSelectedListner(StickerHelper.createSelectionListener(stickerContainer));
                selectedSticker.setStickerViewEditModeListener(stickerListener);
                // File stickers are selected only when currentFrame is neither -1 nor -2. They are
                // still added to the container in every case.
                if (currentFrame != -1 && currentFrame != -2) {
                    selectStickerView(selectedSticker);
                }
                stickerContainer.addView(selectedSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            Bitmap fromAsset = stickerData.getBitmap();
            if (fromAsset == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
            } else {
                selectedSticker = new StickerView(this, fromAsset, null, blurBitmap, eraserBitmap, stickerData.stickerTag, null);
                selectedSticker.setTextAndStickerSelectedListner(StickerHelper.createSelectionListener(stickerContainer));
                selectedSticker.setStickerViewEditModeListener(stickerListener);
                selectStickerView(selectedSticker);
                stickerContainer.addView(selectedSticker);
            }
        }
        isSaving = true;
        // The cache maps the selected sticker view to the bitmap it reports as saved at this
        // moment.
        stickerBitmapCache.put(selectedSticker, selectedSticker.getSavedStickerBitmap());
        switchToStickerMode();
    }

    @Override
    public void onStickerRemoved(StickerItem stickerData, int currentStickerColor) {

    }

    public final void finishStickerDraft(boolean changeSticker) {
        // With no draft open this returns at once, so repeat calls do nothing.
        if (skewController == null) return;

        // Only a confirmed change adopts the draft's bitmap and resets the sticker transform.
        // Otherwise the sticker keeps its old source.
        if (changeSticker) {
            stickerView.setStickerSource(skewController.getSourceBitmap());
            stickerView.resetTransform(0, 0, 0, 0, 0);
        }
        stickerView.setBitmapAlpha(255);
        editorLayer.removeView(skewController);
        skewController = null;

        seekLayout.setVisibility(View.GONE);
        mainToolbar.setVisibility(View.VISIBLE);
        isLoading = false;
    }
}
