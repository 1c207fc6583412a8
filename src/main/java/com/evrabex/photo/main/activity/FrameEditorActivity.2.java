package com.evrabex.photo.main.activity;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import com.evrabex.photo.widgets.CircleSizePaint;

import lib.frame.editor.main.adapter.PatternAdapter;
import lib.frame.editor.main.blur.EffectBlurFragment;
import lib.frame.editor.main.fragment.BlurToolFragment;
import lib.frame.editor.main.fragment.BrushesFragment;
import lib.frame.editor.main.fragment.FilterFragment;
import lib.frame.editor.main.fragment.FullEffectFragment;
import lib.frame.editor.main.fragment.GlitchFragment;
import lib.frame.editor.main.fragment.MotionFragment;
import lib.frame.editor.main.fragment.PipFragment;
import lib.frame.editor.main.fragment.ShopFragment;
import lib.frame.editor.main.overlay.tool.OverlayTool;
import lib.frame.editor.main.tools.crop.CropFragment;
import lib.frame.editor.main.tools.decor.StickerContentView;
import lib.frame.editor.main.tools.decor.StickerTransformer;
import lib.frame.editor.main.tools.dispersion.DispersionFragment;
import lib.frame.editor.main.tools.frame.FrameHelper;
import lib.frame.editor.main.tools.sticker.StickerActionListener;
import lib.frame.editor.main.tools.sticker.StickerDraftView;
import lib.frame.editor.main.tools.sticker.StickerItem;
import lib.frame.editor.main.tools.sticker.StickerView;
import lib.frame.editor.main.tools.tracking.EventLogger;
import lib.frame.editor.shape.ShapeEditor;
import lib.frame.editor.view.mask.BlurMaskView;

