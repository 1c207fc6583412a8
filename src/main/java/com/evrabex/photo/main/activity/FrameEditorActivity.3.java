package com.evrabex.photo.main.activity;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

import d.m.a.n;

import photo.editor.core.gpu.filter.AmountFilter;
import photo.editor.core.gpu.filter.DegreeFilter;
import photo.editor.core.gpu.filter.HighRangeFilter;
import photo.editor.core.gpu.filter.InverseScaleFilter;
import photo.editor.core.gpu.filter.LevelFilter;
import photo.editor.core.gpu.filter.MagnitudeFilter;
import photo.editor.core.gpu.filter.PowerFilter;
import photo.editor.core.gpu.filter.RangeFilter;
import photo.editor.core.gpu.filter.ScaleFilter;
import photo.editor.core.gpu.filter.StepFilter;
import photo.editor.core.gpu.filter.StrengthFilter;
import photo.editor.core.gpu.filter.UpperRangeFilter;
import photo.editor.core.gpu.filter.WeightFilter;
import photo.editor.core.main.action.ActionCallback;
import photo.editor.core.main.action.ActionRunner;
import photo.editor.core.main.adapter.SelectionAdapter;
import photo.editor.core.main.collage.common.ColorPalette;
import photo.editor.core.main.collage.common.DialogHelper;
import photo.editor.core.main.collage.common.EventTracker;
import photo.editor.core.main.collage.decorate.StickerItemView;
import photo.editor.core.main.collage.decorate.StickerMatrix;
import photo.editor.core.main.collage.decorate.StickerTransformer;
import photo.editor.core.main.collage.graphics.source.StickerBitmapSource;
import photo.editor.core.main.collage.sticker.EraserView;
import photo.editor.core.main.collage.sticker.StickerActionListener;
import photo.editor.core.main.collage.sticker.StickerDraftView;
import photo.editor.core.main.collage.sticker.StickerView;
import photo.editor.core.main.filter.IntensityFilter;
import photo.editor.core.main.fragment.BrushesFragment;
import photo.editor.core.main.fragment.GlitchFragment;
import photo.editor.core.main.fragment.PipEffectPanel;
import photo.editor.core.main.fragment.StickerStateHolder;
import photo.editor.core.main.palette.color.ColorPicker;
import photo.editor.core.shape.ShapeEditor;

import i.a.a.a.a.d0;
import i.a.a.a.a.j_2;
import i.a.a.a.a.o;
import i.a.a.a.a.r;
import java.util.ArrayList;

/**
 * Editor screen for a frame photo; it switches tool pages on toolFlipper and hosts the sticker,
 * blur, glitch and pip panels.
 */