import neon.light.photo.editor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen. The static accessors take the activity as an argument; BlurEraserTask reaches
 * selectedSticker, stickerViews and attachStickerViews through them.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements StickerActionListener {
    public static final int[] TOOL_ICONS;
    public static final int[] TOOL_ICONS_SELECTED;
    public LinearLayout bottomBarLayout;
    public BrushesFragment brushesFragment;
    public FrameHelper frameHelper;
    public FrameLayout stickerContainer;
    public LinearLayout frameTransparentLayout;
    public FrameLayout overlayContainer;
    public TextView frameTransparentText;
    public PatternAdapter activeFilter;
    public StickerContentView contentManager;
    public RecyclerView recyclerView;
    public FrameLayout blurContainer;
    public ViewFlipper toolFlipper;
    public LinearLayout mainToolbar;
    public ShopFragment shopFragment;
    public RelativeLayout bitmapStickerPanel;
    public FullEffectFragment backgroundHelper;
    public LinearLayout blurPanel;
    public FilterFragment editorState;
    public LinearLayout hairColorLayout;
    public OverlayTool overlayTool;
    public BlurMaskView blendLayer;
    public boolean imageLoaded;
    public RelativeLayout topPanel;
    public LinearLayout blurOptionsLayout;
    public RelativeLayout backgroundPanel;
    public SeekBar contrastSeekBar;
    public SeekBar opacitySeekBar;
    public SeekBar sizeSeekBar;
    public SeekBar blurHardnessSeekBar;
    public SeekBar blurStrengthSeekBar;
    public TextView blurLabel;
    public CircleSizePaint brushSizePaint;
    public i.a.a.a.a.a effectPipeline;
    public StickerView selectedSticker;
    public ImageButton opacityModeButton;
    public StickerDraftView skewController;
    public Bitmap originalBitmap;
    public View addTextWatermarkView;
    public View overlayView;
    public Bitmap blurredBitmap;
    public int shadowProgress;
    public ShapeEditor shapeEditor;
    public CropFragment cropFragment;
    public Matrix backgroundMatrix;
    public int selectedButtonId;
    public Matrix frameMatrix;
    public DispersionFragment dispersionFragment;
    public GlitchFragment glitchFragment;
    public EffectBlurFragment effectBlurFragment;
    public TextView blurValueText;
    public BlurEraserCanvas blurEraserCanvas;
    public float adBannerHeight;
    public BlurToolFragment blurTool;
    public int selectedTabIndex;
    public MotionFragment motionFragment;
    public Animation slideInAnimation;
    public Bitmap blurBitmap;
    public Animation slideOutAnimation;
    public PipFragment blendFragment;
    public int outputSize = 600;
    /**
     * trackSave compares the action against these two values to choose the event name; any other
     * value still saves but logs nothing.
     */
    public int saveQuitAction = 4;
    public int saveNormalAction = 3;
    public FragmentActivity hostActivity = this;
    public Context appContext = this;
    /**
     * The blurred bitmap is handed to the tool fragments only when this is 0 or 2, so with the
     * default of 2 the processed bitmap is used as soon as one exists.
     */
    public int blurMode = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    public int tabIndex = 0;
    public int toolIndex = 0;
    /**
     * -1 means no pattern is selected, and reloadPatternBitmap then shows originalBitmap.
     */
    public int currentPatternIndex = -1;
    public int currentFrameIndex = -1;
    public boolean isSaving = false;
    public boolean blurAlphaActive = false;
    public boolean eraserActive = false;
    public boolean blurSizeActive = false;
    public boolean isBackgroundFront = false;
    public boolean editorEnabled = true;
    public int lastSelectedId = -1;
    /**
     * setupPatternList applies the fall-down layout animation only while this is false.
     */
    public boolean isBlurActive = true;
    public ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * Renders the eraser canvas off the UI thread, then rebuilds the sticker layer and installs
     * the result on the UI thread.
     */
    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... params) {
            return FrameEditorActivity.this.blurEraserCanvas.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The container is emptied and the selection cleared before the saved sticker views
            // are attached again, so attachStickerViews always starts from an empty container.
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            FrameEditorActivity.setSelectedSticker(FrameEditorActivity.this, null);
            // With no saved sticker views the container stays empty.
            if (!FrameEditorActivity.getStickerViews(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.finishPatternEdit(FrameEditorActivity.this);
            }
            // The rendered bitmap is installed only after the sticker layer is rebuilt.
            FrameEditorActivity.this.blurEraserCanvas.setBlurEraserBitmap(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Connects in the constructor. The scan is requested from the connection callback and the
     * connection is released once that one file has been scanned.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file, String mime) {
            filePath = file.getAbsolutePath();
            scanner = new MediaScannerConnection(context, this);
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // scanFile needs a live connection, so the request waits for this callback rather than
            // being made in the constructor.
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Only one file is scanned per client, so the first completion ends the connection.
            scanner.disconnect();
        }
    }

    /**
     * Every child added to the watched container is cast to DecorateView; adding any other view
     * type throws ClassCastException.
     */
    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnTouchUpListener() {
                @Override
                public void onTouchUp(StickerTransformer transformer) {
                    // The pip matrix is read when the touch is released, not when the child was
                    // added, so later changes to it are picked up.
                    transformer.applyMatrix(FrameEditorActivity.this.getPipMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {}
    }

    public static void reloadPattern(FrameEditorActivity frameEditorActivity) {
        frameEditorActivity.reloadPatternBitmap();
    }

    public static CircleSizePaint getCircleSizePaint(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.brushSizePaint;
    }

    public static int setSelectedButtonId(FrameEditorActivity frameEditorActivity, int buttonId) {
        frameEditorActivity.selectedButtonId = buttonId;
        return buttonId;
    }

    public static TextView getTitleView(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.blurLabel;
    }

    public static FrameLayout getBottomFrameLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.blurContainer;
    }

    public static SeekBar getBrushSeekBar(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.contrastSeekBar;
    }

    public static LinearLayout getBottomLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.mainToolbar;
    }

    public static GlitchFragment getGlitchFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.glitchFragment;
    }

    public static RelativeLayout getLeftRelativeLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.bitmapStickerPanel;
    }

    public static EffectBlurFragment getEffectBlurFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.effectBlurFragment;
    }

    public static LinearLayout getMiddleLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.blurPanel;
    }

    public static BlurToolFragment getMotionSource(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.blurTool;
    }

    public static LinearLayout getRightLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.hairColorLayout;
    }

    public static MotionFragment getMotionFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.motionFragment;
    }

    public static RelativeLayout getTopRelativeLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.topPanel;
    }

    public static boolean setEraserActive(FrameEditorActivity frameEditorActivity, boolean active) {
        frameEditorActivity.eraserActive = active;
        return active;
    }

    public static LinearLayout getTopLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.blurOptionsLayout;
    }

    public static PipFragment getPipFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.blendFragment;
    }

    public static RelativeLayout getBottomRelativeLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.backgroundPanel;
    }

    public static BrushesFragment getBrushesFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.brushesFragment;
    }

    public static void refreshLayout(FrameEditorActivity frameEditorActivity) {
        frameEditorActivity.applyStickerColor();
    }

    public static ArrayList getStickerViews(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.stickerViews;
    }

    public static DispersionFragment getDispersionFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.dispersionFragment;
    }

    public static void finishPatternEdit(FrameEditorActivity frameEditorActivity) {
        frameEditorActivity.attachStickerViews();
    }

    public static boolean isEditing(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.hasStickerChild();
    }

    public static SeekBar getBlurHardnessSeekBar(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.blurHardnessSeekBar;
    }

    /**
     * Forwards to runBlurTask; the flag only decides whether the eraser re-render task is started.
     */
    public static void setBlurVisible(FrameEditorActivity frameEditorActivity, boolean runTask) {
        frameEditorActivity.runBlurTask(runTask);
    }

    public static SeekBar getBlurStrengthSeekBar(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.blurStrengthSeekBar;
    }

    public static StickerView getSelectedSticker(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.selectedSticker;
    }

    public static boolean getSaving(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.isSaving;
    }

    public static StickerView setSelectedSticker(FrameEditorActivity frameEditorActivity, StickerView stickerView) {
        frameEditorActivity.selectedSticker = stickerView;
        return stickerView;
    }

    public static boolean setSaving(FrameEditorActivity frameEditorActivity, boolean saving) {
        frameEditorActivity.isSaving = saving;
        return saving;
    }

    public static StickerView.StickerEditModeListener getStickerListener(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.stickerListener;
    }

    public static i.a.a.a.a.a getEffectPipeline(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.effectPipeline;
    }

    /**
     * Reuses the fragment registered under "brushes_fragment" so only one instance exists. A found
     * instance gets its listener and bitmap set again so it works on the current state.
     */
    public final void showBrushesFragment() {
        FrameLayout brushContainer = (FrameLayout) findViewById(R.id.pip_brushes_fragment_container);
        brushContainer.bringToFront();
        brushesFragment = (BrushesFragment) getSupportFragmentManager()
                .findFragmentByTag("brushes_fragment");
        if (brushesFragment == null) {
            brushesFragment = BrushesFragment.newInstance();
            brushesFragment.setListener(brushesListener);
            // the processed bitmap is only reused in blur modes 0 and 2
            if (blurredBitmap != null && !blurredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                brushesFragment.setBitmap(blurredBitmap);
            } else {
                brushesFragment.setBitmap(originalBitmap);
            }
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction
                    .c(R.id.pip_brushes_fragment_container, brushesFragment, "brushes_fragment");
            transaction.g();
        } else {
            brushesFragment.setListener(brushesListener);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                brushesFragment.setBitmap(blurredBitmap);
            } else {
                brushesFragment.setBitmap(originalBitmap);
            }
        }
    }

    /**
     * actionID comes back as the request code of the result. When no app can handle the chooser, a
     * toast is shown instead of the exception escaping.
     */
    public void pickImage(int actionID) {
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture"), actionID);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Same reuse-by-tag rule as the brushes tool. Intent extras are passed as arguments only when
     * a new fragment is created.
     */
    public void showCropFragment() {
        FrameLayout cropContainer = (FrameLayout) findViewById(R.id.crop_fragment_container);
        cropContainer.bringToFront();
        cropFragment = (CropFragment) getSupportFragmentManager()
                .findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setListener(cropListener);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                cropFragment.setBitmap(blurredBitmap);
            } else {
                cropFragment.setBitmap(originalBitmap);
            }
            cropFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.c(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            transaction.g();
        } else {
            cropFragment.setListener(cropListener);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                cropFragment.setBitmap(blurredBitmap);
            } else {
                cropFragment.setBitmap(originalBitmap);
            }
        }
    }

    /**
     * The toolbar is restored and editor mode is entered without waiting for the render. The new
     * bitmap arrives later in BlurEraserTask.onPostExecute.
     */
    public final void runBlurTask(boolean runTask) {
        restoreToolbar();
        if (runTask) {
            new BlurEraserTask().execute(new Void[0]);
        }
        switchToEditorMode();
    }

    /**
     * Reuses the fragment tagged "dispersion_fragment" when one exists, and refreshes its listener
     * and bitmap.
     */
    public final void showDispersionFragment() {
        FrameLayout dispersionContainer = (FrameLayout) findViewById(R.id.pip_dispersion_fragment_container);
        dispersionContainer.bringToFront();
        dispersionFragment = (DispersionFragment) getSupportFragmentManager()
                .findFragmentByTag("dispersion_fragment");
        if (dispersionFragment == null) {
            dispersionFragment = new DispersionFragment();
            dispersionFragment.setListener(dispersionListener);
            dispersionFragment.setBitmap(originalBitmap);
            dispersionFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.c(R.id.pip_dispersion_fragment_container, dispersionFragment,
                    "dispersion_fragment");
            transaction.g();
        } else {
            dispersionFragment.setListener(dispersionListener);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                dispersionFragment.setBitmap(blurredBitmap);
            } else {
                dispersionFragment.setBitmap(originalBitmap);
            }
            // Only a hidden fragment gets this extra transaction; a visible one is left as it is.
            if (dispersionFragment.isHidden()) {
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.q(dispersionFragment);
                transaction.g();
            }
        }
    }

    /**
     * When hasNoPattern is true, the no-pattern entry is inserted at index 0 of the caller's list.
     * That shifts every other item's position by one, and the list must accept insertion: a
     * fixed-size list throws UnsupportedOperationException.
     */
    public final void setupPatternList(List<StickerItem> data, boolean hasNoPattern) {
        bottomBarLayout = (LinearLayout) findViewById(R.id.pattern_container);
        if (hasNoPattern) {
            data.add(0, new StickerItem(R.drawable.no_pattern));
        }
        activeFilter = new PatternAdapter(data, this,
                R.layout.item_overlay_pattern);
        // Selection highlighting is turned off; a click is handled only through placeItem.
        activeFilter.setHighlightSelected(false);
        activeFilter.setAnimated(true);
        activeFilter.setOnItemClickListener(new PatternAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                FrameEditorActivity.placeItem(FrameEditorActivity.this, item, position);
            }
        });
        LinearLayoutManager patternLayoutManager = new LinearLayoutManager(
                appContext);
        patternLayoutManager.v2(
                LinearLayoutManager.HORIZONTAL);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        recyclerView.setLayoutManager(patternLayoutManager);
        if (!isBlurActive) {
            recyclerView.setLayoutAnimation(controller);
        }
        recyclerView.setAdapter(activeFilter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public final void showMotionBlurFragment() {
        FrameLayout motionBlurContainer = (FrameLayout) findViewById(R.id.motion_fragment_container);
        motionBlurContainer.bringToFront();
        effectBlurFragment = (EffectBlurFragment) getSupportFragmentManager()
                .findFragmentByTag("effect_blur_fragment");
        if (effectBlurFragment == null) {
            effectBlurFragment = EffectBlurFragment.newInstance();
            effectBlurFragment.setListener(effectBlurListener);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                effectBlurFragment.setBitmap(blurredBitmap);
            } else {
                effectBlurFragment.setBitmap(originalBitmap);
            }
            effectBlurFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.c(R.id.motion_fragment_container, effectBlurFragment, "effect_blur_fragment");
            transaction.g();
        } else {
            effectBlurFragment.setListener(effectBlurListener);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                effectBlurFragment.setBitmap(blurredBitmap);
            } else {
                effectBlurFragment.setBitmap(originalBitmap);
            }
        }
    }

    /**
     * Maps a 0..100 progress linearly onto min..max. For example, progress 25 with min 0 and max
     * 20 gives 5.0. Progress outside 0..100 extrapolates past the bounds.
     */
    public float interpolate(int progress, float min, float max) {
        return (max - min) * progress / 100.0F + min;
    }

    /**
     * Creates the filter fragment only once; later calls keep the first instance and its first
     * bitmap. It is configured here but not added to any container.
     */
    public final void initFilterFragment() {
        if (editorState == null) {
            editorState = new FilterFragment();
            editorState.setBitmap(originalBitmap);
            editorState.setFullMode(true);
            editorState.setActivity(this);
            editorState.setListener(new FilterFragment.FilterListener() {
                @Override
                public void onFilterPreview(Bitmap bitmap) {
                    // Preview and apply do the same thing: the new bitmap replaces blurredBitmap
                    // and the canvas is redrawn, so a preview is visible at once. The previous
                    // bitmap is dropped, not recycled, here.
                    blurredBitmap = bitmap;
                    blurEraserCanvas.postInvalidate();
                }

                @Override
                public void onFilterApplied(Bitmap bitmap) {
                    blurredBitmap = bitmap;
                    blurEraserCanvas.postInvalidate();
                }
            });
        }
    }

    /**
     * Matches are collected before anything is removed. Removing while indexing the children would
     * shift later views down and skip some of them. Only StickerView children are removed; other
     * children stay.
     */
    public final void removeStickerViews() {
        int childCount = stickerContainer.getChildCount();
        List<View> stickers = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                stickers.add(child);
            }
        }
        for (int i = 0; i < stickers.size(); i++) {
            stickerContainer.removeView(stickers.get(i));
        }
    }

    /**
     * Everything runs only while backgroundHelper is null. Once it is set, later calls do nothing,
     * so the listener and bringToFront are applied only on the first call. Failures from both
     * transactions are swallowed, and the listener is set even if they fail.
     */
    public void showFullEffectFragment() {
        if (backgroundHelper == null) {
            backgroundHelper = (FullEffectFragment)
                    getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (backgroundHelper == null) {
                backgroundHelper = new FullEffectFragment();
                backgroundHelper.setArguments(getIntent().getExtras());
                backgroundHelper.setBitmap(originalBitmap);
                try {
                    FragmentTransaction ft = getSupportFragmentManager()
                            .beginTransaction();
                    ft.c(R.id.pip_effect_fragment_container, backgroundHelper,
                            "FULL_FRAGMENT");
                    ft.g();
                } catch (Exception ignored) {
                }
            } else {
                // An instance restored under "FULL_FRAGMENT" is given the current original bitmap
                // and frame helper instead of being recreated.
                backgroundHelper.updateBitmap(originalBitmap, frameHelper);
            }
            try {
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                ft.l(backgroundHelper);
                ft.g();
            } catch (Exception ignored) {
            }
            backgroundHelper.setListener(
                    new FullEffectFragment.EffectListener() {
                        @Override
                        public void onCancel() {
                            toggleEffectFragment(false);
                            blurEraserCanvas.postInvalidate();
                        }

                        @Override
                        public void onApply(Bitmap bitmap, FrameHelper helper) {
                            FrameEditorActivity.applyBitmap(FrameEditorActivity.this, bitmap);
                            FragmentTransaction ft = getSupportFragmentManager()
                                    .beginTransaction();
                            ft.l(FrameEditorActivity.getBackgroundHelper(FrameEditorActivity.this));
                            ft.g();
                            blurEraserCanvas.postInvalidate();
                        }

                        @Override
                        public void onRegionChanged(int region) {
                            FrameEditorActivity.setActiveRegion(FrameEditorActivity.this, region);
                        }
                    });
            findViewById(R.id.pip_effect_fragment_container).bringToFront();
        }
    }

    public final void reloadPatternBitmap() {
        Bitmap patternBitmap;
        // -1 selects the unpatterned original.
        if (currentPatternIndex == -1) {
            patternBitmap = originalBitmap;
        } else {
            // Without an adapter, or with any other negative index, the overlay is left unchanged.
            if (activeFilter == null || currentPatternIndex < 0) {
                return;
            }
            StickerItem item = activeFilter.getItem(currentPatternIndex);
            // Decodes a new bitmap from resources on every call; nothing is cached.
            patternBitmap = BitmapFactory.decodeResource(getResources(), item.resId);
        }
        showPipOverlay(patternBitmap);
    }

    public final void showMotionFragment() {
        FrameLayout motionContainer = (FrameLayout) findViewById(R.id.motion_fragment_container);
        motionContainer.bringToFront();
        motionFragment = (MotionFragment)
                getSupportFragmentManager().findFragmentByTag("motion_fragment");
        if (motionFragment == null) {
            motionFragment = MotionFragment.newInstance();
            motionFragment.setListener(backgroundListener);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                motionFragment.setBitmap(blurredBitmap);
            } else {
                motionFragment.setBitmap(originalBitmap);
            }
            motionFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.c(R.id.motion_fragment_container, motionFragment, "motion_fragment");
            transaction.g();
        } else {
            motionFragment.setListener(backgroundListener);
            if (blurredBitmap != null && !blurredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                motionFragment.setBitmap(blurredBitmap);
            } else {
                motionFragment.setBitmap(originalBitmap);
            }
        }
    }

    /**
     * Replaces the blend overlay with one built from the given bitmap. The old layer's active
     * state carries over, or inactive when there was none. The old view is removed before the new
     * one is added, so the container holds at most one BlurMaskView.
     */
    public final void showPipOverlay(Bitmap bitmap) {
        boolean isVisible;
        isVisible = blendLayer == null ? false : blendLayer.isActive();
        overlayContainer.removeView(blendLayer);
        blendLayer = null;

        blendLayer = new BlurMaskView(hostActivity, bitmap,
                blurEraserCanvas.offsetX,
                blurEraserCanvas.offsetY, BlurEraserCanvas.getViewWidth(blurEraserCanvas),
                isVisible, () -> {
            // Taps on the overlay are ignored while the text watermark panel is showing.
            if (addTextWatermarkView != null
                    && addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }
            // tapping the overlay toggles the watermark panel
            if (overlayView.getVisibility() == View
                    .VISIBLE) {
                overlayView
                        .setVisibility(View.INVISIBLE);
                selectToolPage(8);
                // -1 means no toolbar button is selected.
                selectedButtonId = -1;
            } else {
                overlayView
                        .setVisibility(View.VISIBLE);
                selectToolPage(6);
                selectedButtonId = R.id.button_pip_watermark;
            }
        });
        overlayContainer.addView(blendLayer);
        blendLayer.invalidate();
    }

    /**
     * Looks at the field first, then at the fragment manager under "ShopFragmentTab". A new
     * fragment is added only when both are empty, so repeated calls never stack shop fragments.
     */
    public void initShopFragment() {
        if (shopFragment == null && (shopFragment = (ShopFragment) getSupportFragmentManager()
                .findFragmentByTag("ShopFragmentTab")) == null) {
            shopFragment = new ShopFragment();
            shopFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.c(R.id.fml_sticker_shop_container, shopFragment, "ShopFragmentTab");
            transaction.f();
        }
    }

    /**
     * The save task starts before the event is logged. Logging does not wait for the save or
     * depend on its result.
     */
    public void trackSave(final int sAction) {
        new ImageSaveTask().execute(sAction);

        if (sAction == saveNormalAction) {
            EventLogger.logEvent(this, "Frame-SaveNormal");
        } else if (sAction == saveQuitAction) {
            EventLogger.logEvent(this, "Frame-SaveQuit");
        }
    }
}