@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2 implements StickerActionListener {
    public static final int[] TOOL_ICONS_SELECTED;
    public BrushesFragment brushesFragment;
    public FrameLayout stickerContainer;
    public LinearLayout frameTransparentLayout;
    public TextView frameTransparentText;
    public SelectionAdapter activeFilter;
    public RecyclerView recyclerView;
    public ViewFlipper toolFlipper;
    public FrameLayout layoutContainer;
    public LinearLayout mainToolbar;
    public LinearLayout seekLayout;
    public RelativeLayout bitmapStickerPanel;
    public LinearLayout blurPanel;
    public LinearLayout hairColorLayout;
    public ColorPicker colorPicker;
    public SeekBar opacitySeekBar;
    public EraserView bitmapSticker;
    public boolean hasSticker;
    public StickerView stickerView;
    public RelativeLayout bottomBar2;
    public LinearLayout blurOptionsLayout;
    public RelativeLayout backgroundPanel;

    public StickerBitmapSource colorSplashFilter;
    public Bitmap backgroundBitmap;
    public i.a.a.a.a.a effectPipeline;
    public LinearLayout effectContainer;
    public int currentTool;
    public StickerDraftView stickerDraftView;
    public Bitmap originalBitmap2;
    public View addTextWatermarkView;
    public View overlayView;
    public Bitmap blurredBitmap;
    public int imageOrientation;
    public ShapeEditor shapeEditor;
    public i.a.a.a.a.a effectHelper;
    public Matrix frameMatrix;
    public int selectedButtonId;
    public GlitchFragment glitchFragment;
    public BlurEraserCanvas blurEraserCanvas;
    public PipEffectPanel pipPanel;
    public Animation slideInAnimation;
    public Bitmap eraserBitmap;
    /**
     * maxSize and columnCount stay fixed unless other code assigns them.
     */
    public int maxSize = 600;
    public int columnCount = 4;
    public d.m.a.c_2 hostActivity = this;
    public Context appContext = this;
    /**
     * Modes 0 and 2 use blurredBitmap as the panel source when it is present and not recycled, so
     * the default mode does too.
     */
    public int blurMode = 2;
    public Matrix transformMatrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    public int screenWidth = 0;
    public int currentFrameIndex = -1;
    public int selectedPosition = -1;
    public boolean isSaving = false;
    public boolean eraserActive = false;
    public boolean blurModeActive = false;
    public boolean blurAlphaActive = false;
    public boolean blurSizeActive = false;
    public boolean editorEnabled = true;
    public ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * renderBitmap runs on a worker thread; onPostExecute runs on the main thread, so the view and
     * fragment changes that follow it are made there.
     */
    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... chroma) {
            return blurEraserCanvas.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap eraserMask) {
            super.onPostExecute(eraserMask);
            // The container is cleared and the shop fragment reset before the new mask is set, so
            // no old sticker view remains once setBlurEraserBitmap runs.
            stickerContainer.removeAllViews();
            setShopFragment(FrameEditorActivity.this, null);
            // finishPatternEdit is called only when a pattern list exists and is not empty.
            if (!getPatternList(FrameEditorActivity.this).isEmpty()) {
                finishPatternEdit(FrameEditorActivity.this);
            }
            blurEraserCanvas.setBlurEraserBitmap(eraserMask);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Index 0 returns the input bitmap itself, with no copy. Any other index is shifted by one
     * into ColorPalette.colors, so 1 picks colors[0]; colorIndex must be at most colors.length.
     */
    public Bitmap applyColorFilter(Bitmap bitmap, int colorIndex) {
        if (colorIndex == 0) {
            return bitmap;
        }
        int color = ColorPalette.colors[colorIndex - 1];
        effectHelper.o(bitmap);
        // backgroundBitmap is replaced by a new bitmap of the input's size on every call with a
        // non-zero index.
        backgroundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBitmap);
        d0 blendFilter = new i.a.a.a.a.f_2();
        blendFilter.u(backgroundBitmap);
        effectHelper.m(blendFilter);
        canvas.drawColor(color);
        // Each copy with true gives a new mutable ARGB_8888 bitmap, so the later steps never
        // change the bitmap that h() returned.
        Bitmap filteredBitmap = effectHelper.h().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
        f.g.a.e.a filter = new f.g.a.e.a();
        filter.a(new f.g.a.e.d.a(50));
        return filter.c(filteredBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    /**
     * Every child added to the watched group is cast to DecorateView, so adding any other view
     * type throws ClassCastException.
     */
    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewRemoved(View view, View view2) {
        }

        @Override
        public void onChildViewAdded(View view, View view2) {
            ((DecorateView) view2).setOnDecorateViewTouchUp(new DecorateView.DecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(StickerTransformer stickerTransformer) {
                    // On each touch-up the sticker's transformer takes the current pip matrix,
                    // which keeps stickers in step with the pip transform.
                    stickerTransformer.updateMatrix(getPipMatrix());
                }
            });
        }
    }

    public void openSaveAndShare(String str) {
        ActionRunner.run(this, new ActionCallback() {
            @Override
            public void onContinue() {
                Intent intent = new Intent(appContext, SaveAndShareActivity.class);
                // A null choice starts nothing. The intent is built and launched only inside
                // onContinue, after ActionRunner allows it.
                if (str != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_CHOOSE", str);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    public final void confirmDiscard() {
        DialogHelper.show(this, null, getString(neon.light.photo.editor.R.string.discard_unsave_change),
                getString(neon.light.photo.editor.R.string.discard), true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the listener given to the dialog ends the activity; closing the dialog any
                // other way keeps the edits.
                FrameEditorActivity.this.finish();
            }
        });
    }

    public final void removeStickerViews2() {
        // Sticker items are gathered first and removed later. Removing while indexing the
        // container would shift the later children down and skip one.
        stickerViews.clear();
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof StickerItemView) {
                stickerViews.add(childAt);
            }
        }
        for (int i2 = 0; i2 < stickerViews.size(); i2++) {
            View view = stickerViews.get(i2);
            // Once a view is removed it is no longer found, so each gathered view is removed only
            // once.
            for (int i3 = 0; i3 < stickerContainer.getChildCount(); i3++) {
                if (view == stickerContainer.getChildAt(i3)) {
                    stickerContainer.removeView(view);
                }
            }
        }
    }

    public final void resetToolbar() {
        removeStickerViews();
        runBlurTask(false);
        isSaving = false;
        // The page switch and the clearing of selectedButtonId happen only when the flipper is not
        // already on child 8.
        if (toolFlipper.getDisplayedChild() != 8) {
            selectToolPage(8);
            selectedButtonId = -1;
        }
        // Deselecting requires a visible toolbar and an existing stickerView.
        if (mainToolbar.isShown() && stickerView != null) {
            stickerView.setViewSelected(false);
        }
    }

    public final void applyBlur() {
        Bitmap bitmap;
        selectToolPage(8);
        // The blurred bitmap is only used in modes 0 and 2 and while it is still usable.
        if (blurredBitmap == null || blurredBitmap.isRecycled()) {
            bitmap = originalBitmap2;
        } else if (blurMode == 0 || blurMode == 2) {
            bitmap = blurredBitmap;
        } else {
            bitmap = originalBitmap2;
        }
        showBlurFragment("blur", bitmap, null);
        selectedButtonId = -1;
        EventTracker.track(this, "Frame-Blur");
    }

    public void selectStickerView(StickerView stickerView) {
        // Every StickerView in the container is deselected before the given one is selected, so at
        // most one of them is selected. stickerView must be non-null.
        if (!(this.stickerContainer == null || this.stickerContainer.getChildCount() <= 0)) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
                View childAt = this.stickerContainer.getChildAt(i);
                if (!(childAt == null || !(childAt instanceof StickerView))) {
                    ((StickerView) childAt).setViewSelected(false);
                }
            }
        }
        stickerView.setViewSelected(true);
    }

    public final void applyColorSplash() {
        Bitmap bitmap;
        selectToolPage(8);
        selectedButtonId = -1;
        // Same source rule as applyBlur: blurredBitmap in modes 0 and 2 while it is usable,
        // otherwise originalBitmap2.
        if (blurredBitmap == null || blurredBitmap.isRecycled()) {
            bitmap = originalBitmap2;
        } else if (blurMode == 0 || blurMode == 2) {
            bitmap = blurredBitmap;
        } else {
            bitmap = originalBitmap2;
        }
        showBlurFragment("colorSplash", bitmap, null);
    }

    public final void switchToStickerMode() {
        if (editorEnabled) {
            // hideBottomPanels runs 50 ms later on the main looper, after the header and button
            // changes below are made.
            new Handler(Looper.getMainLooper()).postDelayed(() -> hideBottomPanels(), 50L);

            ((ImageButton) findViewById(neon.light.photo.editor.R.id.button_save_pip_image))
                    .setImageDrawable(getResources().getDrawable(neon.light.photo.editor.R.drawable.ic_done));
            ((TextView) findViewById(neon.light.photo.editor.R.id.textView_header)).setText("Sticker");
            togglePreviewState();
        }
    }

    public final void showBackgroundMenu() {
        selectToolPage(8);
        selectedButtonId = -1;
        showMotionBlurFragment();
    }

    // Maps the seek bar progress onto the parameter of the given filter.
    public final void applyEffectValue(i.a.a.a.a.k_2 effect, int progress, boolean progressDirection) {
        if (effect instanceof o) {
            ((o) effect).u((progress + 10) / 2);
        }
        if (effect instanceof j_2) {
            ((j_2) effect).x(progress * 3 / 10.0f);
        }
        if (effect instanceof r) {
            ((r) effect).u(13 - (progress + 3));
        }
        if (effect instanceof IntensityFilter) {
            ((IntensityFilter) effect).setIntensity(((float) (progress + 1)) / 10);
        }
        if (effect instanceof i.a.a.a.a.w) {
            ((i.a.a.a.a.w) effect).z(((float) progress) / 10);
        }
        if (effect instanceof i.a.a.a.a.x) {
            ((i.a.a.a.a.x) effect).z(((float) (progress + 1)) / 2);
        }
        if (effect instanceof i.a.a.a.a.b0) {
            ((i.a.a.a.a.b0) effect).A(((float) (progress * 3 + 3)) / 10);
        }
        if (effect instanceof ScaleFilter) {
            ((ScaleFilter) effect).setIntensity(((float) progress) / 10);
        }
        if (effect instanceof StepFilter) {
            ((StepFilter) effect).setIntensity(progress);
        }
        if (effect instanceof InverseScaleFilter) {
            ((InverseScaleFilter) effect).setIntensity(0.9f - (((float) progress) / 10));
        }
        if (effect instanceof RangeFilter) {
            ((RangeFilter) effect).setIntensity(((float) (progress + 1)) / 10);
        }
        if (effect instanceof HighRangeFilter) {
            ((HighRangeFilter) effect).setIntensity(((float) (progress + 6)) / 10);
        }
        if (effect instanceof LevelFilter) {
            ((LevelFilter) effect).setIntensity(((float) (progress + 1)) / 10);
        }
        if (effect instanceof UpperRangeFilter) {
            ((UpperRangeFilter) effect).setIntensity(((float) (progress + 6)) / 10);
        }
        if (effect instanceof AmountFilter) {
            ((AmountFilter) effect).setIntensity(((float) (progress + 1)) / 10);
        }
        if (effect instanceof StrengthFilter) {
            ((StrengthFilter) effect).setIntensity(((float) (progress + 1)) / 10);
        }
        if (effect instanceof WeightFilter) {
            ((WeightFilter) effect).setIntensity(((float) (progress + 1)) / 10);
        }
        if (effect instanceof DegreeFilter) {
            ((DegreeFilter) effect).setIntensity(((float) (progress + 1)) / 10);
        }
        if (effect instanceof MagnitudeFilter) {
            ((MagnitudeFilter) effect).setIntensity(((float) (progress + 1)) / 10);
        }
        if (effect instanceof PowerFilter) {
            ((PowerFilter) effect).setIntensity(((float) (progress + 1)) / 10);
        }
        effectPipeline.m(effect);
    }

    public final void showPipMode() {
        selectedButtonId = neon.light.photo.editor.R.id.button_pip;
        this.selectToolPage(1);
    }

    public final void switchToEditorMode() {
        if (editorEnabled) {
            ((ImageButton) findViewById(neon.light.photo.editor.R.id.button_save_pip_image))
                    .setImageBitmap(BitmapFactory.decodeResource(getResources(), neon.light.photo.editor.R.drawable.ic_save));
            ((TextView) findViewById(neon.light.photo.editor.R.id.textView_header)).setText("Editor");
            hideBlurMask();
        }
    }

    public final void showFrameMenu() {
        selectToolPage(8);
        selectedButtonId = -1;
        showMotionFragment();
    }

    /**
     * true hides the layout and shows the photo text; false shows the layout with the frame text.
     */
    public final void setTransparentLabel(boolean visible) {
        if (visible) {
            this.frameTransparentLayout.setVisibility(View.GONE);
            frameTransparentText.setText(getString(neon.light.photo.editor.R.string.transparent_photo));
            return;
        }
        this.frameTransparentLayout.setVisibility(View.VISIBLE);
        frameTransparentText.setText(getString(neon.light.photo.editor.R.string.transparent_frame));
    }

    public final void showStickerFragment() {
        blurEraserCanvas.resetEraser();
        selectToolPage(3);
        selectedButtonId = neon.light.photo.editor.R.id.button_pip_sticker;
    }

    public void updateStickerMatrices(Matrix matrix) {
        // matrix is only null-checked here. Each sticker is set to its base matrix
        // post-concatenated with transformMatrix.
        if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
            int childCount = stickerContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Every child must be a DecorateView. Stickers without a saved matrix are left
                // unchanged.
                DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(i);
                StickerTransformer data = decorateView.getData();
                StickerMatrix savedMatrix = data.getSavedMatrix();
                if (savedMatrix != null) {
                    decorateView.setMatrix(savedMatrix);
                    savedMatrix = new StickerMatrix(data.getBaseMatrix());
                    savedMatrix.postConcat(transformMatrix);
                    decorateView.setMatrix(savedMatrix);
                    decorateView.postInvalidate();
                }
            }
        }
    }

    public final void showGlitchFragment() {

        StickerStateHolder.StickerStateListener lister = new StickerStateHolder.StickerStateListener() {
            @Override
            public void onClose() {
                n transaction = FrameEditorActivity.this.getSupportFragmentManager().a();
                transaction.m(getSlideBlurFragment(FrameEditorActivity.this));
                transaction.f();
            }

            @Override
            public void onBitmapReady(Bitmap eraserMask) {
                blurEraserCanvas.setBlurEraserBitmap(eraserMask);
                n transaction = FrameEditorActivity.this.getSupportFragmentManager().a();
                transaction.m(getSlideBlurFragment(FrameEditorActivity.this));
                transaction.f();
                reloadPattern(FrameEditorActivity.this);
            }
        };

        ((FrameLayout) findViewById(neon.light.photo.editor.R.id.motion_fragment_container)).bringToFront();
        // A fragment already registered under this tag is reused: only its listener and source
        // bitmap are refreshed, and it is not added again.
        glitchFragment = (GlitchFragment) getSupportFragmentManager().d("glitch_fragment");
        if (glitchFragment == null) {
            glitchFragment = new GlitchFragment();
            if (blurredBitmap == null || blurredBitmap.isRecycled()) {
                glitchFragment.setSourceBitmap(originalBitmap2);
            } else if (blurMode == 0 || blurMode == 2) {
                glitchFragment.setSourceBitmap(blurredBitmap);
            } else {
                glitchFragment.setSourceBitmap(originalBitmap2);
            }
            glitchFragment.setStateListener(lister);
            // The new fragment gets the intent extras as arguments and is added under the same tag
            // that the lookup above uses.
            glitchFragment.setArguments(getIntent().getExtras());
            n transaction = getSupportFragmentManager().a();
            transaction.c(neon.light.photo.editor.R.id.motion_fragment_container, glitchFragment, "glitch_fragment");
            transaction.g();
            return;
        }
        glitchFragment.setStateListener(lister);
        if (blurredBitmap == null || blurredBitmap.isRecycled()) {
            glitchFragment.setSourceBitmap(originalBitmap2);
            return;
        } else if (blurMode == 0 || blurMode == 2) {
            glitchFragment.setSourceBitmap(blurredBitmap);
            return;
        } else {
            glitchFragment.setSourceBitmap(originalBitmap2);
            return;
        }
    }

    public void onBlurBitmapChanged(Bitmap bitmap) {
    }

    public final void showPipFragment() {
        selectToolPage(8);
        selectedButtonId = -1;

        StickerStateHolder.StickerStateListener lister = new StickerStateHolder.StickerStateListener() {
            @Override
            public void onClose() {
                n transaction = FrameEditorActivity.this.getSupportFragmentManager().a();
                transaction.m(getMotionSource(FrameEditorActivity.this));
                transaction.f();
            }

            @Override
            public void onBitmapReady(Bitmap eraserMask) {
                blurEraserCanvas.setBlurEraserBitmap(eraserMask);
                n transaction = FrameEditorActivity.this.getSupportFragmentManager().a();
                transaction.m(getMotionSource(FrameEditorActivity.this));
                transaction.f();
                reloadPattern(FrameEditorActivity.this);
            }
        };

        ((FrameLayout) findViewById(neon.light.photo.editor.R.id.motion_fragment_container)).bringToFront();
        // Same reuse rule as the glitch panel, under the "pip_fragment" tag.
        pipPanel = (PipEffectPanel) getSupportFragmentManager().d("pip_fragment");
        if (pipPanel == null) {
            pipPanel = new PipEffectPanel();
            if (blurredBitmap == null || blurredBitmap.isRecycled()) {
                pipPanel.setSourceBitmap(originalBitmap2);
            } else if (blurMode == 0 || blurMode == 2) {
                pipPanel.setSourceBitmap(blurredBitmap);
            } else {
                pipPanel.setSourceBitmap(originalBitmap2);
            }
            pipPanel.setStateListener(lister);
            pipPanel.setArguments(getIntent().getExtras());
            n transaction = getSupportFragmentManager().a();
            transaction.c(neon.light.photo.editor.R.id.motion_fragment_container, pipPanel, "pip_fragment");
            transaction.g();
            return;
        }
        pipPanel.setStateListener(lister);
        if (blurredBitmap == null || blurredBitmap.isRecycled()) {
            pipPanel.setSourceBitmap(originalBitmap2);
        } else if (blurMode == 0 || blurMode == 2) {
            pipPanel.setSourceBitmap(blurredBitmap);
        } else {
            pipPanel.setSourceBitmap(originalBitmap2);
        }
    }

    public final void showEditorPanel() {
        // Clearing the flag and showing the main toolbar together returns the screen to the editor
        // state.
        blurSizeActive = false;
        mainToolbar.setVisibility(View.VISIBLE);
        blurOptionsLayout.setVisibility(View.GONE);
    }

    public final void applyStickerColor() {
        // Without a sticker view or a color picker there is nothing to sync, so the call does
        // nothing.
        if (!(this.stickerView == null || colorPicker == null)) {
            colorPicker.selectColor(this.stickerView.getColorStickerIndex());
        }
    }

    public final void hideListPanel() {
        blurModeActive = false;
        mainToolbar.setVisibility(View.VISIBLE);
        hairColorLayout.setVisibility(View.GONE);
    }

    public final void scrollRecyclerToTop(int i) {
        // Acts only while currentTool is -2. It resets the selection and the scroll position
        // together.
        if (currentTool == -2) {
            this.activeFilter.setSelectedPosition(0);
            this.recyclerView.getLayoutManager().u1(0);
        }
    }

    public final void commitBitmapSticker(boolean add) {
        // After a commit bitmapSticker is null, so a second call returns here.
        if (bitmapSticker == null) {
            return;
        }
        // With add the source bitmap goes into stickerView first; without it the sticker's bitmap
        // is left as is and only the editing ends. stickerView must be non-null.
        if (add) {
            stickerView.setBitmapSticker(bitmapSticker.getSourceBitmap());
            stickerView.updateBitmapSticker(0.0f, 0.0f, 0, 0, 0);
        }
        bitmapSticker.finishEditing();
        refreshStickers();
        // The alpha is read before the view is removed and the reference cleared, since
        // bitmapSticker is unreachable after that.
        stickerView.setBitmapAlpha(bitmapSticker.getBitmapAlpha());
        layoutContainer.removeView(bitmapSticker);
        bitmapSticker = null;
        bitmapStickerPanel.setVisibility(View.GONE);
        mainToolbar.setVisibility(View.VISIBLE);
        // When the editor is disabled the blur mask is hidden too.
        if (!editorEnabled) {
            hideBlurMask();
        }
    }
}
