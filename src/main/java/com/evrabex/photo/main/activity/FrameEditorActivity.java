/*
 * Edits one photo from the intent extras: onCreate decodes it into photoBitmap, builds the inner
 * BlurEraserCanvas that draws it alone or masked inside a frame, and wires the toolbar, pattern,
 * overlay, watermark and cartoon lists around it. photoBitmap is the source every tool reads, and
 * filteredBitmap is the variant drawn in blur modes 0 and 2. These two fields, imageMatrix and the
 * sticker container are shared by the activity, the canvas, the listeners and the tasks. Tool
 * fragments are found or created by tag and return results through listeners that call canvas
 * setters, which replace photoBitmap and re-fit the view. ImageSaveTask renders everything to a
 * file off the main thread.
 */
package com.evrabex.photo.main.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.core.common.DebugLog;
import app.photo.core.ui.fragment.BitmapHelper;
import app.photo.core.ui.task.BaseAsyncTask;
import app.shared.core.editor.common.adjust.AdjustFragment;
import app.shared.core.editor.common.util.AppUtils;
import app.shared.core.editor.common.util.EventLogger;
import app.shared.core.editor.common.util.ShopCache;
import app.shared.core.editor.palette.color.ColorPicker;
import app.shared.core.editor.shop.ShopData;
import app.shared.core.editor.tools.StickerListFragment;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import com.evrabex.photo.main.cut.CutActivity;
import com.evrabex.photo.widgets.CircleSizePaint;
import com.google.android.gms.ads.AdSize;
import editor.common.core.config.LayoutConfig;
import editor.common.core.data.SharedData;
import editor.common.core.feature.adapter.ItemListAdapter;
import editor.common.core.feature.ads.SponsoredAdHelper;
import editor.common.core.feature.cartoon.CartoonAdapter;
import editor.common.core.feature.cartoon.CartoonFilters;
import editor.common.core.feature.edit.frame.FooterPrefs;
import editor.common.core.feature.edit.frame.FrameHelper;
import editor.common.core.feature.edit.util.AdPreferences;
import editor.common.core.feature.edit.util.BitmapUtils;
import editor.common.core.feature.watermark.WatermarkAdapter;
import editor.common.core.feature.watermark.WatermarkData;
import editor.common.core.shape.ShapeEditor;
import editor.common.core.ui.font.FontProvider;
import frame.base.app.lib.graphics.sticker.StickerData;
import frame.base.app.lib.graphics.text.TextData;
import frame.base.app.lib.graphics.text.TextRenderer;
import frame.base.app.lib.graphics.text.TextStickerView;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import lib.frame.editor.main.blur.EffectBlurFragment;
import lib.frame.editor.main.fragment.MotionFragment;
import lib.frame.editor.view.mask.BlurMaskView;
import lib.photo.editor.common.PrefsStore;
import lib.photo.editor.common.UriUtils;
import lib.photo.editor.feature.collage.assets.loader.StickerBitmapLoader;
import lib.photo.editor.feature.collage.sticker.StickerDraftView;
import lib.photo.editor.feature.collage.sticker.StickerHelper;
import neon.light.photo.editor.R;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;
import photo.editor.core.ads.AdHelper;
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
import photo.editor.core.main.collage.common.ColorPalette;
import photo.editor.core.main.collage.common.DialogHelper;
import photo.editor.core.main.collage.decorate.StickerMatrix;
import photo.editor.core.main.collage.decorate.StickerTransformer;
import photo.editor.core.main.filter.IntensityFilter;
import photo.editor.core.tools.image.BitmapLoader;
import photo.editor.core.ui.fragment.BlendFragment;
import photo.editor.core.ui.fragment.BrushesFragment;
import photo.editor.core.ui.fragment.EditorState;
import photo.editor.core.ui.fragment.EffectFragment;
import photo.editor.core.ui.fragment.GlitchFragment;
import photo.editor.core.ui.fragment.PipEffectPanel;
import photo.editor.core.ui.fragment.StickerStateFragment;
import photo.editor.core.ui.model.FrameModel;
import photo.editor.core.ui.session.EditSession;
import photo.editor.core.ui.view.content.ContentManager;
import photo.editor.core.ui.view.crop.BlurView;
import photo.editor.core.ui.view.dispersion.DispersionFragment;
import photo.editor.core.ui.view.effect.EffectController;
import photo.editor.core.ui.view.effect.source.StickerBitmapSource;
import photo.editor.core.ui.view.sticker.EraserView;
import photo.editor.core.ui.view.sticker.StickerCallback;
import photo.editor.core.ui.view.sticker.StickerItem;
import photo.editor.core.ui.view.sticker.StickerView;
import photo.editor.core.ui.view.util.BlurUtils;
import photo.frame.core.ui.gesture.RotationGestureDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(13)
@RuntimePermissions
public class FrameEditorActivity extends FragmentActivity implements StickerCallback {
    // --- Static Fields ---
    public static final int[] TOOL_ICONS;
    public static final int[] TOOL_ICONS_SELECTED;
    // --- Member Fields ---
    public Animation slideDownAnimation;
    public LinearLayout opacityLayout;
    public BrushesFragment brushesFragment;
    public Button[] toolButtons;
    public EffectController effectController;
    public FrameLayout stickerContainer;
    public LinearLayout blurLayout;
    public FrameLayout mainContainer;
    public TextView opacityText;
    public FrameModel selectedFrame;
    public ContentManager contentManager;
    public RecyclerView patternRecyclerView;
    /**
     * Set in onCreate to 140 dp converted to pixels, for example 420 at density 3.
     * BlurEraserCanvas.setBounds subtracts it from the screen height to get boundsHeight.
     */
    public float headerHeight;
    public FrameLayout previewContainer;
    public ViewFlipper toolFlipper;
    public FrameLayout fragmentContainer;
    public LinearLayout zoomModeLayout;
    public LinearLayout watermarkLayout;
    public FrameLayout stickerEditLayout;
    public LinearLayout motionBlurLayout;
    /**
     * Created once by initFilterFragment from photoBitmap. Every later replacement of photoBitmap
     * (crop, rotate, flip, the tool apply callbacks, own image and asset selection) hands the new
     * bitmap to it again, and its listener writes its output into filteredBitmap.
     */
    public EditorState editorState;
    public LinearLayout focalZoomLayout;
    public List<StickerItem> stickerItems;
    public SeekBar stickerOpacitySeekBar;
    public BitmapLoader bitmapLoader;
    public boolean isSaved;
    /**
     * The sticker currently in edit mode. onEnterEditMode sets it and onExitEditMode clears it.
     * The eraser, skew, opacity, blur, focal zoom, motion blur and colour tools all act on it and
     * dereference it without a null check, so they must only run while a sticker is being edited.
     */
    public StickerView stickerView;
    public EditSession editSession;
    public RelativeLayout topBarLayout;
    public LinearLayout adjustLayout;
    public SeekBar eraserSizeSeekBar;
    public RelativeLayout bottomLayout;
    public int filterIndex;
    public SeekBar motionBlurDistanceSeekBar;
    public SeekBar stickerBlurSeekBar;
    public SeekBar eraserOffsetSeekBar;
    public SeekBar focalZoomSeekBar;
    public SeekBar eraserHardnessSeekBar;
    public SeekBar zoomSeekBar;
    public TextView titleText;
    public SeekBar hardnessSeekBar;
    public TextView sizeText;
    public StickerBitmapSource stickerBitmapSource;
    public CircleSizePaint brushSizePaint;
    public Bitmap deleteIcon;
    public ImageButton backButton;
    public ItemListAdapter patternAdapter;
    public LinearLayout toolLayout;
    public int toolMode;
    public LinearLayout framesLayout;
    public String[] assetNames;
    public int frameCount;
    public LinearLayout overlayLayout;
    public ImageView backFrameView;
    public ImageButton eraseButton;
    public ImageButton restoreButton;
    public Bitmap editedBitmap;
    public Bitmap frameBitmap;
    public View selectedToolView;
    public View watermarkView;
    public Bitmap maskBitmap;
    public int previewSize;
    public AdHelper adHelper;
    public RelativeLayout rootLayout;
    public Matrix startMatrix;
    public Matrix currentMatrix;
    public Matrix tempMatrix;
    public DispersionFragment dispersionFragment;
    public GlitchFragment glitchFragment;
    public TextView blurText;
    /**
     * The view that draws the photo. onCreate creates it only after storePhotoBitmap and the
     * screen size are set. transformPhoto replaces it with a new instance, so code must read this
     * field each time rather than keep its own reference.
     */
    public BlurEraserCanvas blurEraserCanvas;
    public float scaleRatio;
    public Animation slideUpAnimation;
    /**
     * Index into pipButtons of the highlighted toolbar button, or -1 for none. highlightToolButton
     * uses it to restore the old button's normal icon before it highlights the new one.
     */
    public int selectedPosition = -1;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;
    public BlendFragment blendFragment;
    public int maxBitmapSize = 600;
    public int gridColumns = 4;
    public int gridRows = 5;
    public int pageCount = 3;
    /**
     * activity, context, hostActivity and appContext all hold this same activity instance.
     */
    public FragmentActivity activity = this;
    public Context context = this;
    public int scaleFactor = 2;
    public Matrix imageMatrix;
    public Matrix savedMatrix = new Matrix();
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * -1 means no cartoon level has been started yet. The same sentinel is used by lastToolIndex and
     * selectedFrameIndex.
     */
    public int cartoonStartProgress = -1;
    /**
     * Passed to ContentManager when restoring state.
     */
    public int fragmentContainerId = R.id.pip_text_view_fragment_container;
    public int lastToolIndex = -1;
    public FrameModel defaultFrame = null;
    public boolean firstLaunch = true;
    /**
     * Alpha from 0 to 255 last chosen on the foreground bar. transformPhoto and cropBitmap copy it
     * onto the canvas bitmapPaint, so the foreground transparency survives when the photo changes.
     */
    public int opacity = 255;
    public boolean saving = false;
    /**
     * True from startEraser until back, the eraser done button or a blend apply clears it.
     * onBackPressed reads it to decide which sticker panel to close first, and onExitEditMode
     * keeps sticker editing on while it is set.
     */
    public boolean eraserActive = false;
    public boolean blurActive = false;
    public boolean watermarkActive = false;
    public boolean overlayVisible = false;
    public boolean addStickerEnabled = true;
    // --- Listeners ---
    public BlurView.BlurListener cropListener = new BlurView.BlurListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getCropFragment(FrameEditorActivity.this));
            transaction.commit();
        }

        @Override
        public void onApply(int startX, int startY, int endX, int endY) {
            FrameEditorActivity.this.blurEraserCanvas.cropBitmap(startX, startY, endX, endY);
            FrameEditorActivity.getCropFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getCropFragment(FrameEditorActivity.this));
            transaction.commit();
            FrameEditorActivity.reloadPattern(FrameEditorActivity.this);
        }
    };
    /**
     * Dispersion result handler. Unlike crop, apply does not rebuild the overlay through
     * reloadPattern. It only swaps the photo, clears the fragment's bitmap and removes the
     * fragment.
     */
    public DispersionFragment.DispersionListener dispersionListener = new DispersionFragment.DispersionListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getDispersionFragment(FrameEditorActivity.this));
            transaction.commit();
        }

        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.blurEraserCanvas.setDispersionBitmap(bitmap);
            FrameEditorActivity.getDispersionFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getDispersionFragment(FrameEditorActivity.this));
            transaction.commit();
        }
    };
    /**
     * Shared by the sticker opacity, sticker blur, motion blur, focal zoom, pip foreground, pip
     * background and pip blur bars, which are told apart by view id. The sticker opacity and blur
     * bars take effect live while dragging; all the others act only when the finger is lifted.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).setBitmapAlpha(progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_blur
                    && FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                // The bar position is turned into a radius by BlurUtils.toBlurRadius and then
                // truncated to int before it reaches the sticker.
                FrameEditorActivity.getStickerView(FrameEditorActivity.this).setBlurSticker((int) BlurUtils.toBlurRadius(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The nested branches leave only the background and foreground bars reaching the paint
            // update at the bottom. The pip blur bar returns at once with nothing changed, motion
            // blur and focal zoom update the sticker and return, and any other id returns.
            int id = seekBar.getId();
            int progress = seekBar.getProgress();
            Paint paint;
            if (id == R.id.skb_pip_background) {
                paint = FrameEditorActivity.this.blurEraserCanvas.backgroundPaint;
            } else if (id == R.id.skb_pip_foreground) {
                // The foreground value is also stored in opacity, so a canvas rebuilt later by
                // transformPhoto or cropBitmap gets the same alpha back.
                FrameEditorActivity.setOpacity(FrameEditorActivity.this, progress);
                paint = FrameEditorActivity.this.blurEraserCanvas.bitmapPaint;
            } else if (id != R.id.pip_blur_seek_bar) {
                if (id == R.id.seekbar_sticker_motion_blur_distance || id == R.id.seekbar_sticker_motion_blur_angle) {
                    if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                        // Motion blur always re-reads both bars, whichever one moved, so distance
                        // and angle reach the sticker together.
                        float distance = FrameEditorActivity.getMotionBlurDistanceSeekBar(FrameEditorActivity.this).getProgress();
                        float angle = FrameEditorActivity.getMotionBlurAngleSeekBar(FrameEditorActivity.this).getProgress();
                        FrameEditorActivity.getStickerView(FrameEditorActivity.this).setMotionBlur(distance, angle);
                    }
                    return;
                } else if ((id != R.id.seekbar_sticker_focal_zoom_vertical && id != R.id.seekbar_sticker_focal_zoom_horizontal)
                        || FrameEditorActivity.getStickerView(FrameEditorActivity.this) == null) {
                    return;
                } else {
                    // Both focal zoom bars are read on every release, horizontal first and
                    // vertical second, so moving either one sends the pair together.
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this)
                            .setFocalZoom(FrameEditorActivity.getFocalZoomHorizontalSeekBar(FrameEditorActivity.this).getProgress(),
                                    FrameEditorActivity.getFocalZoomVerticalSeekBar(FrameEditorActivity.this).getProgress());
                    return;
                }
            } else {
                return;
            }
            // Background and foreground bars set the alpha of the matching paint
            paint.setAlpha(progress);
            FrameEditorActivity.this.blurEraserCanvas.postInvalidate();
        }
    };
    public int selectedFrameIndex = -1;
    public boolean canEdit = true;
    /**
     * The eraser view reports changes to its undo and redo stacks here. The buttons are looked up
     * by id on each call and enabled or disabled to match.
     */
    public EraserView.UndoRedoStageChangeListener undoRedoListener = new EraserView.UndoRedoStageChangeListener() {
        @Override
        public void onUndoUnavailable() {
            FrameEditorActivity.this.findViewById(R.id.btn_eraser_undo).setEnabled(false);
        }

        @Override
        public void onRedoAvailable() {
            FrameEditorActivity.this.findViewById(R.id.btn_eraser_redo).setEnabled(true);
        }

        @Override
        public void onRedoUnavailable() {
            FrameEditorActivity.this.findViewById(R.id.btn_eraser_redo).setEnabled(false);
        }

        @Override
        public void onUndoAvailable() {
            FrameEditorActivity.this.findViewById(R.id.btn_eraser_undo).setEnabled(true);
        }
    };
    public StickerView.EditModeListener stickerEditModeListener = new StickerView.EditModeListener() {
        @Override
        public void onDuplicate(Bitmap bitmap, Matrix matrix) {
            // Builds a new StickerView from the duplicated bitmap with the shared delete and zoom
            // icons and empty tag strings. The copy gets the same selection and edit-mode
            // listeners, so it can itself be edited or duplicated, and its saved bitmap is cached
            // like any added sticker.
            FrameEditorActivity editor = FrameEditorActivity.this;
            FrameEditorActivity.setSelectedSticker(editor,
                    new StickerView(editor, bitmap, null, editor.deleteIcon, editor.zoomIcon, "", ""));
            FrameEditorActivity.getSelectedSticker(editor)
                    .setTextAndStickerSelectedListner(StickerHelper.createSelectionListener(editor.stickerContainer));
            FrameEditorActivity.getSelectedSticker(editor)
                    .setStickerViewEditModeListener(FrameEditorActivity.getStickerListener(editor));
            FrameEditorActivity.getSelectedSticker(editor).initControls();
            // The copy is placed slightly to the right of the original
            matrix.postTranslate(100.0F, 0.0F);
            FrameEditorActivity.getSelectedSticker(editor).setMatix(matrix);
            // selectStickerView deselects every StickerView already in the container before it
            // selects the copy. Running it before addView leaves the copy as the only selected
            // sticker once it is added.
            editor.selectStickerView(FrameEditorActivity.getSelectedSticker(editor));
            editor.stickerContainer.addView(FrameEditorActivity.getSelectedSticker(editor));
            editor.stickerBitmapCache.put(FrameEditorActivity.getSelectedSticker(editor),
                    FrameEditorActivity.getSelectedSticker(editor).getSavedStickerBitmap());
        }

        @Override
        public void onEnterEditMode(StickerView sticker) {
            // Entering edit mode makes this sticker the target of every sticker tool, slides the
            // tool panels away, shows the option row and hides each sub-panel, so every tool
            // starts from the option row. The colour picker is then moved to the sticker's own
            // colour index.
            FrameEditorActivity.setStickerEditing(FrameEditorActivity.this, true);
            FrameEditorActivity.this.hideToolPanels();
            // Clearing the selected button means the next toolbar press is never taken for a
            // second press of the same button, which would close the page.
            FrameEditorActivity.setSelectedButtonId(FrameEditorActivity.this, -1);
            FrameEditorActivity.setStickerView(FrameEditorActivity.this, sticker);
            FrameEditorActivity.getStickerEditLayout(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getStickerEditOptions(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getEraserPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getOpacityLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getHairColorLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerEditLayout(FrameEditorActivity.this).bringToFront();
            FrameEditorActivity.getMotionBlurPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getBlurOptionsLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getFocalZoomPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.applyStickerColorOf(FrameEditorActivity.this);
        }

        @Override
        public void onExitEditMode(StickerView sticker) {
            // Edit mode ends for any sticker, but sticker editing stays on while the eraser is
            // active, so an eraser session is not cut short when the sticker loses focus.
            FrameEditorActivity.setStickerView(FrameEditorActivity.this, null);
            FrameEditorActivity.getStickerEditLayout(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerEditOptions(FrameEditorActivity.this).setVisibility(View.GONE);
            if (!FrameEditorActivity.isEraserActive(FrameEditorActivity.this)) {
                FrameEditorActivity.setStickerEditing(FrameEditorActivity.this, false);
                FrameEditorActivity.setEraserActive(FrameEditorActivity.this, false);
            }
        }
    };
    public ArrayList<View> addedViews = new ArrayList<>();
    /**
     * Effect blur result handler. Apply replaces photoBitmap through setBlurEraserBitmap, removes
     * the fragment and rebuilds the overlay. Unlike the motion handler, it does not clear the
     * fragment's bitmap.
     */
    public StickerStateFragment.Listener effectBlurListener = new StickerStateFragment.Listener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getEffectBlurFragment(FrameEditorActivity.this));
            transaction.commit();
        }

        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.blurEraserCanvas.setBlurEraserBitmap(bitmap);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getEffectBlurFragment(FrameEditorActivity.this));
            transaction.commit();
            FrameEditorActivity.reloadPattern(FrameEditorActivity.this);
        }
    };
    /**
     * Motion result handler. It follows the same apply steps as effect blur, and also clears the
     * fragment's bitmap before the fragment is removed.
     */
    public StickerStateFragment.Listener motionListener = new StickerStateFragment.Listener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getMotionFragment(FrameEditorActivity.this));
            transaction.commit();
        }

        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.blurEraserCanvas.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.getMotionFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getMotionFragment(FrameEditorActivity.this));
            transaction.commit();
            FrameEditorActivity.reloadPattern(FrameEditorActivity.this);
        }
    };
    /**
     * Blend result handler. Apply replaces the photo and removes the blend fragment. When the
     * effect blur fragment is still visible, a second transaction removes it too, so both panels
     * close together.
     */
    public BlendFragment.BlendListener blendListener = new BlendFragment.BlendListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBlendFragment(FrameEditorActivity.this));
            transaction.commit();
        }

        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.blurEraserCanvas.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.getBlendFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBlendFragment(FrameEditorActivity.this));
            transaction.commit();
            if (FrameEditorActivity.getEffectBlurFragment(FrameEditorActivity.this) != null
                    && FrameEditorActivity.getEffectBlurFragment(FrameEditorActivity.this).isVisible()) {
                FragmentTransaction transaction2 = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction2.remove(FrameEditorActivity.getEffectBlurFragment(FrameEditorActivity.this));
                transaction2.commit();
            }
        }
    };
    /**
     * Brushes result handler. Apply goes through setBrushesBitmap and, like dispersion, does not
     * rebuild the overlay.
     */
    public BrushesFragment.BrushesListener brushesListener = new BrushesFragment.BrushesListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBrushesFragment(FrameEditorActivity.this));
            transaction.commit();
        }

        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.blurEraserCanvas.setBrushesBitmap(bitmap);
            FrameEditorActivity.getBrushesFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.remove(FrameEditorActivity.getBrushesFragment(FrameEditorActivity.this));
            transaction.commit();
        }
    };
    public LinearLayout patternContainer;
    public FrameHelper frameHelper;
    public LinearLayout frameTransparentLayout;
    public FrameLayout watermarkContainer;
    public TextView frameTransparentText;
    public LinearLayout stickerEditOptions;
    public StickerListFragment shopFragment;
    public RelativeLayout eraserPanel;
    public EffectFragment effectFragment;
    public LinearLayout hairColorLayout;
    /**
     * The overlay view built by showPipOverlay. It holds the watermark text, paint and position
     * that saveImage reads, and its active and removed states are carried over each time it is
     * rebuilt.
     */
    public BlurMaskView blendLayer;
    public boolean imageLoaded;
    public LinearLayout blurOptionsLayout;
    public RelativeLayout focalZoomPanel;
    public SeekBar motionBlurAngleSeekBar;
    public SeekBar opacitySeekBar;
    public SeekBar sizeSeekBar;
    public SeekBar focalZoomHorizontalSeekBar;
    public SeekBar focalZoomVerticalSeekBar;
    /**
     * Created in setupHairColorList. applyEffectValue sets photoBitmap and the chosen filter on
     * it, and FilterApplyTask then reads the filtered result back into filteredBitmap.
     */
    public GPUImage effectPipeline;
    public StickerView selectedSticker;
    public ImageButton zoomModeButton;
    /**
     * Non-null only while a skew draft is open. finishStickerDraft returns at once when it is
     * null, so a repeated finish does nothing.
     */
    public StickerDraftView skewController;
    public Bitmap frameBackgroundBitmap;
    public View addTextWatermarkView;
    /**
     * The bitmap drawn in place of photoBitmap in blur modes 0 and 2 while it is not recycled; the
     * tool fragments are given it under the same rule. storePhotoBitmap, cropBitmap, selectFrame
     * and cartoon position 0 reset it to match the photo.
     */
    public Bitmap filteredBitmap;
    /**
     * Height of the toolbar, measured once after its first layout. initMatrices subtracts it from
     * the screen height and uses the header height instead while it is still 0.
     */
    public int footerHeight;
    public ShapeEditor shapeEditor;
    public BlurView cropFragment;
    public Matrix backgroundMatrix;
    /**
     * Id of the toolbar button whose page is open, or -1 for none. myClickHandler closes to page 8
     * when the same id is pressed again.
     */
    public int selectedButtonId;
    public Matrix frameMatrix;
    public EffectBlurFragment effectBlurFragment;
    public TextView blurValueText;
    /**
     * Added to the screen height before halving when the photo or frame is centred vertically, so
     * it moves the centre down by half its value.
     */
    public float adBannerHeight;
    public int selectedTabIndex;
    public MotionFragment motionFragment;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    public int outputSize = 600;
    public int saveQuitAction = 4;
    public int saveNormalAction = 3;
    public FragmentActivity hostActivity = this;
    public Context appContext = this;
    /**
     * The filtered bitmap is handed to the tool fragments only when this is 0 or 2, so with the
     * default of 2 the processed bitmap is used as soon as one exists.
     */
    public int blurMode = 2;
    /**
     * getPipMatrix rebuilds this object and returns it, so every caller receives the same Matrix,
     * and its contents change on the next call.
     */
    public Matrix transformMatrix = new Matrix();
    public Matrix inverseMatrix = new Matrix();
    public int tabIndex = 0;
    public int toolIndex = 0;
    /**
     * -1 means no pattern is selected, and reloadPatternBitmap then shows frameBackgroundBitmap.
     */
    public int currentPatternIndex = -1;
    /**
     * -1 means no frame. drawContent then draws the photo alone, onTouchEvent does no panning, and
     * saveImage and renderBitmap size the output from the photo. Only applyFrameBitmaps sets it,
     * storing a non-negative index only when both frame bitmaps are given.
     */
    public int currentFrameIndex = -1;
    public boolean isSaving = false;
    public boolean opacityActive = false;
    public boolean stickerBlurActive = false;
    public boolean isBackgroundFront = false;
    public boolean editorEnabled = true;
    public int lastSelectedId = -1;
    /**
     * True while the pattern list shows one entry per cut-out set, and false while it shows the
     * files of one set. selectFrame branches on it, and the back frame view sets it true again.
     */
    public boolean showingCutoutSets = true;
    /**
     * Holding list for sticker views. detachStickerViews fills it and removes the views from the
     * container; attachStickerViews and BlurEraserTask add them back.
     */
    public ArrayList<View> stickerViews = new ArrayList<>();
    public LinearLayout skewLayout;
    public ColorPicker colorPicker;
    /**
     * Non-null only during an eraser session, from startEraser until commitEraser clears it.
     */
    public EraserView eraserView;
    public boolean hasSticker;
    public RelativeLayout motionBlurPanel;
    public StickerBitmapSource ownImageSource;
    public Bitmap blendColorBitmap;
    public LinearLayout eraseModeLayout, restoreModeLayout;
    /**
     * The fromFrame extra. 0 keeps the decoded photo, -3 loads the first cut-out asset, and any
     * other non-zero value loads the background extra; -2 also lets scrollRecyclerToTop reset the
     * pattern list.
     */
    public int fromFrame;
    /**
     * The source image every tool reads and replaces. It is recycled in onDestroy, and the drawing
     * code checks isRecycled before using it.
     */
    public Bitmap photoBitmap;
    public int imageOrientation;
    /**
     * A second GPUImage used only by applyColorFilter. Because it is separate from effectPipeline,
     * a colour blend leaves the cartoon filter's image and filter untouched.
     */
    public GPUImage colorBlendImage;
    public PipEffectPanel pipPanel;
    public Bitmap zoomIcon;
    /**
     * maxSize and saveAndFinishAction stay fixed unless other code assigns them.
     */
    public int maxSize = 600;
    /**
     * saveAndFinishAction, shareToInstagramAction and saveAndShareAction are the ImageSaveTask
     * action codes 4, 5 and 3; changing them changes what a save does.
     */
    public int saveAndFinishAction = 4;
    /**
     * Filled in onCreate before the canvas exists. The canvas constructor reads it for fitWidth,
     * the bounds and the guide dash length.
     */
    public int screenWidth = 0;
    public boolean hairColorActive = false;
    public HorizontalScrollView toolScroll;
    public Bitmap foregroundBitmap;
    public ShapeEditor analyticsTracker;
    /**
     * Maps each sticker view added through onStickerAdded or onDuplicate to the saved sticker
     * bitmap it had when it was added.
     */
    public Map<StickerView, Bitmap> stickerBitmapCache = new HashMap<>();
    /**
     * Hosts the temporary eraser and skew views, which are added on start and removed on finish.
     */
    public FrameLayout editorLayer;
    /**
     * Written only by resetBlendLayer. deactivateBlendLayer acts only while it is true.
     */
    public boolean blendEnabled;
    /**
     * Set in onCreate for frame type 0. Values -1 and -2 stop onStickerAdded from selecting a file
     * sticker when it is added.
     */
    public int currentFrameType;
    public SeekBar cartoonLevelSeekBar;
    public Button[] pipButtons;
    public ImageButton restoreModeButton;
    public ImageButton eraseModeButton;
    public boolean skewActive = false;
    public Animation backInAnimation;
    public Animation backOutAnimation;
    public StickerHelper stickerManager;
    /**
     * Folder names under the "cut" assets, refreshed by listCutoutStickers and
     * findFirstCutoutPath. selectFrame indexes it with the list position minus one, because
     * position 0 is the inserted picker entry.
     */
    public String[] cutAssetNames;
    public SeekBar skewXSeekBar;
    public SeekBar skewYSeekBar;
    public TextView sizeCountText;
    public TextView hardnessCountText;
    public Bitmap stickerBitmap;
    public int frameIndex;
    public View toolPanelView;
    public View overlayPanelView;
    public Bitmap editBitmap;
    public ProgressDialog progressDialog;
    public Matrix baseMatrix;
    public AdjustFragment adjustFragment;
    public BitmapHelper bitmapHelper;
    public int maxImageSize = 600;
    public int saveAndShareAction = 3;
    /**
     * Cleared by the background thread in setupHairColorList once photoBitmap has been set on
     * effectPipeline. It stays true when the photo was null at that time.
     */
    public boolean isFilterImagePending = true;
    /**
     * Sticker mode. While it is on and the editor is enabled, pinch and scroll on the canvas move
     * the image itself, and the save, cancel and back actions leave sticker mode instead of
     * exporting or discarding.
     */
    public boolean stickerEditing = false;
    /**
     * The last region reported by the effect fragment. It is passed back to editorState whenever
     * the photo is cropped or transformed.
     */
    public int activeRegion = -1;
    public FrameLayout contentContainer;
    public List<StickerItem> stickers;
    /**
     * The current FilterApplyTask. The cartoon seek bar replaces it on each change, and onStop
     * cancels it.
     */
    public BaseAsyncTask filterTask;
    public SeekBar stickerBlurBar;
    public RelativeLayout pipLayout;
    public Matrix endMatrix;
    public int rowCount = 3;
    public Matrix photoMatrix = new Matrix();
    public int screenHeight = 0;
    /**
     * Stays null when SharedData has no overlays, and the overlay code paths check for that.
     */
    public ItemListAdapter overlayAdapter = null;
    public boolean isEditorReady = true;
    public boolean isProcessing = false;
    public int shareToInstagramAction = 5;
    public Button[] tabButtons;
    public boolean isBusy;
    public Bitmap previewBitmap;
    public View selectedView;
    public Matrix inverseTransformMatrix = new Matrix();
    public boolean isPreviewVisible = true;
    public boolean hasChanges;
    public float viewScale;
    public float bitmapScale;
    public String[] assetPaths;
    public int sampleSize = 4;
    public int editMode = 0;

    static {
        // Runs when the class is first initialised. If the native library cannot be loaded,
        // loadLibrary throws and the activity class cannot be used at all.
        System.loadLibrary("NativeImageProcessor");
        // Index i here and in TOOL_ICONS_SELECTED is the icon for pipButtons[i], and also tool
        // number i in selectToolPage.
        TOOL_ICONS = new int[]{R.drawable.ic_overlay, R.drawable.ic_add_frame, R.drawable.ic_tool,
                R.drawable.ic_sticker, R.drawable.ic_transparent, R.drawable.ic_blur,
                R.drawable.ic_watermark, R.drawable.ic_eraser_default};
        TOOL_ICONS_SELECTED = new int[]{R.drawable.ic_overlay_white, R.drawable.ic_add_frame_sel,
                R.drawable.ic_tool_selected, R.drawable.ic_sticker_sel, R.drawable.ic_transparent_selected,
                R.drawable.ic_blur_sel, R.drawable.ic_watermark_active, R.drawable.ic_eraser_active_24_dp};
    }

    // --- Static accessors used by the listeners and inner classes ---
    public static boolean isAddStickerEnabled(FrameEditorActivity activity) {
        // The static accessors below take the activity as an argument. Each setter returns the
        // value it stores, so a caller can use the assignment as an expression.
        return activity.addStickerEnabled;
    }

    public static StickerView getStickerView(FrameEditorActivity activity) {
        return activity.stickerView;
    }

    public static StickerView setStickerView(FrameEditorActivity activity, StickerView sticker) {
        activity.stickerView = sticker;
        return sticker;
    }

    public static EffectController getEffectController(FrameEditorActivity activity) {
        return activity.effectController;
    }

    public static EditorState getEditorState(FrameEditorActivity activity) {
        return activity.editorState;
    }

    public static int getSelectedFrameIndex(FrameEditorActivity activity) {
        return activity.selectedFrameIndex;
    }

    public static int setSelectedFrameIndex(FrameEditorActivity activity, int index) {
        activity.selectedFrameIndex = index;
        return index;
    }

    public static BitmapLoader getBitmapLoader(FrameEditorActivity activity) {
        return activity.bitmapLoader;
    }

    public static void applyMainBitmap(FrameEditorActivity activity, Bitmap bitmap) {
        // Goes through storePhotoBitmap, so the effect fragment's result replaces both photoBitmap
        // and filteredBitmap and drops any filtered variant.
        activity.storePhotoBitmap(bitmap);
    }

    public static int getSelectedPosition(FrameEditorActivity activity) {
        return activity.selectedPosition;
    }

    public static int setSelectedPosition(FrameEditorActivity activity, int position) {
        activity.selectedPosition = position;
        return position;
    }

    public static float getScaleRatio(FrameEditorActivity activity) {
        return activity.scaleRatio;
    }

    public static void applyFilterOn(FrameEditorActivity activity, GPUImageFilter filter, int progress, boolean progressDirection) {
        // Delegates to applyEffectValue. FilterApplyTask uses this on its background thread.
        activity.applyEffectValue(filter, progress, progressDirection);
    }

    public static int getOpacity(FrameEditorActivity activity) {
        return activity.opacity;
    }

    /**
     * Returns a raw List built freshly by listCutoutStickers on each call, not the stickerItems
     * field.
     */
    public static List listCutoutStickersOf(FrameEditorActivity activity) {
        return activity.listCutoutStickers();
    }

    public static int setOpacity(FrameEditorActivity activity, int value) {
        activity.opacity = value;
        return value;
    }

    public static void setupPatternListOf(FrameEditorActivity activity, List list, boolean z) {
        activity.setupPatternList(list, z);
    }

    public static FrameModel getDefaultFrame(FrameEditorActivity activity) {
        return activity.defaultFrame;
    }

    public static EditSession getEditSession(FrameEditorActivity activity) {
        return activity.editSession;
    }

    public static EditSession setEditSession(FrameEditorActivity activity, EditSession session) {
        activity.editSession = session;
        return session;
    }

    public static int getFilterIndex(FrameEditorActivity activity) {
        return activity.filterIndex;
    }

    public static int setFilterIndex(FrameEditorActivity activity, int index) {
        activity.filterIndex = index;
        return index;
    }

    public static HorizontalScrollView getToolScrollView(FrameEditorActivity activity) {
        return activity.toolScroll;
    }

    public static EffectFragment getEffectFragment(FrameEditorActivity activity) {
        return activity.effectFragment;
    }

    public static void onStickerItemSelected(FrameEditorActivity activity, StickerItem item, int position) {
        // The pattern list click is handled by selectFrame, which reads the position either as a
        // cut-out set or as a file within the open set.
        activity.selectFrame(item, position);
    }

    public static SeekBar getMotionBlurDistanceSeekBar(FrameEditorActivity activity) {
        return activity.motionBlurDistanceSeekBar;
    }

    public static FrameModel getSelectedFrame(FrameEditorActivity activity) {
        return activity.selectedFrame;
    }

    public static StickerBitmapSource getOwnImageSource(FrameEditorActivity activity) {
        return activity.ownImageSource;
    }

    public static int getMaxSize(FrameEditorActivity activity) {
        return activity.maxSize;
    }

    public static void updateFrameOf(FrameEditorActivity activity, int index, Bitmap foreground, Bitmap background) {
        // A negative index or a null bitmap ends with no frame (index -1). The own-image callback
        // uses this to clear any frame.
        activity.applyFrameBitmaps(index, foreground, background);
    }

    public static void setTransparentLabelOf(FrameEditorActivity activity, boolean show) {
        activity.setTransparentLabel(show);
    }

    public static AdHelper getAdHelper(FrameEditorActivity activity) {
        return activity.adHelper;
    }

    public static EraserView getEraserView(FrameEditorActivity activity) {
        return activity.eraserView;
    }

    public static BlurView getCropFragment(FrameEditorActivity activity) {
        return activity.cropFragment;
    }

    public static TextView getTitleText(FrameEditorActivity activity) {
        return activity.titleText;
    }

    public static TextView getSizeCountText(FrameEditorActivity activity) {
        return activity.sizeCountText;
    }

    public static ItemListAdapter getOverlayAdapter(FrameEditorActivity activity) {
        return activity.overlayAdapter;
    }

    public static ItemListAdapter getPatternAdapter(FrameEditorActivity activity) {
        return activity.patternAdapter;
    }

    public static BlurMaskView getBlendLayer(FrameEditorActivity activity) {
        return activity.blendLayer;
    }

    public static BaseAsyncTask getFilterTask(FrameEditorActivity activity) {
        return activity.filterTask;
    }

    public static BaseAsyncTask setFilterTask(FrameEditorActivity activity, BaseAsyncTask task) {
        // Replaces the stored task without cancelling the old one; the cartoon listener cancels it
        // before calling this.
        activity.filterTask = task;
        return task;
    }

    public static int getCartoonStartProgress(FrameEditorActivity activity) {
        return activity.cartoonStartProgress;
    }

    public static int setCartoonStartProgress(FrameEditorActivity activity, int index) {
        activity.cartoonStartProgress = index;
        return index;
    }

    public static FrameHelper getFrameHelper(FrameEditorActivity activity) {
        return activity.frameHelper;
    }

    public static int getActiveRegion(FrameEditorActivity activity) {
        return activity.activeRegion;
    }

    public static int setActiveRegion(FrameEditorActivity activity, int region) {
        activity.activeRegion = region;
        return region;
    }

    public static int getFooterHeight(FrameEditorActivity activity) {
        return activity.footerHeight;
    }

    public static int setFooterHeight(FrameEditorActivity activity, int progress) {
        activity.footerHeight = progress;
        return progress;
    }

    public static float getAdBannerHeight(FrameEditorActivity activity) {
        return activity.adBannerHeight;
    }

    public static ProgressDialog getProgressDialog(FrameEditorActivity activity) {
        return activity.progressDialog;
    }

    public static boolean isStickerEditing(FrameEditorActivity activity) {
        return activity.stickerEditing;
    }

    public static boolean isEditorEnabled(FrameEditorActivity activity) {
        return activity.editorEnabled;
    }

    public static boolean setStickerEditing(FrameEditorActivity activity, boolean editing) {
        activity.stickerEditing = editing;
        return editing;
    }

    public static boolean isEraserActive(FrameEditorActivity activity) {
        return activity.eraserActive;
    }

    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... params) {
            // Flattens the current photo and every sticker and text child into one bitmap through
            // renderBitmap, away from the main thread.
            return FrameEditorActivity.this.blurEraserCanvas.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The children just drawn into the result are removed, so they are not drawn a second
            // time on top of the flattened photo.
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            FrameEditorActivity.setSelectedSticker(FrameEditorActivity.this, null);
            // Views that detachStickerViews set aside earlier are put back into the container
            // after the clear.
            if (!FrameEditorActivity.getStickerViews(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.attachStickerViewsOf(FrameEditorActivity.this);
            }
            // setBlurEraserBitmap makes the rendered bitmap the new photo, resets the editor state
            // and re-fits the view to its size.
            FrameEditorActivity.this.blurEraserCanvas.setBlurEraserBitmap(result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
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

    public static TextView getHardnessCountText(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.hardnessCountText;
    }

    public static FrameLayout getStickerEditLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.stickerEditLayout;
    }

    public static SeekBar getMotionBlurAngleSeekBar(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.motionBlurAngleSeekBar;
    }

    public static LinearLayout getStickerEditOptions(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.stickerEditOptions;
    }

    public static GlitchFragment getGlitchFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.glitchFragment;
    }

    public static RelativeLayout getEraserPanel(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.eraserPanel;
    }

    public static EffectBlurFragment getEffectBlurFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.effectBlurFragment;
    }

    public static LinearLayout getOpacityLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.opacityLayout;
    }

    public static PipEffectPanel getPipPanel(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.pipPanel;
    }

    public static LinearLayout getHairColorLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.hairColorLayout;
    }

    public static MotionFragment getMotionFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.motionFragment;
    }

    public static RelativeLayout getMotionBlurPanel(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.motionBlurPanel;
    }

    public static boolean setEraserActive(FrameEditorActivity frameEditorActivity, boolean active) {
        frameEditorActivity.eraserActive = active;
        return active;
    }

    public static LinearLayout getBlurOptionsLayout(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.blurOptionsLayout;
    }

    public static BlendFragment getBlendFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.blendFragment;
    }

    public static RelativeLayout getFocalZoomPanel(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.focalZoomPanel;
    }

    public static BrushesFragment getBrushesFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.brushesFragment;
    }

    public static void applyStickerColorOf(FrameEditorActivity frameEditorActivity) {
        frameEditorActivity.applyStickerColor();
    }

    public static ArrayList getStickerViews(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.stickerViews;
    }

    public static DispersionFragment getDispersionFragment(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.dispersionFragment;
    }

    public static void attachStickerViewsOf(FrameEditorActivity frameEditorActivity) {
        frameEditorActivity.attachStickerViews();
    }

    public static boolean hasStickerChildOf(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.hasStickerChild();
    }

    public static SeekBar getFocalZoomHorizontalSeekBar(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.focalZoomHorizontalSeekBar;
    }

    public static void runBlurTaskOf(FrameEditorActivity frameEditorActivity, boolean runTask) {
        frameEditorActivity.runBlurTask(runTask);
    }

    public static SeekBar getFocalZoomVerticalSeekBar(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.focalZoomVerticalSeekBar;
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

    public static StickerView.EditModeListener getStickerListener(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.stickerEditModeListener;
    }

    public static GPUImage getEffectPipeline(FrameEditorActivity frameEditorActivity) {
        return frameEditorActivity.effectPipeline;
    }

    public final void showBrushesFragment() {
        // Each show method follows the same pattern. It brings the container to the front, reuses
        // a fragment already registered under its tag (for example one restored after recreation),
        // and otherwise creates, configures and adds a new one.
        findViewById(R.id.pip_brushes_fragment_container).bringToFront();
        brushesFragment = (BrushesFragment) getSupportFragmentManager()
                .findFragmentByTag("brushes_fragment");
        // A restored fragment still holds the listener and bitmap of the previous instance, so the
        // reuse branch below sets both again.
        if (brushesFragment == null) {
            brushesFragment = BrushesFragment.newInstance();
            brushesFragment.setListener(brushesListener);
            // the processed bitmap is only reused in blur modes 0 and 2
            if (filteredBitmap != null && !filteredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                brushesFragment.setBitmap(filteredBitmap);
            } else {
                brushesFragment.setBitmap(photoBitmap);
            }
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction
                    .add(R.id.pip_brushes_fragment_container, brushesFragment, "brushes_fragment");
            transaction.commitAllowingStateLoss();
        } else {
            brushesFragment.setListener(brushesListener);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                brushesFragment.setBitmap(filteredBitmap);
            } else {
                brushesFragment.setBitmap(photoBitmap);
            }
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void pickImage(int actionID) {
        // actionID is the request code that the result comes back with in onActivityResult: 9
        // starts the cut flow and 1 feeds ownImageSource.
        Intent pickPhoto = new Intent();
        pickPhoto.setType("image/*");
        pickPhoto.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // When no app can handle the chooser intent, ActivityNotFoundException is thrown and a
            // toast is shown instead.
            startActivityForResult(Intent.createChooser(pickPhoto, "Select Picture"), actionID);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public void showCropFragment() {
        // Same reuse-or-create pattern as showBrushesFragment; only a new fragment also receives
        // the intent extras as arguments.
        findViewById(R.id.crop_fragment_container).bringToFront();
        cropFragment = (BlurView) getSupportFragmentManager()
                .findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new BlurView();
            cropFragment.setListener(cropListener);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                cropFragment.setBitmap(filteredBitmap);
            } else {
                cropFragment.setBitmap(photoBitmap);
            }
            cropFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.crop_fragment_container, cropFragment, "crop_fragment");
            transaction.commitAllowingStateLoss();
        } else {
            cropFragment.setListener(cropListener);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                cropFragment.setBitmap(filteredBitmap);
            } else {
                cropFragment.setBitmap(photoBitmap);
            }
        }
    }

    /**
     * Opens the adjust tool over the crop container, reusing the fragment tagged "adjust_fragment".
     * Apply hands the adjusted bitmap to the canvas; both outcomes remove the fragment.
     */
    public final void showAdjustFragment() {
        StickerStateFragment.Listener listener = new StickerStateFragment.Listener() {
            @Override
            public void onCancel() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(adjustFragment);
                transaction.commit();
            }

            @Override
            public void onApply(Bitmap bitmap) {
                blurEraserCanvas.setBlurEraserBitmap(bitmap);
                // onCancel is reused to remove the fragment after the new bitmap has been handed
                // to the canvas; the overlay is then rebuilt to match.
                onCancel();
                reloadPatternBitmap();
            }
        };
        findViewById(R.id.crop_fragment_container).bringToFront();
        adjustFragment = (AdjustFragment) getSupportFragmentManager().findFragmentByTag("adjust_fragment");
        if (adjustFragment == null) {
            adjustFragment = new AdjustFragment();
            adjustFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.crop_fragment_container, adjustFragment, "adjust_fragment");
            transaction.commitAllowingStateLoss();
        }
        // The listener and bitmap are set after the add, on both paths. The adjust tool always
        // starts from photoBitmap and never from filteredBitmap.
        adjustFragment.setListener(listener);
        adjustFragment.setBitmap(photoBitmap);
    }

    public final void runBlurTask(boolean runTask) {
        // The toolbar comes back first. The flatten task runs only when runTask is true, which is
        // the save-in-sticker-mode path; resetToolbar passes false and keeps the photo as it was.
        revealToolbar();
        if (runTask) {
            new BlurEraserTask().execute(new Void[0]);
        }
        switchToEditorMode();
    }

    public final void showDispersionFragment() {
        // Same pattern as the other tools. When the reused fragment is hidden, an extra
        // transaction shows it again.
        findViewById(R.id.pip_dispersion_fragment_container).bringToFront();
        dispersionFragment = (DispersionFragment) getSupportFragmentManager()
                .findFragmentByTag("dispersion_fragment");
        if (dispersionFragment == null) {
            dispersionFragment = new DispersionFragment();
            dispersionFragment.setListener(dispersionListener);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                dispersionFragment.setBitmap(filteredBitmap);
            } else {
                dispersionFragment.setBitmap(photoBitmap);
            }
            dispersionFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.pip_dispersion_fragment_container, dispersionFragment,
                    "dispersion_fragment");
            transaction.commitAllowingStateLoss();
        } else {
            dispersionFragment.setListener(dispersionListener);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                dispersionFragment.setBitmap(filteredBitmap);
            } else {
                dispersionFragment.setBitmap(photoBitmap);
            }
            if (dispersionFragment.isHidden()) {
                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                transaction.show(dispersionFragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    public final void setupPatternList(List<StickerItem> data, boolean hasNoPattern) {
        // With hasNoPattern, a "no pattern" item is inserted at index 0 of the caller's list,
        // shifting every other item by one. That is why selectFrame treats position 0 as the
        // picker and position n as cutAssetNames[n - 1].
        patternContainer = findViewById(R.id.pattern_container);
        if (hasNoPattern) {
            data.add(0, new StickerItem(R.drawable.no_pattern));
        }
        patternAdapter = new ItemListAdapter(data, this,
                R.layout.item_overlay_pattern);
        // Selection highlighting stays off here; selectFrame and scrollRecyclerToTop set the
        // selected position explicitly.
        patternAdapter.setSelectionEnabled(false);
        patternAdapter.setScaleSelected(true);
        patternAdapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                FrameEditorActivity.onStickerItemSelected(FrameEditorActivity.this, item, position);
            }
        });
        LinearLayoutManager patternLayoutManager = new LinearLayoutManager(
                appContext);
        patternLayoutManager.setOrientation(
                LinearLayoutManager.HORIZONTAL);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_fall_down);
        patternRecyclerView = findViewById(R.id.recyclerView_pattern);
        patternRecyclerView.setLayoutManager(patternLayoutManager);
        // The fall-down layout animation is used only for the file list inside a set, not for the
        // top-level list of sets.
        if (!showingCutoutSets) {
            patternRecyclerView.setLayoutAnimation(controller);
        }
        patternRecyclerView.setAdapter(patternAdapter);
        patternRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public final void showEffectBlurFragment() {
        // Shares motion_fragment_container with the motion, glitch and pip tools, so whichever was
        // shown last is brought to the front.
        findViewById(R.id.motion_fragment_container).bringToFront();
        effectBlurFragment = (EffectBlurFragment) getSupportFragmentManager()
                .findFragmentByTag("effect_blur_fragment");
        if (effectBlurFragment == null) {
            effectBlurFragment = EffectBlurFragment.newInstance();
            effectBlurFragment.setListener(effectBlurListener);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                effectBlurFragment.setBitmap(filteredBitmap);
            } else {
                effectBlurFragment.setBitmap(photoBitmap);
            }
            effectBlurFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.motion_fragment_container, effectBlurFragment, "effect_blur_fragment");
            transaction.commitAllowingStateLoss();
        } else {
            effectBlurFragment.setListener(effectBlurListener);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                effectBlurFragment.setBitmap(filteredBitmap);
            } else {
                effectBlurFragment.setBitmap(photoBitmap);
            }
        }
    }

    public float interpolate(int progress, float min, float max) {
        // Maps a 0–100 bar position linearly onto min..max. For example, progress 25 with min 0
        // and max 80 gives 20, and progress 50 gives 40. Values outside 0–100 extrapolate past the
        // range.
        return (max - min) * progress / 100.0F + min;
    }

    public final void initFilterFragment() {
        // The state is built only once. Later photo changes reach it through setBitmap rather than
        // through a new instance.
        if (editorState == null) {
            editorState = new EditorState();
            editorState.setBitmap(photoBitmap);
            editorState.setFullMode(true);
            editorState.setActivity(this);
            editorState.setListener(new EditorState.FilterListener() {
                @Override
                public void onFilterPreview(Bitmap bitmap) {
                    // Preview and apply do the same thing: the new bitmap replaces filteredBitmap
                    // and the canvas is redrawn, so a preview is visible at once. The previous
                    // bitmap is dropped, not recycled, here.
                    filteredBitmap = bitmap;
                    blurEraserCanvas.postInvalidate();
                }

                @Override
                public void onFilterApplied(Bitmap bitmap) {
                    filteredBitmap = bitmap;
                    blurEraserCanvas.postInvalidate();
                }
            });
        }
    }

    public final void removeStickerViews() {
        // The StickerViews are collected first and removed in a second loop. Removing inside the
        // first loop would shift later children down and skip every other sticker.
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
     * Everything runs only while effectFragment is null. Once it is set, later calls do nothing,
     * so the listener and bringToFront are applied only on the first call. Failures from both
     * transactions are swallowed, and the listener is set even if they fail.
     */
    public void showFullEffectFragment() {
        if (effectFragment == null) {
            effectFragment = (EffectFragment)
                    getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
            if (effectFragment == null) {
                effectFragment = new EffectFragment();
                effectFragment.setArguments(getIntent().getExtras());
                effectFragment.setBitmap(photoBitmap);
                try {
                    FragmentTransaction ft = getSupportFragmentManager()
                            .beginTransaction();
                    ft.add(R.id.pip_effect_fragment_container, effectFragment,
                            "FULL_FRAGMENT");
                    ft.commitAllowingStateLoss();
                } catch (Exception ignored) {
                }
            } else {
                // A fragment found under the tag gets the current photo and frame helper instead
                // of a fresh bitmap.
                effectFragment.updateBitmap(photoBitmap, frameHelper);
            }
            try {
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                // The fragment is hidden right after it is created or found;
                // toggleEffectFragment(true) or refreshPreview shows it later.
                ft.hide(effectFragment);
                ft.commitAllowingStateLoss();
            } catch (Exception ignored) {
            }
            effectFragment.setListener(
                    new EffectFragment.EffectListener() {
                        @Override
                        public void onCancel() {
                            toggleEffectFragment(false);
                            blurEraserCanvas.postInvalidate();
                        }

                        @Override
                        public void onApply(Bitmap bitmap, FrameHelper helper) {
                            // The result goes through storePhotoBitmap, so it replaces both the
                            // photo and the filtered variant. The fragment is hidden rather than
                            // removed, so it can be shown again.
                            FrameEditorActivity.applyMainBitmap(FrameEditorActivity.this, bitmap);
                            FragmentTransaction ft = getSupportFragmentManager()
                                    .beginTransaction();
                            ft.hide(FrameEditorActivity.getEffectFragment(FrameEditorActivity.this));
                            ft.commitAllowingStateLoss();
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
        // With -1 the overlay is built from photoBitmap. Any other index decodes that item's
        // drawable resource again on every call.
        if (currentPatternIndex == -1) {
            patternBitmap = photoBitmap;
        } else {
            // No adapter, or an index below -1, returns here and leaves the current overlay
            // unchanged.
            if (patternAdapter == null || currentPatternIndex < 0) {
                return;
            }
            StickerItem item = patternAdapter.getItem(currentPatternIndex);
            patternBitmap = BitmapFactory.decodeResource(getResources(), item.resId);
        }
        showPipOverlay(patternBitmap);
    }

    public final void showMotionFragment() {
        // Same pattern as effect blur, in the same container, with the motion result listener.
        findViewById(R.id.motion_fragment_container).bringToFront();
        motionFragment = (MotionFragment)
                getSupportFragmentManager().findFragmentByTag("motion_fragment");
        if (motionFragment == null) {
            motionFragment = MotionFragment.newInstance();
            motionFragment.setListener(motionListener);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                motionFragment.setBitmap(filteredBitmap);
            } else {
                motionFragment.setBitmap(photoBitmap);
            }
            motionFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.motion_fragment_container, motionFragment, "motion_fragment");
            transaction.commitAllowingStateLoss();
        } else {
            motionFragment.setListener(motionListener);
            if (filteredBitmap != null && !filteredBitmap.isRecycled()
                    && (blurMode == 0 || blurMode == 2)) {
                motionFragment.setBitmap(filteredBitmap);
            } else {
                motionFragment.setBitmap(photoBitmap);
            }
        }
    }

    /**
     * Replaces the blend overlay with one built from the given bitmap. The old layer's active
     * state carries over, or inactive when there was none. The old view is removed before the new
     * one is added, so the container holds at most one BlurMaskView.
     * A watermark hidden with None stays hidden on the new layer.
     */
    public final void showPipOverlay(Bitmap bitmap) {
        boolean isVisible;
        isVisible = blendLayer == null ? false : blendLayer.isActive();
        boolean isHidden = blendLayer != null && blendLayer.isWatermarkHidden();
        watermarkContainer.removeView(blendLayer);
        blendLayer = null;

        // The new layer takes the canvas offsets and bounds width, so the canvas must exist first.
        // onCreate calls reloadPatternBitmap only after creating it.
        blendLayer = new BlurMaskView(hostActivity, bitmap,
                blurEraserCanvas.offsetX,
                blurEraserCanvas.offsetY, BlurEraserCanvas.boundsWidthOf(blurEraserCanvas),
                isVisible, () -> {
            // Taps on the overlay are ignored while the add-text watermark view is visible, so the
            // panel does not close while text is being entered.
            if (addTextWatermarkView != null
                    && addTextWatermarkView.getVisibility() == View.VISIBLE) {
                return;
            }
            // tapping the overlay toggles the watermark panel
            if (watermarkView.getVisibility() == View
                    .VISIBLE) {
                watermarkView
                        .setVisibility(View.INVISIBLE);
                // A tap on the overlay hides or shows the watermark panel. Hiding returns the
                // toolbar to page 8 with no button selected; showing opens page 6 with the
                // watermark button as the selected one.
                selectToolPage(8);
                selectedButtonId = -1;
            } else {
                watermarkView
                        .setVisibility(View.VISIBLE);
                selectToolPage(6);
                selectedButtonId = R.id.button_pip_watermark;
            }
        });
        // setRemoved carries the "None" choice over to the new layer.
        blendLayer.setRemoved(isHidden);
        watermarkContainer.addView(blendLayer);
        blendLayer.invalidate();
    }

    public void initShopFragment() {
        // The condition stores the fragment found by tag when there is one. Only when the field
        // and the lookup are both empty is a new fragment created.
        if (shopFragment == null && (shopFragment = (StickerListFragment) getSupportFragmentManager()
                .findFragmentByTag("ShopFragmentTab")) == null) {
            shopFragment = new StickerListFragment();
            shopFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.fml_sticker_shop_container, shopFragment, "ShopFragmentTab");
            // A plain commit is used here. The only call is from onCreate, before any instance
            // state has been saved.
            transaction.commit();
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void trackSave(final int sAction) {
        // The save starts before logging. With the defaults, saveNormalAction and
        // saveAndShareAction are both 3, so the save button's action logs "Frame-SaveNormal".
        new ImageSaveTask().execute(sAction);

        if (sAction == saveNormalAction) {
            EventLogger.logEvent(this, "Frame-SaveNormal");
        } else if (sAction == saveQuitAction) {
            EventLogger.logEvent(this, "Frame-SaveQuit");
        }
    }

    public Bitmap applyColorFilter(Bitmap bitmap, int colorIndex) {
        // Index 0 means no colour and returns the input itself. Index n uses ColorPalette.colors[n
        // - 1], so index 3 blends with colors[2].
        if (colorIndex == 0) {
            return bitmap;
        }
        int color = ColorPalette.colors[colorIndex - 1];
        colorBlendImage.setImage(bitmap);
        // blendColorBitmap is replaced by a new bitmap of the input's size on every call with a
        // non-zero index.
        blendColorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blendColorBitmap);
        GPUImageTwoInputFilter blendFilter = new GPUImageColorBlendFilter();
        // The colour bitmap is filled with the colour after it has been set on the blend filter;
        // it is the same bitmap object, so the fill is what the filter later reads.
        blendFilter.setBitmap(blendColorBitmap);
        colorBlendImage.setFilter(blendFilter);
        canvas.drawColor(color);
        // Each copy with true gives a new mutable ARGB_8888 bitmap, so the later steps never
        // change the bitmap that getBitmapWithFilterApplied() returned.
        Bitmap blendedBitmap = colorBlendImage.getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
        f.g.a.e.a filter = new f.g.a.e.a();
        filter.a(new f.g.a.e.d.a(50));
        return filter.c(blendedBitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    public void openSaveAndShare(String str) {
        // ActionRunner decides whether onContinue runs. The save-and-share screen then opens only
        // with a non-null path, which is passed as KEY_CHOOSE.
        ActionRunner.run(this, new ActionCallback() {
            @Override
            public void onContinue() {
                Intent intent = new Intent(appContext, SaveAndShareActivity.class);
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
        // Confirming the dialog finishes the activity without saving.
        DialogHelper.show(this, null, getString(neon.light.photo.editor.R.string.discard_unsave_change),
                getString(neon.light.photo.editor.R.string.discard), true, true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                FrameEditorActivity.this.finish();
            }
        });
    }

    public final void detachStickerViews() {
        // Rebuilds stickerViews from the container's StickerView children and then removes each of
        // them, so attachStickerViews can put them back later in the same order.
        stickerViews.clear();
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                stickerViews.add(childAt);
            }
        }
        for (int viewIndex = 0; viewIndex < stickerViews.size(); viewIndex++) {
            View view = stickerViews.get(viewIndex);
            for (int childIndex = 0; childIndex < stickerContainer.getChildCount(); childIndex++) {
                if (view == stickerContainer.getChildAt(childIndex)) {
                    stickerContainer.removeView(view);
                }
            }
        }
    }

    public final void resetToolbar() {
        // Drops every sticker view and restores the toolbar and header without flattening
        // anything, then clears isSaving.
        removeStickerViews();
        runBlurTask(false);
        isSaving = false;
        // The tool page closes only when it is not already on page 8, so an already closed toolbar
        // is left alone.
        if (toolFlipper.getDisplayedChild() != 8) {
            selectToolPage(8);
            selectedButtonId = -1;
        }
        // The option row being on screen stands for an open sticker, which is then shown as not
        // selected.
        if (stickerEditOptions.isShown() && stickerView != null) {
            stickerView.setViewSelected(false);
        }
    }

    public final void applyBlur() {
        Bitmap bitmap;
        // Page 8 closes the tool pages before the blend fragment opens in blur mode, with no
        // separate original bitmap.
        selectToolPage(8);
        // The filtered bitmap is only used in modes 0 and 2 and while it is still usable.
        if (filteredBitmap == null || filteredBitmap.isRecycled()) {
            bitmap = photoBitmap;
        } else if (blurMode == 0 || blurMode == 2) {
            bitmap = filteredBitmap;
        } else {
            bitmap = photoBitmap;
        }
        showBlurFragment("blur", bitmap, null);
        selectedButtonId = -1;
        EventLogger.logEvent(this, "Frame-Blur");
    }

    public void selectStickerView(StickerView stickerView) {
        // Every StickerView child is deselected before the argument is selected, so at most one
        // sticker shows as selected. The argument does not have to be in the container yet.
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
        // Same source rule as applyBlur: filteredBitmap in modes 0 and 2 while it is usable,
        // otherwise photoBitmap.
        if (filteredBitmap == null || filteredBitmap.isRecycled()) {
            bitmap = photoBitmap;
        } else if (blurMode == 0 || blurMode == 2) {
            bitmap = filteredBitmap;
        } else {
            bitmap = photoBitmap;
        }
        // The colour splash tool uses the blend fragment too, in "colorSplash" mode. If a blend
        // fragment already exists, that one is reused.
        showBlurFragment("colorSplash", bitmap, null);
    }

    public final void switchToStickerMode() {
        // Only while the editor is enabled. The save button turns into a done icon and the header
        // reads "Sticker"; switchToEditorMode puts both back.
        if (editorEnabled) {
            // hideToolPanels runs 50 ms later on the main looper, after the header and button
            // changes below are made.
            new Handler(Looper.getMainLooper()).postDelayed(() -> hideToolPanels(), 50L);

            ((ImageButton) findViewById(neon.light.photo.editor.R.id.button_save_pip_image))
                    .setImageDrawable(getResources().getDrawable(neon.light.photo.editor.R.drawable.ic_done));
            ((TextView) findViewById(neon.light.photo.editor.R.id.textView_header)).setText("Sticker");
            // Resets the overlay when it is inactive and records that in blendEnabled, so
            // deactivateBlendLayer can undo it later.
            resetBlendLayer();
        }
    }

    public final void openEffectBlur() {
        selectToolPage(8);
        selectedButtonId = -1;
        showEffectBlurFragment();
    }

    // Maps the seek bar progress onto the parameter of the given filter.
    public final void applyEffectValue(GPUImageFilter effect, int progress, boolean progressDirection) {
        // The checks are not exclusive, so a filter that matches several types gets every matching
        // setting. Examples: posterize at progress 30 gets (30 + 10) / 2 = 20 colour levels in
        // integer division, and toon at progress 3 gets a threshold of 0.9.
        if (effect instanceof GPUImagePosterizeFilter) {
            ((GPUImagePosterizeFilter) effect).setColorLevels((progress + 10) / 2);
        }
        if (effect instanceof GPUImageToonFilter) {
            ((GPUImageToonFilter) effect).setThreshold(progress * 3 / 10.0f);
        }
        // The Kuwahara radius falls as progress rises: progress 4 gives 6, and progress 10 gives
        // 0.
        if (effect instanceof GPUImageKuwaharaFilter) {
            ((GPUImageKuwaharaFilter) effect).setRadius(13 - (progress + 3));
        }
        if (effect instanceof IntensityFilter) {
            ((IntensityFilter) effect).setIntensity(((float) (progress + 1)) / 10);
        }
        if (effect instanceof GPUImageSobelThresholdFilter) {
            ((GPUImageSobelThresholdFilter) effect).setThreshold(((float) progress) / 10);
        }
        if (effect instanceof GPUImageBilateralBlurFilter) {
            ((GPUImageBilateralBlurFilter) effect).setDistanceNormalizationFactor(((float) (progress + 1)) / 2);
        }
        // Smooth toon blur size is (3p + 3) / 10, so progress 5 gives 1.8.
        if (effect instanceof GPUImageSmoothToonFilter) {
            ((GPUImageSmoothToonFilter) effect).setBlurSize(((float) (progress * 3 + 3)) / 10);
        }
        if (effect instanceof ScaleFilter) {
            ((ScaleFilter) effect).setIntensity(((float) progress) / 10);
        }
        if (effect instanceof StepFilter) {
            ((StepFilter) effect).setIntensity(progress);
        }
        // Inverse scale falls as progress rises: progress 3 gives 0.9 - 0.3 = 0.6.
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
        // The filter always works on the unfiltered photoBitmap, so repeated changes never stack
        // on an earlier result.
        effectPipeline.setImage(photoBitmap);
        effectPipeline.setFilter(effect);
    }

    public final void showFramesPage() {
        // Opens the frames page as if the frame button had been pressed, so pressing that button
        // next closes it.
        selectedButtonId = neon.light.photo.editor.R.id.button_pip;
        this.selectToolPage(1);
    }

    public final void switchToEditorMode() {
        // Only while the editor is enabled. The save icon and the "Editor" header come back, and
        // the overlay is deactivated if resetBlendLayer reset it.
        if (editorEnabled) {
            ((ImageButton) findViewById(neon.light.photo.editor.R.id.button_save_pip_image))
                    .setImageBitmap(BitmapFactory.decodeResource(getResources(), neon.light.photo.editor.R.drawable.ic_save));
            ((TextView) findViewById(neon.light.photo.editor.R.id.textView_header)).setText("Editor");
            // deactivateBlendLayer acts only when blendEnabled was set by resetBlendLayer.
            deactivateBlendLayer();
        }
    }

    public final void openMotion() {
        selectToolPage(8);
        selectedButtonId = -1;
        showMotionFragment();
    }

    public final void setTransparentLabel(boolean visible) {
        // true hides the transparency row and labels it as the photo; false shows it and labels it
        // as the frame.
        if (visible) {
            this.frameTransparentLayout.setVisibility(View.GONE);
            frameTransparentText.setText(getString(neon.light.photo.editor.R.string.transparent_photo));
            return;
        }
        this.frameTransparentLayout.setVisibility(View.VISIBLE);
        frameTransparentText.setText(getString(neon.light.photo.editor.R.string.transparent_frame));
    }

    public final void showStickerFragment() {
        // The current image matrix is saved as the baseline first, so resetMatrix can return the
        // image to this position when sticker mode is left.
        blurEraserCanvas.saveMatrix();
        selectToolPage(3);
        selectedButtonId = neon.light.photo.editor.R.id.button_pip_sticker;
    }

    public void updateStickerMatrices(Matrix matrix) {
        // Every child is cast to DecorateView, so the container must hold only DecorateView
        // children or the cast throws. The argument is only checked for null; the composed matrix
        // uses the transformMatrix field, which is the object getPipMatrix returns.
        if (matrix != null && stickerContainer != null && stickerContainer.getChildCount() > 0) {
            int childCount = stickerContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(i);
                StickerTransformer data = decorateView.getTransformer();
                StickerMatrix savedMatrix = data.getSavedMatrix();
                if (savedMatrix != null) {
                    decorateView.setMatrix(savedMatrix);
                    // Each sticker is placed at its base matrix followed by the image transform,
                    // so it moves, scales and rotates with the photo. Stickers with no saved
                    // matrix are skipped.
                    savedMatrix = new StickerMatrix(data.getBaseMatrix());
                    savedMatrix.postConcat(transformMatrix);
                    decorateView.setMatrix(savedMatrix);
                    decorateView.postInvalidate();
                }
            }
        }
    }

    public final void showGlitchFragment() {

        // A new listener is made on each call and set on both paths, so a reused fragment always
        // reports to this activity.
        StickerStateFragment.Listener listener = new StickerStateFragment.Listener() {
            @Override
            public void onCancel() {
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(getGlitchFragment(FrameEditorActivity.this));
                transaction.commit();
            }

            @Override
            public void onApply(Bitmap eraserMask) {
                blurEraserCanvas.setBlurEraserBitmap(eraserMask);
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(getGlitchFragment(FrameEditorActivity.this));
                transaction.commit();
                reloadPattern(FrameEditorActivity.this);
            }
        };

        // Shares the motion container with the other tools. The source follows the same
        // filtered-or-photo rule as the other tools.
        findViewById(neon.light.photo.editor.R.id.motion_fragment_container).bringToFront();
        glitchFragment = (GlitchFragment) getSupportFragmentManager().findFragmentByTag("glitch_fragment");
        if (glitchFragment == null) {
            glitchFragment = new GlitchFragment();
            if (filteredBitmap == null || filteredBitmap.isRecycled()) {
                glitchFragment.setSourceBitmap(photoBitmap);
            } else if (blurMode == 0 || blurMode == 2) {
                glitchFragment.setSourceBitmap(filteredBitmap);
            } else {
                glitchFragment.setSourceBitmap(photoBitmap);
            }
            glitchFragment.setStateListener(listener);
            glitchFragment.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(neon.light.photo.editor.R.id.motion_fragment_container, glitchFragment, "glitch_fragment");
            transaction.commitAllowingStateLoss();
            return;
        }
        glitchFragment.setStateListener(listener);
        if (filteredBitmap == null || filteredBitmap.isRecycled()) {
            glitchFragment.setSourceBitmap(photoBitmap);
            return;
        } else if (blurMode == 0 || blurMode == 2) {
            glitchFragment.setSourceBitmap(filteredBitmap);
            return;
        } else {
            glitchFragment.setSourceBitmap(photoBitmap);
            return;
        }
    }

    public void onBlurBitmapChanged(Bitmap bitmap) {
    }

    public final void showPipFragment() {
        selectToolPage(8);
        selectedButtonId = -1;

        // Page 8 closes the toolbar first. Apply replaces the photo, removes the panel and
        // rebuilds the overlay; cancel only removes it.
        StickerStateFragment.Listener listener = new StickerStateFragment.Listener() {
            @Override
            public void onCancel() {
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(getPipPanel(FrameEditorActivity.this));
                transaction.commit();
            }

            @Override
            public void onApply(Bitmap eraserMask) {
                blurEraserCanvas.setBlurEraserBitmap(eraserMask);
                FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(getPipPanel(FrameEditorActivity.this));
                transaction.commit();
                reloadPattern(FrameEditorActivity.this);
            }
        };

        findViewById(neon.light.photo.editor.R.id.motion_fragment_container).bringToFront();
        pipPanel = (PipEffectPanel) getSupportFragmentManager().findFragmentByTag("pip_fragment");
        if (pipPanel == null) {
            pipPanel = new PipEffectPanel();
            if (filteredBitmap == null || filteredBitmap.isRecycled()) {
                pipPanel.setSourceBitmap(photoBitmap);
            } else if (blurMode == 0 || blurMode == 2) {
                pipPanel.setSourceBitmap(filteredBitmap);
            } else {
                pipPanel.setSourceBitmap(photoBitmap);
            }
            pipPanel.setStateListener(listener);
            pipPanel.setArguments(getIntent().getExtras());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(neon.light.photo.editor.R.id.motion_fragment_container, pipPanel, "pip_fragment");
            transaction.commitAllowingStateLoss();
            return;
        }
        // A reused panel gets the new listener and the current source, just as a new one does.
        pipPanel.setStateListener(listener);
        if (filteredBitmap == null || filteredBitmap.isRecycled()) {
            pipPanel.setSourceBitmap(photoBitmap);
        } else if (blurMode == 0 || blurMode == 2) {
            pipPanel.setSourceBitmap(filteredBitmap);
        } else {
            pipPanel.setSourceBitmap(photoBitmap);
        }
    }

    public final void hideBlurStickerPanel() {
        // blurOptionsLayout and blurLayout are both found by ll_sticker_edit_blur, so this hides
        // the panel that showBlurStickerPanel showed.
        stickerBlurActive = false;
        stickerEditOptions.setVisibility(View.VISIBLE);
        blurOptionsLayout.setVisibility(View.GONE);
    }

    public final void applyStickerColor() {
        // Does nothing until a sticker is in edit mode and setupHairColorList has created the
        // picker.
        if (!(this.stickerView == null || colorPicker == null)) {
            colorPicker.selectColor(this.stickerView.getColorStickerIndex());
        }
    }

    public final void hideHairColorPanel() {
        // Returns to the option row from the hair colour list; the colour already applied to the
        // sticker stays.
        hairColorActive = false;
        stickerEditOptions.setVisibility(View.VISIBLE);
        hairColorLayout.setVisibility(View.GONE);
    }

    public final void scrollRecyclerToTop(int i) {
        // Acts only while fromFrame is -2. It resets the selection and the scroll position
        // together.
        if (fromFrame == -2) {
            this.patternAdapter.setSelectedPosition(0);
            this.patternRecyclerView.getLayoutManager().scrollToPosition(0);
        }
    }

    public final void commitEraser(boolean add) {
        // After a commit eraserView is null, so a second call returns here.
        if (eraserView == null) {
            return;
        }
        // With add, the erased bitmap becomes the sticker's bitmap and its update state is reset.
        // Without add, the erase strokes are dropped.
        if (add) {
            stickerView.setBitmapSticker(eraserView.getErasedBitmap());
            stickerView.updateBitmapSticker(0.0f, 0.0f, 0, 0, 0);
        }
        // The eraser finishes before the stickers refresh their state.
        eraserView.finishEditing();
        refreshStickers();
        // The alpha is read before the view is removed and the reference cleared, since
        // eraserView is unreachable after that.
        stickerView.setBitmapAlpha(eraserView.getBitmapAlpha());
        editorLayer.removeView(eraserView);
        eraserView = null;
        eraserPanel.setVisibility(View.GONE);
        stickerEditOptions.setVisibility(View.VISIBLE);
        // Mirrors startEraser, which reset the overlay when the editor was disabled.
        if (!editorEnabled) {
            deactivateBlendLayer();
        }
    }

    public FrameEditorActivity() {
        // Field initialisers have already run, so these assignments repeat the same values and
        // only replace the list, map and two matrices with new empty ones.
        this.saveAndFinishAction = 4;
        this.hostActivity = this;
        this.stickerViews = new ArrayList<>();
        this.appContext = this;
        this.selectedPosition = -1;
        this.isSaving = false;
        this.skewActive = false;
        this.eraserActive = false;
        this.hairColorActive = false;
        this.opacityActive = false;
        this.stickerBlurActive = false;
        this.showingCutoutSets = true;
        this.blurMode = 2;
        this.stickerBitmapCache = new HashMap<>();
        this.transformMatrix = new Matrix();
        this.inverseMatrix = new Matrix();
        this.editorEnabled = true;
    }

    /**
     * Switches the tool flipper to the page of the given tool and highlights its button
     */
    public void selectToolPage(final int tool) {
        if (toolFlipper == null) return;

        // Each case highlights its button before checking the page, so the highlight is refreshed
        // even when the page is already showing.
        final int currentPage = toolFlipper.getDisplayedChild();

        switch (tool) {
            case 0:
                // Page 0 always uses the back animations.
                highlightToolButton(0);
                if (currentPage == 0) return;

                toolFlipper.setInAnimation(backInAnimation);
                toolFlipper.setOutAnimation(backOutAnimation);
                toolFlipper.setDisplayedChild(0);
                break;

            case 1:
                highlightToolButton(1);
                if (currentPage == 1) return;

                // Page 1 slides in from page 0 and uses the back animations from every other page.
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

                // Pages 2 to 7 use the back animations when opened from the closed page 8, and the
                // slide animations when switching from another open page.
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
                // Page 8 is the closed state. It highlights nothing, and any value outside 0 to 8
                // reaches the default case, which does nothing.
                highlightToolButton(-1);
                if (currentPage == 8) return;

                toolFlipper.setInAnimation(slideOutAnimation);
                toolFlipper.setOutAnimation(slideInAnimation);
                toolFlipper.setDisplayedChild(8);
                break;

            default:
        }
    }

    public final void revealToolbar() {
        // Acts only when the toolbar has been moved away by hideToolPanels. It jumps to its full
        // height instantly and then slides to 0 over 200 ms; the flipper follows and the
        // decoration line comes back.
        if (toolScroll.getTranslationY() != 0) {
            toolScroll.animate().translationY(toolScroll.getHeight()).setDuration(0).start();
            toolScroll.animate().translationY(0).setDuration(200).start();
            toolFlipper.animate().translationY(0).setDuration(200).start();
            findViewById(R.id.rlt_pip_decoration_line).setVisibility(View.VISIBLE);
        }
    }

    public final void highlightToolButton(final int tool) {
        // The buttons are looked up once, on the first call, in tool number order. Entries 0 to 7
        // line up with TOOL_ICONS.
        if (pipButtons == null) {
            pipButtons = new Button[]{
                    findViewById(R.id.button_frame_overlay),
                    findViewById(R.id.button_pip),
                    findViewById(R.id.button_pip_layout),
                    findViewById(R.id.button_pip_sticker),
                    findViewById(R.id.button_pip_blender),
                    findViewById(R.id.button_pip_blur),
                    findViewById(R.id.button_pip_watermark),
                    findViewById(R.id.button_pip_cartoon),
                    findViewById(R.id.button_pip_cut),
                    findViewById(R.id.button_pip_dispersion),
                    findViewById(R.id.button_pip_brushes)
            };
        }

        // Restore the previously highlighted button
        if (selectedPosition >= 0) {
            // The previous button gets its normal icon and the dimmed text colour back. The new
            // button's text colour is not changed.
            final Button previousButton = pipButtons[selectedPosition];
            previousButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this,
                    TOOL_ICONS[selectedPosition]), null, null);
            previousButton.setTextColor(ContextCompat.getColor(this,
                    R.color.black_30));
        }

        // Only tools 0 to 7 have a selected icon; -1 from page 8 highlights nothing.
        if (tool >= 0 && tool < TOOL_ICONS_SELECTED.length) {
            final Button button = pipButtons[tool];
            button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this,
                    TOOL_ICONS_SELECTED[tool]), null, null);
        }

        // Stored even when it is -1, so the next call has nothing to restore.
        selectedPosition = tool;
    }

    public final void refreshStickers() {
        // Asks every StickerView child to refresh after an eraser commit.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                sticker.refreshState();
            }
        }
    }

    public final int readImageRotation(Uri photo) {
        // A null Uri, or an IOException while reading the file, gives 0, meaning no rotation.
        if (photo != null) {
            String newPhotoPath = UriUtils.getPath(this, photo);
            try {
                return BitmapUtils.readRotation(newPhotoPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void toggleEffectFragment(boolean show) {
        // effectFragment must already exist. Show and hide act only when the visibility would
        // actually change, and the container is brought to the front either way.
        if (show && effectFragment.isHidden()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.show(effectFragment);
            ft.commitAllowingStateLoss();
        }

        if (!show && effectFragment.isVisible()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.hide(effectFragment);
            ft.commitAllowingStateLoss();
        }

        // Raising the container keeps the fragment above the canvas and stickers.
        findViewById(R.id.pip_effect_fragment_container).bringToFront();
    }

    public Matrix getPipMatrix() {
        // transformMatrix becomes a copy of imageMatrix concatenated with the reset, identity
        // inverseMatrix, so the returned matrix equals imageMatrix. imageMatrix must already be
        // set by initMatrices.
        this.transformMatrix.reset();
        this.inverseMatrix.reset();
        this.transformMatrix.set(this.imageMatrix);

        this.transformMatrix.postConcat(this.inverseMatrix);
        return this.transformMatrix;
    }

    public final void storePhotoBitmap(Bitmap bitmap) {
        // Both fields come from the same source, so any earlier filtered variant is dropped and
        // the drawn image matches the photo.
        photoBitmap = Bitmap.createBitmap(bitmap);
        filteredBitmap = Bitmap.createBitmap(bitmap);
    }

    public final List<StickerItem> loadCutoutStickers(final String parent) {
        // Opening a set shows the back view, so the user can return to the list of sets.
        backFrameView.setVisibility(View.VISIBLE);
        final List<StickerItem> items = new ArrayList<>();
        try {
            // Each file in cut/<parent> becomes a type 3 item with its asset path. An IOException
            // returns whatever was collected before it.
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
        // Returns on the first folder that lists. An empty folder makes childrens[0] throw, and
        // the outer catch turns that into null instead of trying the next folder.
        backFrameView.setVisibility(View.GONE);
        try {
            cutAssetNames = getAssets().list("cut");
            if (cutAssetNames != null && cutAssetNames.length > 0) {
                for (int i = 0; i < cutAssetNames.length; i++) {
                    try {
                        // The IOException catch moves on to the next folder.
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
        // One entry per cut-out folder, using the folder's first file as the preview, so the
        // top-level list shows one image per set.
        backFrameView.setVisibility(View.GONE);
        final ArrayList<StickerItem> items = new ArrayList<>();

        try {
            cutAssetNames = getAssets().list("cut");
            if (cutAssetNames != null && cutAssetNames.length > 0) {
                for (int i = 0; i < cutAssetNames.length; i++) {
                    try {
                        String[] childrens = getAssets().list("cut/" + cutAssetNames[i]);
                        // As in findFirstCutoutPath, an empty folder throws here. The outer catch
                        // then ends the loop and returns the entries made so far.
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
        // stickerView must be set. The eraser copies the sticker's alpha and draws relative to
        // imageMatrix and the canvas.
        eraserActive = true;
        if (eraserView != null) {
            eraserView = null;
        }
        eraserView = new EraserView(this, stickerView);
        eraserView.setBitmapAlpha(stickerView.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(undoRedoListener);
        eraserView.setPipMatrix(imageMatrix);
        eraserView.setPipView(blurEraserCanvas);
        // Restore the saved eraser settings once the view is ready
        eraserView.postDelayed(new Runnable() {
            public void run() {
                eraseModeButton.setSelected(true);
                zoomModeButton.setSelected(false);
                restoreModeButton.setSelected(false);
                int valueSettingEraser = PrefsStore.getInt(FrameEditorActivity.this, "sizeEraserSticker", 50);
                int valueEraserHardness = PrefsStore.getInt(FrameEditorActivity.this, "hardnessEraser", 50);
                eraserSizeSeekBar.setProgress(valueSettingEraser);
                eraserHardnessSeekBar.setProgress(valueEraserHardness);
                // For a sticker bitmap 400 px wide, the bound is 400 / 5 = 80, so a saved 50 gives
                // an eraser size of interpolate(50, 0, 80) = 40.
                eraserView.setSizeEraser((int) interpolate(valueSettingEraser, 0f, stickerView.stickerBitmap.getWidth() / 5));
                eraserView.setHardnessEraser(valueEraserHardness);

            }
        }, 50);
        // The eraser view covers the sticker, all stickers are deselected, and the option row is
        // made invisible but keeps its space while the eraser panel is shown.
        editorLayer.addView(eraserView);
        deselectAllStickers();
        eraserPanel.setVisibility(View.VISIBLE);
        eraserPanel.bringToFront();
        stickerEditOptions.setVisibility(View.INVISIBLE);
        // When the editor is disabled, the overlay is reset here; commitEraser deactivates it
        // again.
        if (!editorEnabled) {
            resetBlendLayer();
        }
    }

    public final void startStickerDraft() {
        // skewActive stays true while the draft view is open and is cleared by finishStickerDraft.
        skewActive = true;
        // The draft view works from the sticker's saved bitmap.
        skewController = new StickerDraftView(this, stickerView, stickerView.getSavedStickerBitmap());
        // The sticker itself is hidden with alpha 0 while the draft view shows it;
        // finishStickerDraft sets the alpha back to 255.
        stickerView.setBitmapAlpha(0);
        editorLayer.addView(skewController);
        skewLayout.setVisibility(View.VISIBLE);
        stickerEditOptions.setVisibility(View.INVISIBLE);
    }

    public final void deactivateBlendLayer() {
        // Acts only after resetBlendLayer found the overlay inactive and reset it.
        if (blendEnabled) {
            if (blendLayer != null) {
                blendLayer.setActive(false);
            }
        }
    }

    public final void showOpacityPanel() {
        // opacityActive lets back close this panel. The bar starts at the sticker's current alpha,
        // and its changes reach the sticker live through seekListener.
        opacityActive = true;
        stickerEditOptions.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.VISIBLE);
        opacitySeekBar.setProgress(stickerView.getBitmapAlpha());
    }

    public final void hideOpacityPanel() {
        opacityActive = false;
        stickerEditOptions.setVisibility(View.VISIBLE);
        opacityLayout.setVisibility(View.GONE);
    }

    public final void showBlurStickerPanel() {
        stickerBlurActive = true;
        stickerEditOptions.setVisibility(View.GONE);
        blurLayout.setVisibility(View.VISIBLE);
        // The sticker's blur radius is turned back into a bar position by
        // BitmapUtils.toBlurProgress, so the bar opens where it was left.
        stickerBlurBar.setProgress(BitmapUtils.toBlurProgress(stickerView.getBlurSticker()));
    }

    public final void showHairColorPanel() {
        hairColorActive = true;
        stickerEditOptions.setVisibility(View.GONE);
        hairColorLayout.setVisibility(View.VISIBLE);
    }

    public final Bitmap loadAssetBitmap(final String path) {
        // Returns null when the asset cannot be opened or decoded. The stream is closed in every
        // case.
        AssetManager assetManager = appContext.getAssets();
        InputStream stream = null;
        Bitmap bitmap = null;
        try {
            stream = assetManager.open(path);
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public final void applyFrameBitmaps(int index, Bitmap foreground, Bitmap background) {
        // A negative index is clamped, so -1 is never stored while both bitmaps are present.
        if (index < 0) index = 0;
        // Only a complete pair of frame bitmaps sets a frame. Any other call clears the frame and
        // leaves the old bitmaps unused, since drawing checks the index.
        if (foreground != null && background != null) {
            currentFrameIndex = index;
            // The previous frame bitmaps are recycled before they are replaced, so the new bitmaps
            // must not be those same objects.
            if (foregroundBitmap != null) {
                foregroundBitmap.recycle();
            }
            foregroundBitmap = foreground;
            if (frameBackgroundBitmap != null) {
                frameBackgroundBitmap.recycle();
            }
            frameBackgroundBitmap = background;
            if (blurEraserCanvas != null) {
                blurEraserCanvas.initMatrices();
                blurEraserCanvas.invalidate();
            }
            BitmapUtils.onBitmapsChanged(appContext);
        } else {
            currentFrameIndex = -1;
            if (blurEraserCanvas != null) {
                blurEraserCanvas.initMatrices();
                blurEraserCanvas.invalidate();
            }
        }
    }

    /**
     * Scans a file into the media database
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        /**
         * The constructor connects at once; the scan starts only after the connection is up, and
         * the client disconnects when it is done.
         */
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanClient(final Context context, final File file, final String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.mimeType = mimeType;
            // Holding the connection in a field keeps it available to the two callbacks.
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // Called once the connection is ready. Scanning the file adds the saved image to the
            // media database.
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(final String path, final Uri uri) {
            // The scan has finished, so the connection is closed.
            scanner.disconnect();
        }
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void showPermissionDialog(final PermissionRequest callback) {
        // Rationale dialog for the storage permission. Proceed asks for the permission again and
        // cancel abandons the request.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                callback.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                callback.cancel();
            }
        });
        builder.setTitle(R.string.permission_education_title);
        // It cannot be dismissed by tapping outside, so one of the two buttons always answers the
        // request.
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_write_storage_rationale);
        builder.show();
    }

    @Override
    public void onStickerAdded(StickerItem stickerData, int currentStickerColor) {
        // The icons are decoded once, on the first sticker, and shared by every sticker view after
        // that.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        }
        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        }

        // Type 0 loads from assets and type 2 from a file. Every other type, including the type 3
        // bitmaps from the cut flow, uses the bitmap held by the item.
        if (stickerData.getType() == 0) {
            Bitmap fromAsset = StickerBitmapLoader.loadFromAssets(this, stickerData.assetPath, -1);
            if (fromAsset == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            } else {
                selectedSticker = new StickerView(this, fromAsset, null, deleteIcon, zoomIcon, stickerData.stickerTag, null);

                selectedSticker.setTextAndStickerSelectedListner(StickerHelper.createSelectionListener(stickerContainer));
                selectedSticker.setStickerViewEditModeListener(stickerEditModeListener);
                selectStickerView(selectedSticker);
                stickerContainer.addView(selectedSticker);
            }
        } else if (stickerData.getType() == 2) {
            Bitmap fromFile = StickerBitmapLoader.loadFromFile(stickerData.filePath, -1);
            if (fromFile != null) {
                selectedSticker = new StickerView(this, fromFile, null,
                        deleteIcon, zoomIcon, stickerData.stickerTag, stickerData.filePath);
                selectedSticker.setTextAndStickerSelectedListner(StickerHelper.createSelectionListener(stickerContainer));
                selectedSticker.setStickerViewEditModeListener(stickerEditModeListener);
                // File stickers are selected only when currentFrameType is neither -1 nor -2. They are
                // still added to the container in every case.
                if (currentFrameType != -1 && currentFrameType != -2) {
                    selectStickerView(selectedSticker);
                }
                stickerContainer.addView(selectedSticker);
            } else {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // A missing bitmap shows the loading error toast and returns before anything is cached
            // or the mode changes.
            Bitmap fromItem = stickerData.getBitmap();
            if (fromItem == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            } else {
                selectedSticker = new StickerView(this, fromItem, null, deleteIcon, zoomIcon, stickerData.stickerTag, null);
                selectedSticker.setTextAndStickerSelectedListner(StickerHelper.createSelectionListener(stickerContainer));
                selectedSticker.setStickerViewEditModeListener(stickerEditModeListener);
                selectStickerView(selectedSticker);
                stickerContainer.addView(selectedSticker);
            }
        }
        // isSaving is set here and cleared by resetToolbar.
        isSaving = true;
        // The cache entry is keyed by the new view and holds its saved bitmap.
        stickerBitmapCache.put(selectedSticker, selectedSticker.getSavedStickerBitmap());
        // Adding a sticker always moves to sticker mode.
        switchToStickerMode();
    }

    @Override
    public void onStickerRemoved(StickerItem stickerData, int currentStickerColor) {

    }

    public final void finishStickerDraft(boolean changeSticker) {
        // With no open draft, nothing happens.
        if (skewController == null) return;

        // With changeSticker, the draft's bitmap becomes the sticker source and the sticker
        // transform is reset; otherwise the draft is discarded.
        if (changeSticker) {
            stickerView.setStickerSource(skewController.getSourceBitmap());
            stickerView.resetTransform(0, 0, 0, 0, 0);
        }
        // Undoes the alpha 0 set by startStickerDraft.
        stickerView.setBitmapAlpha(255);
        editorLayer.removeView(skewController);
        skewController = null;

        skewLayout.setVisibility(View.GONE);
        stickerEditOptions.setVisibility(View.VISIBLE);
        skewActive = false;
    }

    /**
      * Checks if any sticker views exist in the container
      */
    public final boolean hasStickerChild() {
        // True as soon as one StickerView child is found; text views do not count.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i) instanceof StickerView) {
                return true;
            }
        }
        return false;
    }

    /**
      * Deselects all sticker views
      */
    public final void deselectAllStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).deselect();
            }
        }
    }

    // Resets the blend layer when it is not active and remembers that state
    public final void resetBlendLayer() {
        // blendEnabled is updated only when a layer exists. It becomes true exactly when the layer is
        // inactive, and only then is the layer reset. With no layer, the previous value is kept.
        if (blendLayer != null && (blendEnabled = !blendLayer.isActive())) {
            blendLayer.reset();
        }
    }

    // Slides the tool panels out of view
    public final void hideToolPanels() {
        // The toolbar and flipper slide down by the toolbar height over 200 ms; revealToolbar
        // brings them back.
        toolScroll.animate().translationY(toolScroll.getHeight()).setDuration(200L).start();
        toolFlipper.animate().translationY(toolScroll.getHeight()).setDuration(200L).start();
        // The sticker option row and the decoration line move only while the editor is enabled.
        if (editorEnabled) {
            stickerEditOptions.animate().translationY(toolScroll.getHeight()).setDuration(200L).start();
            findViewById(neon.light.photo.editor.R.id.rlt_pip_decoration_line).setVisibility(View.GONE);
        }
    }

    public final void setupHairColorList() {
        // Both GPUImage instances are created here, so applyEffectValue and applyColorFilter must
        // not run before this. onCreate calls it last.
        effectPipeline = new GPUImage(this);
        colorBlendImage = new GPUImage(this);
        // The photo is set on effectPipeline on a background thread, once, if it exists at that
        // time.
        if (isFilterImagePending) {
            new Thread() {
                @Override
                public void run() {
                    FrameEditorActivity activity = FrameEditorActivity.this;
                    if (activity.photoBitmap != null) {
                        FrameEditorActivity.getEffectPipeline(activity).setImage(FrameEditorActivity.this.photoBitmap);
                        FrameEditorActivity.this.isFilterImagePending = false;
                    }
                }
            }.start();
        }
        // The picker selects a colour automatically and lists horizontally without overscroll.
        RecyclerView recyclerView = findViewById(neon.light.photo.editor.R.id.rcv_frame_hair_color);
        (colorPicker = new ColorPicker(this)).setAutoSelect(true);
        colorPicker.setOnColorSelectedListener(new ColorPicker.ColorPickerListener() {
            @Override
            public void onColorPicked(int position) {
                // A picked colour is stored as the sticker's index and used to rebuild the
                // sticker's colour bitmap from its source bitmap. A sticker must be in edit mode.
                FrameEditorActivity.getStickerView(FrameEditorActivity.this).setColorStickerIndex(position);
                StickerView sticker = FrameEditorActivity.getStickerView(FrameEditorActivity.this);
                FrameEditorActivity activity = FrameEditorActivity.this;
                sticker.setColorBitmap(activity.applyColorFilter(FrameEditorActivity.getStickerView(activity).sourceBitmap, position));
            }
        });
        recyclerView.setAdapter(colorPicker);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalFadingEdgeEnabled(true);
    }

    public void myClickHandler(View view) {
        // Any open eraser edit is committed as false and the selected sticker is deselected
        // before any button acts.
        commitEraser(false);
        if (selectedSticker != null) {
            selectedSticker.setViewSelected(false);
        }
        // An open eraser is committed without its changes and the selected sticker is deselected
        // before any button acts.
        int id = view.getId();
        // Pressing the button whose page is open closes the page.
        if (selectedButtonId == id) {
            selectToolPage(8);
            selectedButtonId = -1;
        } else {
            String logId;
            // Branches that set logId fall through to the single logEvent call at the end;
            // branches that return log on their own or not at all.
            if (id == neon.light.photo.editor.R.id.button_frame_overlay) {
                selectToolPage(0);
                selectedButtonId = id;
                logId = "Frame-Overlay";
            } else if (id == neon.light.photo.editor.R.id.button_pip_sticker) {
                // The sticker button first clears any frame by passing null bitmaps, which sets
                // the frame index to -1, and then opens the sticker page.
                applyFrameBitmaps(0, null, null);
                selectToolPage(3);
                selectedButtonId = id;
                EventLogger.logEvent(this, "Frame-Sticker");
                // The image matrix is saved as the baseline so leaving sticker mode can restore
                // it.
                blurEraserCanvas.saveMatrix();
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_text) {
                selectToolPage(8);
                // Text goes through the content manager into the sticker container and the shared
                // fragment container.
                if (contentManager != null) {
                    contentManager.attach(hostActivity, stickerContainer, fragmentContainerId);
                }
                selectedButtonId = -1;
                logId = "Frame-Text";
            } else if (id == neon.light.photo.editor.R.id.button_pip_adj) {
                selectToolPage(8);
                // Adjust opens over the crop container with the toolbar closed.
                showAdjustFragment();
                selectedButtonId = -1;
                logId = "Frame-Adjustment";
            } else if (id == neon.light.photo.editor.R.id.button_pip) {
                selectToolPage(1);
                selectedButtonId = id;
                logId = "Frame-FrameBtn";
            } else if (id == neon.light.photo.editor.R.id.button_save_pip_image) {
                // While the editor is disabled, sticker mode is forced off, so save always exports.
                if (!editorEnabled) {
                    stickerEditing = false;
                }
                // In sticker mode, save leaves sticker mode and runs the blur task instead of exporting.
                if (stickerEditing) {
                    blurEraserCanvas.resetMatrix();
                    stickerEditing = false;
                    deselectAllStickers();
                    runBlurTask(true);
                    return;
                }
                // The generated dispatcher calls trackSave at once when the storage permission is
                // held, and otherwise requests it, showing showPermissionDialog as the rationale
                // when needed.
                FrameEditorActivityPermissionsDispatcher.trackSaveWithPermissionCheck(this, saveAndShareAction);
                return;
            } else if (id == neon.light.photo.editor.R.id.button_cancel_pip_image) {
                // Cancel applies the same rule as save. In sticker mode it drops the edits and resets the
                // toolbar, and otherwise it asks to discard.
                if (!editorEnabled) {
                    stickerEditing = false;
                }
                if (stickerEditing) {
                    blurEraserCanvas.resetMatrix();
                    resetToolbar();
                    return;
                }
                confirmDiscard();
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_layout) {
                selectToolPage(2);
                selectedButtonId = id;
                logId = "Frame-Tool";
            } else if (id == neon.light.photo.editor.R.id.button_straighten_rotate_left) {
                // applyLayoutEdit codes: 3 turns left, 2 turns right, 4 flips horizontally, 5
                // flips vertically and 0 re-fits.
                blurEraserCanvas.applyLayoutEdit(3);
                return;
            } else if (id == neon.light.photo.editor.R.id.button_straighten_rotate_right) {
                blurEraserCanvas.applyLayoutEdit(2);
                return;
            } else if (id == neon.light.photo.editor.R.id.button_straighten_flip_horizontal) {
                blurEraserCanvas.applyLayoutEdit(4);
                return;
            } else if (id == neon.light.photo.editor.R.id.button_straighten_flip_vertical) {
                blurEraserCanvas.applyLayoutEdit(5);
                return;
            } else if (id == neon.light.photo.editor.R.id.nocrop_center) {
                blurEraserCanvas.applyLayoutEdit(0);
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_crop) {
                selectToolPage(8);
                showCropFragment();
                selectedButtonId = -1;
                logId = "Frame-Crop";
            } else if (id == neon.light.photo.editor.R.id.button_pip_blur) {
                applyBlur();
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_brushes) {
                selectToolPage(8);
                showBrushesFragment();
                selectedButtonId = -1;
                logId = "Frame-Brushes";
            } else if (id == neon.light.photo.editor.R.id.button_pip_blender) {
                selectToolPage(4);
                selectedButtonId = id;
                return;
            } else if (id == neon.light.photo.editor.R.id.btn_sticker_shop) {
                // The shop opens only with a connection and cached shop items, using request code
                // 2311; otherwise the connection error toast is shown.
                if (AppUtils.hasConnection(this)) {
                    ShopData shopData = ShopCache.shopData;
                    if (shopData != null && shopData.getItems() != null) {
                        Intent intent = new Intent(this, ShopActivity.class);
                        intent.putExtra("is_frame_shop", false);
                        startActivityForResult(intent, 2311);
                        return;
                    }
                }
                Toast.makeText(this, getString(neon.light.photo.editor.R.string.connection_error), Toast.LENGTH_LONG).show();
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_cut) {
                // The cut tool picks an image with request code 9; onActivityResult then sends it
                // to CutActivity.
                selectToolPage(10);
                selectedButtonId = -1;
                FrameEditorActivityPermissionsDispatcher.pickImageWithPermissionCheck(this, 9);
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_dispersion) {
                selectToolPage(11);
                selectedButtonId = -1;
                showDispersionFragment();
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_motion) {
                showMotionFragment();
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_watermark) {
                selectToolPage(6);
                selectedButtonId = id;
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_cartoon) {
                selectToolPage(7);
                selectedButtonId = id;
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_pip) {
                showPipFragment();
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_glitch) {
                showGlitchFragment();
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_color) {
                applyColorSplash();
                return;
            } else if (id == neon.light.photo.editor.R.id.button_pip_effect_blur) {
                openEffectBlur();
                return;
            } else {
                // Any other id is passed on to the effect fragment, but only while it is visible.
                if (effectFragment != null && effectFragment.isVisible()) {
                    effectFragment.myClickHandler(view);
                }
                return;
            }
            // Reached only by branches that set logId.
            EventLogger.logEvent(this, logId);
        }
    }

    public final void initStickerEditViews() {
        // Looks up the sticker edit views. The default bar values are set before
        // setupSeekBarListeners attaches the listeners, so these defaults are not written to the
        // saved preferences.
        stickerEditLayout = findViewById(neon.light.photo.editor.R.id.fl_sticker_edit);
        editorLayer = findViewById(neon.light.photo.editor.R.id.fl_eraser_sticker);
        stickerEditOptions = findViewById(neon.light.photo.editor.R.id.ll_sticker_edit_option);
        eraserPanel = findViewById(neon.light.photo.editor.R.id.ll_sticker_edit_eraser);
        opacityLayout = findViewById(neon.light.photo.editor.R.id.ll_sticker_edit_transparent);
        skewLayout = findViewById(neon.light.photo.editor.R.id.ll_sticker_skew);
        blurLayout = findViewById(neon.light.photo.editor.R.id.ll_sticker_edit_blur);
        hairColorLayout = findViewById(neon.light.photo.editor.R.id.ll_sticker_hair_color);
        sizeCountText = findViewById(neon.light.photo.editor.R.id.tvSizeCount);
        hardnessCountText = findViewById(neon.light.photo.editor.R.id.tvHardnessCount);
        eraserSizeSeekBar = findViewById(neon.light.photo.editor.R.id.seekbar_size_cut);
        eraserHardnessSeekBar = findViewById(neon.light.photo.editor.R.id.seekbar_hardness_cut);
        // Size 25 and hardness 75 are only starting positions; startEraser replaces them with the
        // saved values.
        eraserSizeSeekBar.setProgress(25);
        eraserHardnessSeekBar.setProgress(75);
        opacitySeekBar = findViewById(neon.light.photo.editor.R.id.seekbar_sticker_opacity);
        stickerBlurBar = findViewById(neon.light.photo.editor.R.id.seekbar_sticker_blur);
        (brushSizePaint = findViewById(neon.light.photo.editor.R.id.circleSize)).setShow(false);
        backButton = findViewById(neon.light.photo.editor.R.id.btnBackEraser);
        eraseModeLayout = findViewById(neon.light.photo.editor.R.id.layout_eraser);
        restoreModeLayout = findViewById(neon.light.photo.editor.R.id.layout_redraw);
        zoomModeLayout = findViewById(neon.light.photo.editor.R.id.layout_zoom);
        zoomModeButton = findViewById(neon.light.photo.editor.R.id.btn_zoom_cut);
        (eraseModeButton = findViewById(neon.light.photo.editor.R.id.btn_eraser_cut)).setSelected(true);
        restoreModeButton = findViewById(neon.light.photo.editor.R.id.btn_redraw_cut);
        // Both listener setups need the views found above.
        setupSeekBarListeners();
        setupModeButtons();
        BitmapUtils.styleSeekBar(this, opacitySeekBar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 2311 is the request code the sticker shop is started with further down. Cancelled results
        // are ignored.
        if (requestCode == 2311 && resultCode == RESULT_OK) {
            if (intent != null) {
                // A completed download selects the downloaded pack. Its position is found before
                // reload, then reselected after the list reloads.
                String stickerName = intent.getStringExtra("is_use_sticker");
                if (intent.getBooleanExtra("is_download_completed", false)) {
                    if (shopFragment != null) {
                        // findPosition runs before reload, so it uses the list as it was.
                        int position = shopFragment.findPosition(stickerName);
                        shopFragment.reload();
                        shopFragment.selectPosition(position);
                    }
                } else if (stickerName != null && !stickerName.equals("")) {
                    if (shopFragment != null) {
                        shopFragment.selectPack(stickerName);
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == RESULT_OK) {
            // intent must be non-null here, since getData is called on it directly.
            int orientation = readImageRotation(intent.getData());
            StickerBitmapSource source = new StickerBitmapSource(this);
            source.setCallback(new StickerBitmapSource.Callback() {
                @Override
                public void onImageReady() {
                    // The loaded image goes to CutActivity with its path, orientation and from =
                    // -2. The result comes back with request code 10.
                    Intent cutIntent = new Intent(FrameEditorActivity.this.getApplicationContext(), CutActivity.class);
                    cutIntent.putExtra("path", source.path);
                    cutIntent.putExtra("orientationImage", orientation);
                    cutIntent.putExtra("from", -2);
                    FrameEditorActivity.this.startActivityForResult(cutIntent, 10);
                }

                @Override
                public void onLoadStart() {
                    FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).show();
                }

                @Override
                public void onLoadEnd() {
                    FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).dismiss();
                }
            });
            // handleResult loads the picked image, showing the progress dialog while it works, and
            // calls onImageReady when done.
            source.handleResult(intent, 9);
        } else if (requestCode == 10 && resultCode == RESULT_OK) {
            // CutActivity leaves its result in the private file temp.png. It is added as a type 3
            // sticker and activated.
            try (FileInputStream fis = openFileInput("temp.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                StickerItem stickerItem = new StickerItem();
                stickerItem.setBitmap(bitmap);
                stickerItem.setType(3);
                onStickerAdded(stickerItem, 0);
                selectedSticker.activate();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request 1 comes from the own-image picker in selectFrame, whose callback replaces
            // the photo.
            ownImageSource.handleResult(intent, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // While the editor is disabled, back closes the first active sub-mode in this order: skew draft,
        // eraser, hair colour, opacity, blur. It also forces sticker mode off. If none is active,
        // handling falls through below.
        if (!editorEnabled) {
            stickerEditing = false;
            if (skewActive) {
                if (skewController != null) {
                    finishStickerDraft(false);
                }
                return;
            }
            if (eraserActive) {
                eraserActive = false;
                if (eraserView != null) {
                    commitEraser(false);
                }
                return;
            }
            if (hairColorActive) {
                hairColorActive = false;
                hideHairColorPanel();
                return;
            }
            if (opacityActive) {
                opacityActive = false;
                hideOpacityPanel();
                return;
            }
            if (stickerBlurActive) {
                stickerBlurActive = false;
                hideBlurStickerPanel();
                return;
            }
        }
        if (stickerEditing) {
            // In sticker mode, every back press clears the canvas edits before closing the innermost open
            // panel.
            blurEraserCanvas.resetMatrix();
            if (eraserActive) {
                eraserActive = false;
                commitEraser(false);
            } else if (skewActive) {
                finishStickerDraft(false);
            } else if (hairColorActive) {
                hairColorActive = false;
                hideHairColorPanel();
            } else if (opacityActive) {
                opacityActive = false;
                hideOpacityPanel();
            } else if (stickerBlurActive) {
                stickerBlurActive = false;
                hideBlurStickerPanel();
            } else {
                resetToolbar();
            }
        } else {
            // Outside sticker mode, both managers are created if missing so the chain below can
            // ask them.
            if (stickerManager == null) {
                stickerManager = new StickerHelper();
            }
            if (contentManager == null) {
                contentManager = new ContentManager();
            }

            // Open tools are checked in a fixed order, and the first visible one handles back.
            if (cropFragment != null && cropFragment.isVisible()) {
                cropFragment.handleBack();
            } else if (bitmapHelper != null && bitmapHelper.isVisible()) {
                bitmapHelper.handleBack();
            } else if (pipPanel != null && pipPanel.isVisible()) {
                pipPanel.handleBack();
            } else if (glitchFragment != null && glitchFragment.isVisible()) {
                glitchFragment.handleBack();
            } else if (editorState != null && editorState.isVisible()) {
                editorState.handleBack();
            } else if (adjustFragment != null && adjustFragment.isVisible()) {
                adjustFragment.handleBack();
            } else if (blendFragment != null && blendFragment.isVisible()) {
                blendFragment.handleBack();
            } else if (brushesFragment != null && brushesFragment.isVisible()) {
                brushesFragment.handleBack();
            } else if (contentManager != null && contentManager.closePanel(hostActivity)) {
                // The text manager consumed the back press
            } else if (effectFragment != null && effectFragment.isVisible()) {
                // An effect fragment with unsaved changes keeps the press, and nothing closes.
                if (!effectFragment.hasChanges()) {
                    toggleEffectFragment(false);
                }
            } else if (toolFlipper.getDisplayedChild() != 8) {
                selectToolPage(8);
                selectedButtonId = -1;
            } else if (contentManager != null && contentManager.deselectText(hostActivity)) {
                // The text manager consumed the back press
            } else if (stickerManager != null && stickerManager.clearSelection()) {
                // The sticker manager consumed the back press
            } else if (contentManager != null && stickerContainer != null && ContentManager.isEmpty(stickerContainer)) {
                // With an empty container, back first hides the edit options; once they are hidden,
                // it reaches the discard prompt.
                if (stickerEditOptions.getVisibility() == View.VISIBLE) {
                    stickerEditOptions.setVisibility(View.GONE);
                } else {
                    confirmDiscard();
                }
            } else {
                confirmDiscard();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_frame);
        // 140 dp in pixels, subtracted from the screen height by the canvas bounds.
        headerHeight = getResources().getDisplayMetrics().density * 140.0F;
        ((TextView) findViewById(R.id.textEraserSticker)).setTypeface(FontProvider.getInstance().typeface);
        motionBlurPanel = findViewById(R.id.ll_sticker_edit_motion_blur);
        blurOptionsLayout = findViewById(R.id.ll_sticker_edit_blur);
        focalZoomPanel = findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionBlurDistanceSeekBar = findViewById(R.id.seekbar_sticker_motion_blur_distance);
        // All sticker sub-panel bars share seekListener, which tells them apart by id.
        motionBlurDistanceSeekBar.setOnSeekBarChangeListener(seekListener);
        motionBlurAngleSeekBar = findViewById(R.id.seekbar_sticker_motion_blur_angle);
        motionBlurAngleSeekBar.setOnSeekBarChangeListener(seekListener);
        focalZoomHorizontalSeekBar = findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(seekListener);
        focalZoomVerticalSeekBar = findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalZoomVerticalSeekBar.setOnSeekBarChangeListener(seekListener);
        stickerBlurBar = findViewById(R.id.seekbar_sticker_blur);
        stickerBlurBar.setOnSeekBarChangeListener(seekListener);
        hairColorLayout = findViewById(R.id.ll_sticker_hair_color);
        // The frame button stays hidden unless the activity was opened with a non-zero fromFrame.
        findViewById(R.id.button_pip).setVisibility(View.GONE);
        backFrameView = findViewById(R.id.back_frame);
        backFrameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the back frame shows the cut-out sets again.
                showingCutoutSets = true;
                setupPatternListOf(FrameEditorActivity.this, listCutoutStickersOf(FrameEditorActivity.this), true);
            }
        });
        analyticsTracker = new ShapeEditor(this);
        // The extras must be present; they are read directly.
        Bundle extras = getIntent().getExtras();
        String imagePath = extras.getString("selectedImagePath");
        imageOrientation = extras.getInt("orientationImage");
        // maxSize from the extras caps the decoded size of the photo.
        maxSize = extras.getInt("MAX_SIZE");
        // A decode or rotate failure is only logged. It leaves photoBitmap null, which is
        // handled by the null check below.
        try {
            photoBitmap = BitmapUtils.rotateBitmap(BitmapUtils.decodeScaledBitmap(imagePath, maxSize), imageOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For a non-zero fromFrame, the photo decoded above is replaced: -3 loads the first
        // cut-out asset without rotation, and any other value decodes and rotates the background
        // extra.
        fromFrame = extras.getInt("fromFrame", 0);
        if (fromFrame != 0) {
            findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
            Bitmap bitmap;
            if (fromFrame == -3) {
                bitmap = loadAssetBitmap(findFirstCutoutPath());
            } else {
                int imgOrientation = extras.getInt("orientationImage", 0);
                String backgroundPath = extras.getString("background");
                // The background decode is kept only long enough to be rotated; the rotated bitmap
                // replaces it.
                photoBitmap = BitmapFactory.decodeFile(backgroundPath);
                bitmap = BitmapUtils.rotateBitmap(photoBitmap, imgOrientation);
            }
            photoBitmap = bitmap;
        }

        editorEnabled = true;
        findViewById(R.id.divider2).setVisibility(View.GONE);
        // With no photo, the activity closes at once, and everything below runs only when a photo
        // was loaded.
        if (photoBitmap == null) {
            Toast toast = Toast.makeText(appContext, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        } else {
            storePhotoBitmap(photoBitmap);
            WindowManager windowManager;
            // The Point API is used where available; the older width and height calls are the
            // fallback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                windowManager = this.getWindowManager();
                Point point = new Point();
                Display display = windowManager.getDefaultDisplay();
                display.getSize(point);
                screenWidth = point.x;
                screenHeight = point.y;
            } else {
                windowManager = this.getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }

            pipLayout = findViewById(R.id.layout_pip_main);
            adBannerHeight = AdSize.j.b(this);
            // Built after storePhotoBitmap and the screen size are set, both of which its
            // constructor reads.
            blurEraserCanvas = new BlurEraserCanvas(this);
            // The eraser canvas wraps its content and is centred in the PiP layout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            pipLayout.addView(blurEraserCanvas, lp);
            toolFlipper = findViewById(R.id.pip_view_flipper);
            // Four flipper animations: the back pair for opening from the closed page, and the
            // slide pair for switching and closing.
            backInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left_for_start);
            slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left_for_exit);
            slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right_for_start);
            backOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right_for_exit);
            // editorState must exist before the overlay clicks below call it.
            initFilterFragment();
            // The sponsored banner is hidden for ad-free users and loaded otherwise.
            if (AdPreferences.isAdFree(appContext)) {
                findViewById(R.id.fml_frame_sponsored).setVisibility(View.GONE);
            } else {
                SponsoredAdHelper.loadBanner(this, findViewById(R.id.fml_frame_sponsored), 1);
            }

            initStickerEditViews();
            // The pattern list starts at the cut-out sets, with the picker entry at index 0.
            setupPatternList(listCutoutStickers(), true);
            stickerContainer = findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
            // Each child later added to the sticker container gets a touch-up handler that records
            // its placement.
            stickerContainer.setOnHierarchyChangeListener(new StickerHierarchyListener());
            watermarkContainer = findViewById(R.id.watermark_view_container);
            watermarkContainer.bringToFront();
            // The overlay button and list appear only when SharedData holds at least one overlay.
            boolean hasOverlays = (SharedData.overlayList != null && SharedData.overlayList.size() > 0);
            LinearLayoutManager overlayLayoutManager = null;
            if (hasOverlays) {
                findViewById(R.id.button_frame_overlay).setVisibility(View.VISIBLE);
                overlayAdapter = new ItemListAdapter(SharedData.overlayList, this, R.layout.item_overlay_pattern);
                overlayAdapter.setSelectionEnabled(false);
                overlayAdapter.setScaleSelected(true);
                overlayAdapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(StickerItem item, int position) {
                        // Clicking the overlay that is already selected does nothing.
                        if (getOverlayAdapter(FrameEditorActivity.this).getSelectedPosition() != position) {
                            getEditorState(FrameEditorActivity.this).setOverlay(true, item.source);
                            getEditorState(FrameEditorActivity.this).refresh();
                            getOverlayAdapter(FrameEditorActivity.this).setSelectedPosition(position);
                        }
                    }
                });
                overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
                RecyclerView overlayRecyclerView = findViewById(R.id.rcv_frame_overlay_list);
                overlayRecyclerView.setLayoutManager(overlayLayoutManager);
                overlayRecyclerView.setAdapter(overlayAdapter);
                // Overlay alpha is applied only when the bar is released.
                SeekBar overlayOpacitySeekBar = findViewById(R.id.skb_frame_overlay_transparent);
                BitmapUtils.styleSeekBar(this, overlayOpacitySeekBar);
                overlayOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The bar's value goes to the editor state unchanged.
                        getEditorState(FrameEditorActivity.this).setOverlayAlpha(seekBar.getProgress());
                    }
                });
            }

            addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            ImageView noneButton = findViewById(R.id.imvNone);
            watermarkView = findViewById(R.id.watermarkView);
            RecyclerView watermarkRecyclerView = findViewById(R.id.recyclerView_Watermark);
            watermarkRecyclerView.setLayoutManager(linearLayoutManager);
            // The watermark list is also stored in stickers.
            List watermarkList = stickers = WatermarkData.load(hostActivity);
            final WatermarkAdapter waterMarkAdapter = new WatermarkAdapter(watermarkList, this, R.layout.item_watermark);
            waterMarkAdapter.setSelectionEnabled(true);
            waterMarkAdapter.setShowTitle(false);
            waterMarkAdapter.setShowBadge(false);
            waterMarkAdapter.setSelectedPosition(0);
            waterMarkAdapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(StickerItem stickerItem, int position) {
                    waterMarkAdapter.setSelectedPosition(position);
                    // Choosing a watermark undoes an earlier "None".
                    getBlendLayer(FrameEditorActivity.this).setRemoved(false);
                }
            });
            watermarkRecyclerView.setAdapter(waterMarkAdapter);
            watermarkRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // Builds the first overlay once the canvas and watermark container exist.
            reloadPatternBitmap();
            // "None" clears the selection and removes the watermark from the overlay; choosing a
            // watermark brings it back.
            noneButton.setOnClickListener(v -> {
                waterMarkAdapter.setSelectedPosition(-1);
                blendLayer.remove();
            });

            LinearLayoutManager cartoonLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            cartoonLevelSeekBar = findViewById(R.id.cartoon_filter_transparent);
            final LinearLayout cartoonSeekBarView = findViewById(R.id.cartoon_seek_bar_view);
            RecyclerView cartoonRecyclerView = findViewById(R.id.recyclerView_cartoon);
            cartoonRecyclerView.setLayoutManager(cartoonLayoutManager);
            cartoonRecyclerView.setHasFixedSize(true);
            final List cartoonItems = new ArrayList<>();
            // The filter objects are built once, here. Each run looks up its filter by the
            // adapter's selected position.
            final ArrayList cartoonFilters = CartoonFilters.createFilters();
            final CartoonAdapter cartoonAdapter = new CartoonAdapter(cartoonItems, this, R.layout.item_cartoon);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loaded here; the adapter's list changes on the main thread only.
                    final List<StickerItem> items = CartoonFilters.loadItems(hostActivity);
                    runOnUiThread(() -> {
                        cartoonItems.addAll(items);
                        cartoonAdapter.setItems(cartoonItems);
                        cartoonAdapter.notifyDataSetChanged();
                    });
                }
            })).start();

            cartoonAdapter.setSelectionEnabled(false);
            cartoonAdapter.setShowTitle(false);
            cartoonAdapter.setShowBadge(false);
            cartoonAdapter.setSelectedPosition(0);
            cartoonAdapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
                // Limits the seek bar to the range that the chosen cartoon filter accepts.
                public void updateSeekBarMax(SeekBar seekBar, int position) {
                    switch (position) {
                        case 1:
                            seekBar.setMax(80);
                            return;
                        case 2:
                        case 3:
                        case 11:
                            seekBar.setMax(90);
                            return;
                        case 4:
                        case 15:
                            seekBar.setMax(300);
                            return;
                        case 5:
                        case 6:
                            seekBar.setMax(200);
                            return;
                        case 7:
                            seekBar.setMax(28);
                            return;
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                            seekBar.setMax(100);
                            return;
                        case 13:
                            seekBar.setMax(50);
                            return;
                        default:
                            return;
                    }
                }

                @Override
                public void onItemClick(StickerItem item, int pos) {
                    // Position 0 hides the slider, cancels any running filter task and shows the
                    // unfiltered photoBitmap again. Nothing is restored when no task has been
                    // started yet.
                    if (pos == 0) {
                        // Position 0 is the no-filter entry.
                        cartoonSeekBarView.setVisibility(View.GONE);
                        cartoonAdapter.setSelectedPosition(pos);
                        if (getFilterTask(FrameEditorActivity.this) != null && photoBitmap != null) {
                            getFilterTask(FrameEditorActivity.this).cancel(true);
                            filteredBitmap = photoBitmap;
                            blurEraserCanvas.invalidate();
                        }
                    } else {
                        // The new maximum is set before the starting value is computed from it.
                        updateSeekBarMax(cartoonLevelSeekBar, pos);
                        if (photoBitmap != null) {
                            if (cartoonSeekBarView.getVisibility() == View.GONE) {
                                cartoonSeekBarView.animate().translationY(0).alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        cartoonSeekBarView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            cartoonAdapter.setSelectedPosition(pos);
                        }

                        // The starting value is a third of the maximum, for example 30 for a
                        // maximum of 90.
                        int value = cartoonLevelSeekBar.getMax() / 3;
                        cartoonLevelSeekBar.setProgress(value);
                        // SeekBar does not notify its listener when setProgress leaves the value
                        // unchanged. When the new start equals the last one, the bar moves one
                        // step further, for example to 31, so the filter for the new item still
                        // runs.
                        if (getCartoonStartProgress(FrameEditorActivity.this) == value) {
                            cartoonLevelSeekBar.setProgress(value + 1);
                        }
                        setCartoonStartProgress(FrameEditorActivity.this, value);
                    }
                }
            });
            cartoonRecyclerView.setAdapter(cartoonAdapter);
            cartoonRecyclerView.setItemAnimator(new DefaultItemAnimator());
            cartoonLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The filter level is the progress divided by 10 in integer division, so 31
                    // gives level 3.
                    int level = seekBar.getProgress() / 10;
                    // Drags are handled once, on release. Only programmatic changes, such as an
                    // item click, run the filter here.
                    if (fromUser) return;

                    BaseAsyncTask task;
                    // Each change cancels the previous task and starts a new one with the
                    // currently selected filter.
                    if (getFilterTask(FrameEditorActivity.this) == null) {
                        task = new FilterApplyTask((GPUImageFilter) cartoonFilters.get(cartoonAdapter.getSelectedPosition()));
                        task.execute(level);
                        setFilterTask(FrameEditorActivity.this, task);
                    } else {
                        // If starting fails, the old task is cancelled and its result cleared.
                        try {
                            getFilterTask(FrameEditorActivity.this).cancel(true);
                            task = new FilterApplyTask((GPUImageFilter) cartoonFilters.get(cartoonAdapter.getSelectedPosition()));
                            task.execute(level);
                            setFilterTask(FrameEditorActivity.this, task);
                        } catch (Exception e) {
                            getFilterTask(FrameEditorActivity.this).cancel(true);
                            getFilterTask(FrameEditorActivity.this).clearResult();
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // On release the same level rule applies and the previous task is replaced.
                    int progress = seekBar.getProgress() / 10;
                    BaseAsyncTask task;
                    if (getFilterTask(FrameEditorActivity.this) == null) {
                        task = new FilterApplyTask((GPUImageFilter) cartoonFilters.get(cartoonAdapter.getSelectedPosition()));
                        task.execute(progress);
                        setFilterTask(FrameEditorActivity.this, task);
                    } else {
                        getFilterTask(FrameEditorActivity.this).cancel(true);
                        task = new FilterApplyTask((GPUImageFilter) cartoonFilters.get(cartoonAdapter.getSelectedPosition()));
                        task.execute(progress);
                        setFilterTask(FrameEditorActivity.this, task);
                    }
                }
            });
            // The shop container's height comes from LayoutConfig.
            FrameLayout shopContainer = findViewById(R.id.fml_sticker_shop_container);
            ViewGroup.LayoutParams layoutParams = shopContainer.getLayoutParams();
            // The shop container takes its height from LayoutConfig and fills the parent's width.
            layoutParams.height = LayoutConfig.getStickerShopHeight();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            shopContainer.setLayoutParams(layoutParams);
            toolFlipper.bringToFront();
            findViewById(R.id.rlt_pip_decoration_line).bringToFront();
            toolScroll = findViewById(R.id.pip_footer);
            // Measures the toolbar once, after its first layout, and then removes itself.
            // initMatrices falls back to the header height until this has run.
            toolScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getToolScrollView(FrameEditorActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getToolScrollView(FrameEditorActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    // The measured height becomes the footer margin used by initMatrices.
                    setFooterHeight(FrameEditorActivity.this, getToolScrollView(FrameEditorActivity.this).getHeight());
                }
            });
            toolScroll.bringToFront();
            findViewById(R.id.pip_header).bringToFront();
            findViewById(R.id.rlt_collage_decoration).bringToFront();
            findViewById(fragmentContainerId).bringToFront();
            contentManager = new ContentManager();
            stickerManager = new StickerHelper();
            // After recreation, the text and sticker managers rebuild their views in the
            // container.
            if (bundle != null) {
                if (contentManager != null) {
                    contentManager.restoreState(hostActivity, stickerContainer, fragmentContainerId);
                }

                if (stickerManager != null) {
                    stickerManager.restoreState(hostActivity, stickerContainer);
                }
            }

            frameTransparentLayout = findViewById(R.id.ll_frame_transparent_photo);
            frameTransparentText = findViewById(R.id.txt_frame_transparent_frame);
            // The foreground, background and pip blur bars all report to seekListener, which
            // changes the canvas paints only on release.
            SeekBar foregroundSeekBar = findViewById(R.id.skb_pip_foreground);
            foregroundSeekBar.setOnSeekBarChangeListener(seekListener);
            BitmapUtils.styleSeekBar(this, foregroundSeekBar);

            SeekBar backgroundSeekBar = findViewById(R.id.skb_pip_background);
            backgroundSeekBar.setOnSeekBarChangeListener(seekListener);
            BitmapUtils.styleSeekBar(this, backgroundSeekBar);

            SeekBar pipBlurSeekBar = findViewById(R.id.pip_blur_seek_bar);
            pipBlurSeekBar.setOnSeekBarChangeListener(seekListener);
            BitmapUtils.styleSeekBar(this, pipBlurSeekBar);

            blurValueText = findViewById(R.id.pip_blur_text_view);
            ((TextView) findViewById(R.id.textView_header)).setTypeface(FontProvider.getInstance().typeface);
            // frameHelper must exist before the effect fragment is created below.
            frameHelper = new FrameHelper();
            progressDialog = new ProgressDialog(this);
            // The shop fragment is reused if one is already registered.
            initShopFragment();
            // Creates the effect fragment hidden, ready to be shown later.
            showFullEffectFragment();
            // A non-empty selectedSticker extra takes priority over OpenTab, and OpenTab over
            // selectedFrameType.
            int openTab = extras.getInt("OpenTab", -1);
            String stickerName = extras.getString("selectedSticker", null);
            if (stickerName != null && !stickerName.equals("")) {
                // "_default_overlay" opens the overlay page and preselects the overlay at
                // selectedStickerPos, when that index is inside the list.
                if (stickerName.equals("_default_overlay")) {
                    selectToolPage(0);
                    if (overlayAdapter != null) {
                        // -1 or an index past the end selects nothing.
                        int indexSticker = extras.getInt("selectedStickerPos", -1);
                        if (indexSticker >= 0) {
                            if (SharedData.overlayList != null && SharedData.overlayList.size() > indexSticker) {
                                StickerItem sticker = SharedData.overlayList.get(indexSticker);
                                editorState.setOverlay(true, sticker.source);
                                editorState.refresh();
                                overlayAdapter.setSelectedPosition(indexSticker);
                                if (overlayLayoutManager != null) {
                                    overlayLayoutManager.scrollToPosition(indexSticker);
                                }
                            }

                        }
                    }
                } else {
                    showStickerFragment();
                }
            } else if (openTab == 1) {
                findViewById(R.id.button_pip_motion).setVisibility(View.VISIBLE);
                openMotion();
            } else if (openTab == 2) {
                findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
                showPipFragment();
            } else if (openTab == 3) {
                applyBlur();
            } else if (openTab == 4) {
                findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
                applyColorSplash();
            } else if (openTab == 5) {
                openEffectBlur();
            } else {
                // Frame type 0 opens the frames page, sets currentFrameType to -2 and adds the
                // CutActivity result from temp.png as a sticker; in this branch frameType is 0.
                int frameType = extras.getInt("selectedFrameType", -1);
                extras.getString("selectedPackFrame", null);
                if (frameType == 0) {
                    int border = extras.getInt("selectedFrameRes", 0);
                    scrollRecyclerToTop(border);
                    showFramesPage();
                    if (frameType == 1) {
                        currentFrameType = -1;
                    } else if (frameType == 0) {
                        currentFrameType = -2;
                    }

                    // A missing temp.png is only logged.
                    try (FileInputStream fis = openFileInput("temp.png")) {
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        StickerItem stickerItem = new StickerItem();
                        stickerItem.setBitmap(bitmap);
                        stickerItem.setType(3);
                        onStickerAdded(stickerItem, 0);
                        selectedSticker.activate();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (frameType == 2) {
                    // Frame type 2 opens the frames page without adding a sticker.
                    showFramesPage();
                } else if (frameType == -2) {
                    // Frame type -2 keeps the toolbar closed and labels the transparency row for
                    // the photo.
                    selectToolPage(8);
                    setTransparentLabel(true);
                } else {
                    scrollRecyclerToTop(0);
                    showFramesPage();
                }
            }

            // With no frame source in SharedData, the row is labelled for the photo.
            if (SharedData.frameSource == null) {
                setTransparentLabel(true);
            }

            // A hint animation scrolls the toolbar right after 500 ms and back to the left edge at
            // 1500 ms.
            if (FooterPrefs.shouldAnimate(this)) {
                final LinearLayout footer = findViewById(R.id.square_footer_inner_container);
                toolScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls by the width of the child at index 1 when there are no overlays,
                        // and at index 0 otherwise.
                        int scrollWidth = footer.getChildAt(!hasOverlays ? 1 : 0).getMeasuredWidth();
                        getToolScrollView(FrameEditorActivity.this).scrollTo(scrollWidth, 0);
                    }
                }, 500);
                // Returns the toolbar to its start.
                toolScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getToolScrollView(FrameEditorActivity.this).fullScroll(View.FOCUS_LEFT);
                    }
                }, 1500);
            }

            // Runs last, so both GPUImage instances are created after everything else is set up.
            setupHairColorList();
        }
    }

    @Override
    public void onDestroy() {
        // Each frame bitmap and the photo is recycled and cleared. Drawing code checks isRecycled
        // before using any of them.
        if (this.frameBackgroundBitmap != null) {
            this.frameBackgroundBitmap.recycle();
        }
        this.frameBackgroundBitmap = null;
        if (this.foregroundBitmap != null) {
            this.foregroundBitmap.recycle();
        }
        this.foregroundBitmap = null;
        if (this.photoBitmap != null) {
            this.photoBitmap.recycle();
        }
        this.photoBitmap = null;
        if (this.blendColorBitmap != null) {
            this.blendColorBitmap.recycle();
        }
        // super.onDestroy runs after the bitmaps have been released.
        super.onDestroy();
    }

    public void onEditStickerBtnClick(View view) {
        // Handles the buttons of the sticker edit panels by id.
        switch (view.getId()) {
            case R.id.apply_skew:
                finishStickerDraft(true);
                break;
            case R.id.btn_blur_sticker_done:
                hideBlurStickerPanel();
                break;
            case R.id.btn_eraser_redo:
                // Undo and redo call eraserView directly, so they are only reachable while the
                // eraser panel is showing.
                this.eraserView.redo();
                break;
            case R.id.btn_eraser_sticker_done:
                // The eraser done button keeps the erase result by committing it with add set to
                // true.
                this.eraserActive = false;
                commitEraser(true);
                break;
            case R.id.btn_eraser_undo:
                this.eraserView.undo();
                break;
            case R.id.btn_focal_zoom_sticker_done:
                this.stickerEditOptions.setVisibility(View.VISIBLE);
                this.focalZoomPanel.setVisibility(View.GONE);
                break;
            case R.id.btn_frame_hair_color:
                showHairColorPanel();
                break;
            case R.id.btn_frame_hair_color_back:
                hideHairColorPanel();
                break;
            case R.id.btn_motion_blur_sticker_done:
                this.stickerEditOptions.setVisibility(View.VISIBLE);
                this.motionBlurPanel.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_blur:
                showBlurStickerPanel();
                break;
            case R.id.btn_sticker_eraser:
                startEraser();
                break;
            case R.id.btn_sticker_focal_zoom:
                this.stickerEditOptions.setVisibility(View.GONE);
                this.focalZoomPanel.setVisibility(View.VISIBLE);
                // The focal zoom bars open at the sticker's current values.
                this.focalZoomHorizontalSeekBar.setProgress(this.stickerView.getFocalZoomHorizontal());
                this.focalZoomVerticalSeekBar.setProgress(this.stickerView.getFocalZoomVertical());
                break;
            case R.id.btn_sticker_motion_blur:
                this.stickerEditOptions.setVisibility(View.GONE);
                this.motionBlurPanel.setVisibility(View.VISIBLE);
                // The motion blur distance and angle are truncated to int for the bars.
                int distance = (int) this.stickerView.getMotionBlurDistance();
                this.motionBlurDistanceSeekBar.setProgress(distance);
                this.motionBlurDistanceSeekBar.setMax(100);

                int angle = (int) this.stickerView.getMotionBlurAngle();

                this.motionBlurAngleSeekBar.setProgress(angle);
                this.motionBlurAngleSeekBar.setMax(100);
                break;

            case R.id.btn_sticker_skew:
                startStickerDraft();
                break;
            case R.id.btn_sticker_transparent:
                showOpacityPanel();
                break;
            case R.id.btn_transparent_sticker_done:
                hideOpacityPanel();
                break;
            case R.id.resetSkew:
                // resetSkew needs an open draft.
                this.skewController.reset();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass handles the result first, then the generated dispatcher acts on the grant
        // results for this request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FrameEditorActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Makes sure both managers and both containers exist before the content manager restores
        // its state from the bundle.
        super.onRestoreInstanceState(savedInstanceState);
        if (this.contentManager == null) {
            this.contentManager = new ContentManager();
        }
        if (this.stickerManager == null) {
            this.stickerManager = new StickerHelper();
        }

        // The containers are looked up and raised only when onCreate did not set them.
        if (this.stickerContainer == null) {
            this.stickerContainer = findViewById(R.id.sticker_view_container);
            this.stickerContainer.bringToFront();
        }
        if (this.watermarkContainer == null) {
            this.watermarkContainer = findViewById(R.id.watermark_view_container);
            this.watermarkContainer.bringToFront();
        }
        // Text state is restored into the sticker container.
        if (this.contentManager != null) {
            this.contentManager.restoreState(hostActivity, savedInstanceState, this.stickerContainer, this.fragmentContainerId, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Text state is saved before super, so it is in the bundle the framework keeps.
        if (this.contentManager != null) {
            this.contentManager.saveState(outState, this.stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the running filter task when the activity stops.
        if (this.filterTask != null) {
            this.filterTask.cancel(true);
        }
    }

    /**
     * Mode codes passed to the eraser tool: 2 erases, 3 restores, 4 zooms. Each
     * listener leaves exactly one of the three buttons selected, whether or not a tool exists.
     */
    public final void setupModeButtons() {
        // The panel's back button behaves like the system back press.
        this.backButton.setOnClickListener(view -> onBackPressed());
        this.eraseModeLayout.setOnClickListener(view -> {
            if (eraserView != null) {
                eraserView.setMode(2);
            }
            eraseModeButton.setSelected(true);
            restoreModeButton.setSelected(false);
            zoomModeButton.setSelected(false);
        });
        this.restoreModeLayout.setOnClickListener(view -> {
            if (eraserView != null) {
                eraserView.setMode(3);
            }
            eraseModeButton.setSelected(false);
            zoomModeButton.setSelected(false);
            restoreModeButton.setSelected(true);
        });
        // This layout selects the zoom button and mode 4.
        this.zoomModeLayout.setOnClickListener(view -> {
            eraseModeButton.setSelected(false);
            zoomModeButton.setSelected(true);
            restoreModeButton.setSelected(false);
            if (eraserView != null) {
                eraserView.setMode(4);
            }
        });
    }

    public final void selectFrame(StickerItem item, int frameId) {
        // While showingCutoutSets is true, the list is the top level. Entry 0 opens the image picker,
        // and entry n loads the cut-out set cutAssetNames[n - 1]; for example, frameId 3 uses
        // cutAssetNames[2]. Picking a set clears the flag, so the next selection takes the asset
        // branch below.
        if (FrameEditorActivity.this.showingCutoutSets) {
            // the first entry lets the user pick an own image
            if (frameId == 0) {
                // Position 0 of the sets list: a picked image replaces the photo.
                this.ownImageSource = new StickerBitmapSource(this);
                this.ownImageSource.setCallback(new StickerBitmapSource.Callback() {

                    @Override
                    public void onImageReady() {
                        FrameEditorActivity.getPatternAdapter(FrameEditorActivity.this).setSelectedPosition(0);
                        // The picked file is decoded and scaled down to maxSize.
                        FrameEditorActivity.this.photoBitmap = BitmapUtils.scaleDown(BitmapFactory.decodeFile(FrameEditorActivity.getOwnImageSource(FrameEditorActivity.this).path), FrameEditorActivity.getMaxSize(FrameEditorActivity.this));
                        // filteredBitmap and photoBitmap now refer to the same Bitmap object.
                        // Recycling either one affects both.
                        FrameEditorActivity.this.filteredBitmap = FrameEditorActivity.this.photoBitmap;
                        FrameEditorActivity.updateFrameOf(FrameEditorActivity.this, -1, null, null);
                        // The new photo reaches the editor state before the overlay is rebuilt.
                        FrameEditorActivity.getEditorState(FrameEditorActivity.this).setBitmap(FrameEditorActivity.this.photoBitmap);
                        FrameEditorActivity.reloadPattern(FrameEditorActivity.this);
                        FrameEditorActivity.setTransparentLabelOf(FrameEditorActivity.this, true);
                    }

                    @Override
                    public void onLoadStart() {
                        FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).show();
                    }

                    @Override
                    public void onLoadEnd() {
                        // hide keeps the dialog object for the next show; the cut flow in
                        // onActivityResult uses dismiss instead.
                        FrameEditorActivity.getProgressDialog(FrameEditorActivity.this).hide();
                    }
                });
                // Request code 1 is answered in onActivityResult, which passes the result to
                // ownImageSource.
                FrameEditorActivity.this.pickImage(1);
            } else {
                FrameEditorActivity.this.showingCutoutSets = false;
                setupPatternList(FrameEditorActivity.this.loadCutoutStickers(FrameEditorActivity.this.cutAssetNames[frameId - 1]), false);
            }
        } else {
            // The photo and filtered fields both point to the chosen asset bitmap.
            this.filteredBitmap = photoBitmap = loadAssetBitmap(item.getAssetPath());
            patternAdapter.setSelectedPosition(frameId);
            // Passing null bitmaps always clears the frame, whatever the id, so an asset is shown
            // unframed and re-fitted.
            applyFrameBitmaps(frameId, null, null);
            editorState.setBitmap(photoBitmap);
            reloadPatternBitmap();
            setTransparentLabel(true);
        }
    }

    public final void attachStickerViews() {
        // Re-adds the stored views in list order. Each must have no parent, or addView throws
        // IllegalStateException.
        for (int index = 0; index < this.stickerViews.size(); index++) {
            this.stickerContainer.addView(this.stickerViews.get(index));
        }
    }

    public final void setupSeekBarListeners() {
        // Size and hardness changes act only during an eraser session; the saved value is written
        // on every change.
        this.eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    // The upper bound uses integer division. For example, a
                    // sticker bitmap 503 px wide gives a bound of 100. The label and the preview
                    // circle get the raw progress, not the mapped size.
                    FrameEditorActivity.getEraserView(FrameEditorActivity.this).setSizeEraser((int) FrameEditorActivity.this.interpolate(progress, 0.0f, FrameEditorActivity.getStickerView(FrameEditorActivity.this).stickerBitmap.getWidth() / 5));
                    FrameEditorActivity.getSizeCountText(FrameEditorActivity.this).setText(progress + "");
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setSize(progress);
                    PrefsStore.saveInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching a bar shows the preview circle with the eraser's current hardness and
                // size.
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setHardness(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setSize(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar hides the preview circle.
                FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });
        // Hardness is passed through unchanged, as 0–100.
        this.eraserHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getEraserView(FrameEditorActivity.this).setHardnessEraser(progress);
                    FrameEditorActivity.getHardnessCountText(FrameEditorActivity.this).setText(progress + "");
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setHardness(progress);
                    PrefsStore.saveInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getEraserView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setHardness(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setSize(FrameEditorActivity.getEraserView(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });
        // The opacity and blur bars use the shared seekListener.
        this.opacitySeekBar.setOnSeekBarChangeListener(seekListener);
        this.stickerBlurBar.setOnSeekBarChangeListener(seekListener);
    }

    public void showBlurFragment(String mode, Bitmap previewBitmap, Bitmap sourceBitmap) {
        // Same tag lookup as the other tools, under "blur_fragment".
        findViewById(R.id.blur_fragment_container).bringToFront();
        // applyBlur and applyColorSplash share this fragment.
        this.blendFragment = (BlendFragment) getSupportFragmentManager().findFragmentByTag("blur_fragment");
        if (this.blendFragment == null) {
            this.blendFragment = BlendFragment.newInstance(mode);

            this.blendFragment.setCallback(blendListener);
            // The mode match ignores case; only "eraser_sticker" gets the sticker and the canvas
            // offsets.
            if (mode.equalsIgnoreCase("eraser_sticker")) {
                this.blendFragment.setStickerView(this.stickerView);
                this.blendFragment.setOffset(this.blurEraserCanvas.getOffsetX(), this.blurEraserCanvas.getOffsetY());
                // In "eraser_sticker" mode this callback replaces the blendListener set just
                // above. Both outcomes clear the preview and remove the fragment; only apply hands
                // the bitmap on. The mode match ignores case.
                this.blendFragment.setCallback(new BlendFragment.BlendListener() {
                    @Override
                    public void onCancel() {
                        FrameEditorActivity.getBlendFragment(FrameEditorActivity.this).setPreviewBitmap(null);

                        FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                        beginTransaction.remove(FrameEditorActivity.getBlendFragment(FrameEditorActivity.this));
                        beginTransaction.commit();
                    }

                    @Override
                    public void onApply(Bitmap bitmap) {
                        FrameEditorActivity.setEraserActive(FrameEditorActivity.this, false);
                        FrameEditorActivity.getStickerView(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        FrameEditorActivity.getBlendFragment(FrameEditorActivity.this).setPreviewBitmap(null);
                        FragmentTransaction beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                        beginTransaction.remove(FrameEditorActivity.getBlendFragment(FrameEditorActivity.this));
                        beginTransaction.commit();
                    }
                });
            }

            // The original bitmap is set only when one is given; applyBlur and applyColorSplash
            // pass null.
            if (sourceBitmap != null) {
                this.blendFragment.setOriginalBitmap(sourceBitmap);
            }

            // A new fragment shows the given preview.
            this.blendFragment.setPreviewBitmap(previewBitmap);
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.blur_fragment_container, this.blendFragment, "blur_fragment");
            beginTransaction.commitAllowingStateLoss();
            return;
        }

        // A reused fragment keeps the mode it was created with and gets blendListener back. The
        // mode and previewBitmap arguments are not used on this path.
        this.blendFragment.setCallback(blendListener);

        // The filtered bitmap is shown only while it is still usable and blurMode is 0 or 2. Any
        // other mode, or a recycled or null filtered bitmap, shows photoBitmap instead.
        this.blendFragment.setPreviewBitmap((filteredBitmap != null && !filteredBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2) ? filteredBitmap : photoBitmap);
    }

    public void refreshPreview() {
        // effectFragment must exist. It gets the current photo and frame helper and is then shown.
        effectFragment.bindBitmap(photoBitmap, frameHelper);
        toggleEffectFragment(true);
    }

    /**
     * Runs applyEffectValue off the UI thread for the level given in params[0]; null params mean
     * level 0. The target is held weakly, so the task does not keep it alive. If it has been
     * collected, nothing is applied or published.
     */
    public class FilterApplyTask extends BaseAsyncTask<Object, Object, Object> {

        /**
         * Only a weak reference is held, so the task does not keep the filter alive.
         */
        public final WeakReference<GPUImageFilter> filterRef;
        /**
         * The level from params[0], or 0 when params is null.
         */
        public int level;

        public FilterApplyTask(GPUImageFilter filter) {
            this.filterRef = new WeakReference<>(filter);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // A task already cancelled before it starts calls onCancelled at once.
            if (isCancelled()) {
                onCancelled();
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            // Runs on the main thread and takes the filtered result from effectPipeline into
            // filteredBitmap.
            FrameEditorActivity.this.filteredBitmap = FrameEditorActivity.getEffectPipeline(FrameEditorActivity.this).getBitmapWithFilterApplied();

        }

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                // params[0] must be an Integer.
                this.level = (Integer) params[0];

            } else {
                this.level = 0;
            }
            // A cancelled task returns before any filter work.
            if (isCancelled()) {
                DebugLog.log("isCancelled");
                return null;
            }

            final GPUImageFilter filter = this.filterRef.get();
            if (filter != null) {
                applyFilterOn(FrameEditorActivity.this, filter, this.level, false);
                // Moves to the UI thread, where filteredBitmap is taken from the effect fragment's
                // result.
                publishProgress(new Object[0]);

            }
            return null;
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(Object o) {
            // Redraws the canvas once the filter work ends.
            FrameEditorActivity.this.blurEraserCanvas.invalidate();
        }
    }

    /**
     * actionType comes from params[0] and is compared against the activity's codes.
     * saveAndFinishAction (4) shows a toast, scans the file and finishes. shareToInstagramAction (5)
     * shares to Instagram. saveAndShareAction (3) opens the save-and-share screen. Any other value
     * only scans the file. A save that failed (no path) shows the error toast instead.
     */
    public class ImageSaveTask extends BaseAsyncTask<Object, Object, Object> {
        /**
         * A fresh dialog per task, made in onPreExecute.
         */
        public ProgressDialog progressDialog;
        /**
         * 0 until doInBackground reads params[0].
         */
        public int actionType = 0;
        public String savedPath = null;

        public ImageSaveTask() {
        }

        @Override
        public void onPreExecute() {
            // Any earlier dialog reference is dropped before the new one is shown.
            if (this.progressDialog != null) {
                this.progressDialog = null;
            }

            // The dialog is shown on the main thread before the background save starts.
            this.progressDialog = new ProgressDialog(FrameEditorActivity.this.appContext);
            this.progressDialog.setMessage("Saving image ...");
            this.progressDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {
            // params[0] must be an Integer action code.
            if (null != params) {
                this.actionType = (Integer) params[0];
            }
            // The whole image is rendered and written off the main thread; null means it failed.
            this.savedPath = BlurEraserCanvas.saveImageOf(FrameEditorActivity.this.blurEraserCanvas);

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            try {
                // Errors while closing the dialog are ignored, so the result handling below still
                // runs.
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.cancel();
                }
            } catch (Exception e) {
            }

            // With no path, only the error toast is shown; no scan or share runs.
            if (this.savedPath == null) {
                Toast.makeText(FrameEditorActivity.this.appContext, FrameEditorActivity.this.getString(R.string.save_image_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            // Action 4 shows where the image was saved, scans it and closes the editor.
            if (this.actionType == FrameEditorActivity.this.saveAndFinishAction) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(FrameEditorActivity.this.appContext, String.format(FrameEditorActivity.this.getString(R.string.save_image_message), new Object[]{FrameEditorActivity.this.getString(R.string.directory)}), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                // Makes the new file visible in the media database.
                FrameEditorActivity.this.new MediaScanClient(FrameEditorActivity.this.getApplicationContext(), new File(this.savedPath), null);
                FrameEditorActivity.this.finish();
            } else if (this.actionType == FrameEditorActivity.this.shareToInstagramAction) {
                try {
                    // Action 5 sends the file to Instagram.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // From Android N, the receiving app needs the read grant to open the shared
                    // Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, BitmapUtils.getFileUri(FrameEditorActivity.this, new File(this.savedPath), false));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, FrameEditorActivity.this.getString(R.string.hashtag_twitter) + " ");
                    // Limiting the intent to the Instagram package makes startActivity throw when
                    // that app is missing, which the catch below handles.
                    shareIntent.setPackage("com.instagram.android");


                    FrameEditorActivity.this.startActivity(shareIntent);


                } catch (Exception e) {
                    // Without Instagram, a toast is shown and the save-and-share screen opens
                    // instead.
                    Toast toast = Toast.makeText(FrameEditorActivity.this.appContext, FrameEditorActivity.this.getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    FrameEditorActivity.this.openSaveAndShare(this.savedPath);
                }
            } else if (this.actionType == FrameEditorActivity.this.saveAndShareAction) {
                // Action 3 opens the save-and-share screen with the path.
                FrameEditorActivity.this.openSaveAndShare(this.savedPath);
            }

            // Every successful save is scanned, whatever the action.
            FrameEditorActivity.this.new MediaScanClient(FrameEditorActivity.this.getApplicationContext(), new File(this.savedPath), null);
        }

    }

    public class StickerHierarchyListener implements android.view.ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // Each child added to the sticker container is cast to DecorateView, so only
            // DecorateView children may be added.
            DecorateView decorateView = (DecorateView) child;

            // Apply the current matrix when the user stops touching the sticker
            decorateView.setOnDecorateViewTouchUp(new DecorateView.DecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(StickerTransformer transformer) {
                    // When a touch on the sticker ends, its transformer records the placement
                    // against the current image matrix.
                    transformer.recordPlacement(getPipMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }

    /**
     * The view that draws the photo, the frame and the guides and takes the pan, pinch and rotate
     * gestures. It keeps the fitted layout (bounds, offsets, baseScale), while imageMatrix,
     * frameMatrix and endMatrix live in the activity. It also renders the saved and flattened
     * output and applies crop, rotate and flip.
     */
    public class BlurEraserCanvas extends View {
        /**
         * offsetX and offsetY are the top-left corner of the fitted frame or photo, and baseScale
         * is its fit factor; all three are set in initMatrices.
         */
        public float angle, lastAngle, lastTouchX, fitScale, offsetX, offsetY,
                initialTranslateX, initialTranslateY, baseScale, availableHeight, maskHeight;
        /**
         * Passed to BitmapUtils.getScaledSize to get the longest side of the saved and rendered
         * output.
         */
        public int maxBitmapSize = 1280;
        public RectF bitmapRect = new RectF();
        public RectF baseRect = new RectF();
        /**
         * -1 when no pointer is down.
         */
        public int activePointerId = -1;
        public RectF destRect = new RectF();
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * With SRC_IN, the photo shows only where the frame background drawn just before it is
         * opaque.
         */
        public Paint layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] centerValues = new float[2];
        public RectF clipRect = new RectF();
        /**
         * Alpha for the frame background, set by the background bar.
         */
        public Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        public float[] mapPoints = new float[2];
        public PointF centerPoint = new PointF();
        public Path mappedVerticalGuide = new Path();
        public Path mappedHorizontalGuide = new Path();
        public boolean showGuides = false;
        public RectF previewRect = new RectF();
        public float previousRotation = 0.0F;
        /**
         * Saved by saveMatrix and restored by resetMatrix.
         */
        public Matrix baselineMatrix = new Matrix();
        public RectF boundsRect = new RectF();
        /**
         * The tolerance, in degrees, for showing the guides near a right angle.
         */
        public float snapDegrees = 4.0F;
        // Rotates the image and shows the guides when it is close to a right angle
        public RotationGestureDetector.OnRotationListener rotationListener = new RotationGestureDetector.OnRotationListener() {
            @Override
            public void onRotation(RotationGestureDetector gesture) {
                float rotation = gesture.getAngle();
                // getRotationDegrees rounds to whole degrees, so an exact 0, 90 or 180 can match
                // the checks below.
                float currentRotation = getRotationDegrees(imageMatrix);
                // At a right angle, a gesture change under snapDegrees (4 degrees) returns before
                // rotating and before updating previousRotation. The difference therefore builds up
                // across events, and the image only leaves the right angle once the fingers have
                // turned more than 4 degrees.
                if (currentRotation == 0 || currentRotation == 90 || currentRotation == 180 || currentRotation == -180 || currentRotation == -90) {
                    if (Math.abs(previousRotation - rotation) < snapDegrees) {
                        showGuides = true;
                        return;
                    }
                }

                showGuides = false;
                // Guides show when currentRotation - previousRotation + rotation is within 4
                // degrees of 0, ±90 or ±180. For example, 88 - 2 + 3 = 89 is within 4 of 90.
                if (Math.abs(currentRotation - previousRotation + rotation) < snapDegrees) {
                    showGuides = true;
                }
                if (Math.abs(90 - (currentRotation - previousRotation + rotation)) < snapDegrees) {
                    showGuides = true;
                }
                if (Math.abs(180 - (currentRotation - previousRotation + rotation)) < snapDegrees) {
                    showGuides = true;
                }
                if (Math.abs(-180 - (currentRotation - previousRotation + rotation)) < snapDegrees) {
                    showGuides = true;
                }

                if (Math.abs(-90 - (currentRotation - previousRotation + rotation)) < snapDegrees) {
                    showGuides = true;
                }
                // The pivot is the photo centre as it currently sits on screen.
                PointF center = getCenterOfImage();
                // previousRotation holds the gesture angle of the previous event, so only the change
                // since then is applied, pivoting on the image centre as it currently sits on
                // screen.
                imageMatrix.postRotate(previousRotation - rotation, center.x, center.y);
                previousRotation = rotation;

                invalidate();
            }
        };
        public Paint guidePaint = new Paint();
        public int lastX = 0;
        public int lastY = 0;
        public float pinchCenterY = 0.0F;
        public Path verticalGuide = new Path();
        public Path horizontalGuide = new Path();
        public float fitWidth;
        public ScaleGestureDetector scaleDetector;
        public GestureDetector gestureDetector;
        public float bitmapWidth;
        public float bitmapHeight;
        public RotationGestureDetector rotationDetector;
        public float lastTouchY;
        public float boundsHeight;
        public float boundsWidth;
        /**
         * A drag moves the image only when it started inside clipRect, the frame area on screen.
         */
        public boolean disableTouch = true;
        public int blurRadius = 0;
        /**
         * The net quarter turns, in degrees, from modes 2 and 3 since initMatrices last reset it.
         */
        public int netRotation = 0;
        public float pinchCenterX = 0;
        public float currentScale;

        public class PanGestureListener extends GestureDetector.SimpleOnGestureListener {
            public PanGestureListener() {}

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are previous minus current position, so they are negated to
                // move the image with the finger. Updating the bounds keeps the stickers following
                // the image. With a frame and outside pinch mode, the move branch of onTouchEvent
                // pans the image instead.
                if (currentFrameIndex != -1 && !(isStickerEditing(FrameEditorActivity.this) && isEditorEnabled(FrameEditorActivity.this))) {
                    return false;
                }
                imageMatrix.postTranslate(-distanceX, -distanceY);
                BlurEraserCanvas.updateBoundsOf(BlurEraserCanvas.this);
                BlurEraserCanvas.this.invalidate();
                return true;
            }
        }

        public BlurEraserCanvas(Context context) {
            super(context);

            // Sets up the masking paint before anything is drawn.
            layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // fitWidth is the full screen width.
            fitWidth = screenWidth;
            // setBounds and initMatrices need the screen size and photoBitmap, which onCreate sets
            // before building this view.
            setBounds();
            initMatrices();
            // The scale and scroll detectors get every event first in onTouchEvent.
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            gestureDetector = new GestureDetector(context, new PanGestureListener());

            // The size is read from photoBitmap, which must already be set before the view is
            // built. getCenterOfImage relies on these values.
            bitmapWidth = photoBitmap.getWidth();
            bitmapHeight = photoBitmap.getHeight();
            rotationDetector = new RotationGestureDetector(rotationListener);
            baseRect.set(0, 0, bitmapWidth, bitmapHeight);

            // The guide dashes are a fortieth of the screen width, for example 27 px on a 1080 px
            // screen, and 5 px when the width is still 0.
            float dashLength = screenWidth / 40.0F;
            if (dashLength <= 0.0F) dashLength = 5.0F;

            // The stroke is a sixth of the dash, 4.5 px for a 27 px dash.
            float strokeWidth = dashLength / 6.0F;
            if (strokeWidth <= 0.0F) strokeWidth = 5.0F;

            this.guidePaint.setStrokeWidth(strokeWidth);

            // Equal dash and gap lengths give a dashed guide.
            this.guidePaint.setPathEffect(new DashPathEffect(new float[] { dashLength, dashLength }, 0.0F));
            this.guidePaint.setStyle(Paint.Style.STROKE);
            // Builds the guides from the bitmap size set just above.
            buildGuides();
        }

        /**
         * Static accessors so that ScaleListener and PanGestureListener can read the canvas state.
         */
        public static float pivotXOf(BlurEraserCanvas canvas) {
            return canvas.pinchCenterX;
        }

        public static float pivotYOf(BlurEraserCanvas canvas) {
            return canvas.pinchCenterY;
        }

        public static void updateBoundsOf(BlurEraserCanvas canvas) {
            canvas.updateBounds();
        }

        public static String saveImageOf(BlurEraserCanvas canvas) {
            return canvas.saveImage();
        }

        public static float angleOf(BlurEraserCanvas canvas) {
            return canvas.angle;
        }

        public static float boundsWidthOf(BlurEraserCanvas canvas) {
            return canvas.boundsWidth;
        }

        public final void updateBounds() {
            // bitmapRect becomes the photo's on-screen rectangle under imageMatrix.
            this.bitmapRect.set(0.0F, 0.0F, photoBitmap.getWidth(), photoBitmap.getHeight());

            // mapRect replaces the rectangle with the bounds of its mapped corners.
            imageMatrix.mapRect(this.bitmapRect);

            // destRect keeps the unmapped photo size.
            this.destRect.set(0.0F, 0.0F, photoBitmap.getWidth(), photoBitmap.getHeight());

            // Stickers follow each change to the image position.
            FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.getPipMatrix());
        }

        public final void drawContent(Canvas canvas) {
            Bitmap drawBitmap;
            if (currentFrameIndex != -1) {
                // The photo is drawn into the frame mask, then the frame on top
                this.boundsRect.set(0.0F, 0.0F, screenWidth, screenHeight);

                if (frameBackgroundBitmap != null && !frameBackgroundBitmap.isRecycled()) {
                    // The separate layer makes SRC_IN test against the mask alone rather than
                    // anything drawn beneath it. restoreToCount composites the masked result
                    // back.
                    int layer = canvas.saveLayer(this.boundsRect, null, Canvas.ALL_SAVE_FLAG);
                    // The frame background drawn first is the mask the photo is clipped to.
                    canvas.drawBitmap(frameBackgroundBitmap, endMatrix, this.backgroundPaint);
                    if (photoBitmap != null && !photoBitmap.isRecycled()) {
                        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                            // Modes 0 and 2 (the default) show the filtered copy when one exists;
                            // otherwise the unfiltered photo is drawn.
                            if (blurMode == 0 || blurMode == 2) {
                                drawBitmap = filteredBitmap;
                            } else {
                                drawBitmap = photoBitmap;
                            }
                        } else {
                            drawBitmap = photoBitmap;
                        }
                        canvas.drawBitmap(drawBitmap, imageMatrix, layerPaint);
                    }
                    canvas.restoreToCount(layer);
                }
                if (foregroundBitmap != null && !foregroundBitmap.isRecycled()) {
                    // The frame foreground is drawn on top of the masked photo with frameMatrix.
                    canvas.drawBitmap(foregroundBitmap, frameMatrix, this.bitmapPaint);
                }
            } else {
                if (photoBitmap != null && !photoBitmap.isRecycled()) {
                    if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                        if (blurMode == 0 || blurMode == 2) {
                            drawBitmap = filteredBitmap;
                        } else {
                            drawBitmap = photoBitmap;
                        }
                    } else {
                        drawBitmap = photoBitmap;
                    }
                    canvas.drawBitmap(drawBitmap, imageMatrix, this.bitmapPaint);
                }
            }
            if (showGuides) {
                // The guides are moved with imageMatrix, so they follow the photo.
                verticalGuide.transform(imageMatrix, mappedVerticalGuide);
                horizontalGuide.transform(imageMatrix, mappedHorizontalGuide);
                canvas.drawPath(mappedVerticalGuide, guidePaint);
                canvas.drawPath(mappedHorizontalGuide, guidePaint);
            }
        }

        public PointF getCenterOfImage() {
            // Reuses one point and one array, so the returned point changes on the next call.
            if (this.centerPoint == null) {
                this.centerPoint = new PointF();
            }
            if (this.centerValues == null) {
                this.centerValues = new float[2];
            }
            // The bitmap centre is mapped to the screen. For example, a 1000x800 bitmap under
            // scale 0.5 and translation (40, 100) gives (290, 300).
            this.centerValues[0] = this.bitmapWidth / 2.0f;
            this.centerValues[1] = this.bitmapHeight / 2.0f;
            imageMatrix.mapPoints(this.centerValues);
            this.centerPoint.set(this.centerValues[0], this.centerValues[1]);
            // Returns the shared centerPoint object.
            return this.centerPoint;
        }

        public float[] getCenterOfMask() {
            // frameBackgroundBitmap must be set. The mask centre mapped by endMatrix is the pinch
            // pivot in frame mode.
            this.mapPoints[0] = frameBackgroundBitmap.getWidth() / 2.0f;
            this.mapPoints[1] = frameBackgroundBitmap.getHeight() / 2.0f;
            endMatrix.mapPoints(this.mapPoints);
            return this.mapPoints;
        }

        public float getOffsetX() {
            return offsetX;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public float getRotationDegrees(Matrix paramMatrix) {
            // Reads the matrix's 3x3 values.
            float[] values = new float[9];
            paramMatrix.getValues(values);
            // atan2 of values[1] and values[0] is in radians; multiplying by 180/π gives degrees,
            // rounded to a whole number between -180 and 180.
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232D);
        }

        public boolean fitsWidth(Bitmap bitmap) {
            // True when the bitmap scaled to fitWidth fits within availableHeight. For example,
            // with fitWidth 1080 a 1000x1500 bitmap becomes 1620 tall, which does not fit in 1400,
            // so the height is used instead.
            float ratio = this.fitWidth / bitmap.getWidth();
            return this.availableHeight >= bitmap.getHeight() * ratio;
        }

        /**
         * baselineMatrix is the baseline that the image returns to.
         */
        public void resetMatrix() {
            // Returns the image to the baseline saved when sticker mode began, then re-places the
            // stickers.
            imageMatrix.set(this.baselineMatrix);
            updateBounds();
            invalidate();
        }

        public void transformPhoto(Matrix matrix) {
            // The rotated or flipped copy is filtered for smooth sampling.
            Bitmap bitmap = Bitmap.createBitmap(photoBitmap, 0, 0, photoBitmap.getWidth(), photoBitmap.getHeight(), matrix,
                    true);
            // The result replaces both the photo and the filtered variant.
            FrameEditorActivity.applyMainBitmap(FrameEditorActivity.this, bitmap);

            if (FrameEditorActivity.getEditorState(FrameEditorActivity.this) != null) {
                FrameEditorActivity.getEditorState(FrameEditorActivity.this).setBitmap(photoBitmap);
                // Saved filter parameters are reapplied only when the frame helper's level or mode
                // is non-zero.
                if (FrameEditorActivity.getFrameHelper(FrameEditorActivity.this).level != 0
                        || FrameEditorActivity.getFrameHelper(FrameEditorActivity.this).mode != 0) {
                    FrameEditorActivity.getEditorState(FrameEditorActivity.this).applyParams(FrameEditorActivity.getFrameHelper(FrameEditorActivity.this));
                }
                FrameEditorActivity.getEditorState(FrameEditorActivity.this)
                        .refresh(FrameEditorActivity.getActiveRegion(FrameEditorActivity.this),
                        FrameEditorActivity.getFrameHelper(FrameEditorActivity.this));
            }
            // This view is replaced by a new canvas, which fits itself to the new photo size; the
            // field then points to the new one.
            pipLayout.removeView(blurEraserCanvas);
            // The new canvas reads the current photoBitmap in its constructor.
            blurEraserCanvas = new BlurEraserCanvas(hostActivity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The view is centred in its parent. Index 0 keeps it beneath the other children.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            blurEraserCanvas.bitmapPaint.setAlpha(FrameEditorActivity.getOpacity(FrameEditorActivity.this));
            pipLayout.addView(blurEraserCanvas, 0, layoutParams);
            FrameEditorActivity.reloadPattern(FrameEditorActivity.this);
        }

        // Renders the photo, stickers, texts and watermark into a file and returns its path
        public final String saveImage() {
            // The output's longest side comes from the scaled size of maxBitmapSize.
            int maxImageSize = BitmapUtils.getScaledSize(appContext, maxBitmapSize);
            String fileName;

            float offsetXValue;
            float offsetYValue;
            float minScale;
            Canvas drawCanvas;
            Matrix transformMatrix;
            Bitmap compositeBitmap;

            // Without a frame, the output follows the photo fitted to the screen, using the same
            // rule as initMatrices.
            if (currentFrameIndex == -1) {
                float width = photoBitmap.getWidth();
                float height = photoBitmap.getHeight();
                float scaleFactor;
                // For example, a 1000x1500 photo with availableHeight 1200 fits by height: scale
                // 0.8, so it is 800x1200 on screen.
                if (fitsWidth(photoBitmap)) {
                    scaleFactor = fitWidth / photoBitmap.getWidth();
                    offsetXValue = (int) ((screenWidth - boundsWidth) / 2.0f);
                } else {
                    scaleFactor = availableHeight / photoBitmap.getHeight();
                    offsetXValue = screenWidth / 2.0f - (photoBitmap.getWidth() * scaleFactor) / 2.0f;
                }
                // The vertical offset centres on the screen height plus the banner.
                offsetYValue = (screenHeight + FrameEditorActivity.getAdBannerHeight(FrameEditorActivity.this)) / 2.0f
                        - (photoBitmap.getHeight() * scaleFactor) / 2.0f;
                int scaledWidth = (int) (width * scaleFactor);
                int scaledHeight = (int) (height * scaleFactor);
                // minScale brings the on-screen size to the output size: for a 1280 target and
                // 800x1200, 1280 / 1200 ≈ 1.067, giving 853x1280.
                minScale = ((float) maxImageSize) / Math.max(scaledHeight, scaledWidth);
                int mw = (int) (scaledWidth * minScale);
                int mh = (int) (scaledHeight * minScale);
                // When the computed size is 0, the on-screen size is used instead.
                compositeBitmap = Bitmap.createBitmap(mw > 0 ? mw : scaledWidth, mh > 0 ? mh : scaledHeight, Bitmap.Config.ARGB_8888);
                drawCanvas = new Canvas(compositeBitmap);
                transformMatrix = new Matrix();
            } else {
                // With a frame, the offsets come from initMatrices and the size follows the
                // foreground.
                offsetXValue = offsetX;
                offsetYValue = offsetY;
                float foregroundWidth = foregroundBitmap.getWidth();
                float foregroundHeight = foregroundBitmap.getHeight();
                float scaleFactor;
                // When the width fits, the scale is the smaller of the two bound ratios.
                if (fitsWidth(foregroundBitmap)) {
                    scaleFactor = Math.min(boundsWidth / foregroundWidth, boundsHeight / foregroundHeight);
                } else {
                    scaleFactor = baseScale;
                }
                int scaledWidth = (int) (foregroundWidth * scaleFactor);
                int scaledHeight = (int) (foregroundHeight * scaleFactor);
                minScale = ((float) maxImageSize) / Math.max(scaledHeight, scaledWidth);
                int mw = (int) (scaledWidth * minScale);
                int mh = (int) (scaledHeight * minScale);
                compositeBitmap = Bitmap.createBitmap(mw > 0 ? mw : scaledWidth, mh > 0 ? mh : scaledHeight, Bitmap.Config.ARGB_8888);
                drawCanvas = new Canvas(compositeBitmap);
                transformMatrix = new Matrix();
            }
            transformMatrix.reset();
            // Screen coordinates map onto the output: the offset is taken off, then the result is
            // scaled.
            transformMatrix.postTranslate(-offsetXValue, -offsetYValue);
            transformMatrix.postScale(minScale, minScale);
            drawCanvas.setMatrix(transformMatrix);

            // The photo and frame are drawn exactly as on screen, through the output matrix.
            drawContent(drawCanvas);

            drawCanvas.save();

            // Each sticker and text is drawn with its screen matrix followed by the same offset
            // and scale.
            for (int index = 0; index < stickerContainer.getChildCount(); index++) {
                Matrix childMatrix = new Matrix();
                View child = stickerContainer.getChildAt(index);
                if (child instanceof StickerView) {
                    StickerView stickerView = (StickerView) child;
                    // Sticker position and matrix come from its data.
                    StickerData stickerData = stickerView.getStickerData();
                    childMatrix.set(stickerData.getMatrix());
                    childMatrix.postTranslate(-offsetXValue, -offsetYValue);
                    childMatrix.postScale(minScale, minScale);
                    drawCanvas.setMatrix(childMatrix);
                    Bitmap stickerBitmap = stickerView.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                        drawCanvas.drawBitmap(stickerBitmap, stickerData.posX, stickerData.posY, stickerView.paint);
                    }
                } else if (child instanceof TextStickerView) {
                    TextData textData = ((TextStickerView) child).getTextData();
                    // Hidden text keeps an identity matrix and is still passed to the renderer.
                    if (!textData.isHidden()) {
                        childMatrix.set(textData.getMatrix());
                    }
                    childMatrix.postTranslate(-offsetXValue, -offsetYValue);
                    childMatrix.postScale(minScale, minScale);
                    drawCanvas.setMatrix(childMatrix);
                    TextRenderer.drawText(drawCanvas, textData, screenWidth);
                }
            }

            // The restore returns to transformMatrix, so the watermark is drawn in screen
            // coordinates mapped to the output.
            drawCanvas.restore();
            // The watermark is drawn only when the overlay exists and has not been hidden with
            // "None".
            if (FrameEditorActivity.getBlendLayer(FrameEditorActivity.this) != null
                    && !FrameEditorActivity.getBlendLayer(FrameEditorActivity.this).isWatermarkHidden()) {
                drawCanvas.drawText(FrameEditorActivity.getBlendLayer(FrameEditorActivity.this).getWaterMarkText(),
                        FrameEditorActivity.getBlendLayer(FrameEditorActivity.this).getWaterMarkPositionX(),
                        FrameEditorActivity.getBlendLayer(FrameEditorActivity.this).getWaterMarkPositionY(),
                        FrameEditorActivity.getBlendLayer(FrameEditorActivity.this).getWaterMarkTextPaint());
            }

            boolean hasTransparency;
            // Any foreground or background alpha below 255 saves a PNG; otherwise a JPEG at
            // quality 90 is saved.
            if (blurEraserCanvas.bitmapPaint.getAlpha() < 255 || blurEraserCanvas.backgroundPaint.getAlpha() < 255) {
                hasTransparency = true;
            } else {
                hasTransparency = false;
            }

            // The name is the external storage path, the directory string, the current time in
            // milliseconds and the extension.
            fileName = Environment.getExternalStorageDirectory().toString() +
                    (FrameEditorActivity.this.getString(neon.light.photo.editor.R.string.directory)) + String.valueOf(System.currentTimeMillis()) +
                    (hasTransparency ? ".png" : ".jpg");

            // Creates any missing folders.
            new File(fileName).getParentFile().mkdirs();
            // A file that cannot be created or written gives null, so no caller takes it as saved.
            try (OutputStream outputStream = new FileOutputStream(fileName)) {
                if (hasTransparency) {
                    compositeBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } else {
                    compositeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
                outputStream.flush();
            } catch (FileNotFoundException exception) {
                exception.printStackTrace();
                fileName = null;
            } catch (IOException exception) {
                exception.printStackTrace();
                fileName = null;
            }
            // The composite is recycled whether or not the write succeeded.
            compositeBitmap.recycle();
            return fileName;
        }

        /** Renders the image and all stickers and texts into a bitmap of the output size. */
        public Bitmap renderBitmap() {
            // Like saveImage but without the watermark, returning the bitmap instead of writing a
            // file.
            int targetSize = BitmapUtils.getScaledSize(appContext, maxBitmapSize);
            Bitmap bitmap;
            Canvas canvas;
            Matrix renderMatrix;

            float offsetX;
            float offsetY;
            float scale;
            // With index -1 (no frame) the output follows photoBitmap fitted to the screen.
            // Otherwise it follows foregroundBitmap with the offsets computed in initMatrices.
            if (FrameEditorActivity.this.currentFrameIndex == -1) {
                int bitmapW = photoBitmap.getWidth();
                int bitmapH = photoBitmap.getHeight();

                // The same fit rule as saveImage.
                if (fitsWidth(photoBitmap)) {
                    scale = fitWidth / photoBitmap.getWidth();

                    offsetX = (int) ((screenWidth - boundsWidth) / 2);
                } else {
                    scale = availableHeight / photoBitmap.getHeight();
                    offsetX = screenWidth / 2f - (photoBitmap.getWidth() * scale) / 2f;
                }

                offsetY = (screenHeight + getAdBannerHeight(FrameEditorActivity.this)) / 2f - (photoBitmap.getHeight() * scale) / 2f;

                bitmapW *= scale;
                bitmapH *= scale;
                // The target size divided by the longer on-screen side gives the output scale.
                scale = targetSize / (float) Math.max(bitmapH, bitmapW);
                int width = (int) (bitmapW * scale);
                int height = (int) (bitmapH * scale);
                bitmap = Bitmap.createBitmap(width > 0 ? width : bitmapW, height > 0 ? height : bitmapH, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                renderMatrix = new Matrix();
            } else {
                offsetX = this.offsetX;
                offsetY = this.offsetY;

                // With a frame, the size follows the foreground.
                int bitmapW = foregroundBitmap.getWidth();
                int bitmapH = foregroundBitmap.getHeight();

                final boolean shouldFitWidth = fitsWidth(foregroundBitmap);
                if (shouldFitWidth) {
                    // The smaller bound ratio when the width fits, otherwise baseScale.
                    scale = Math.min(boundsWidth / foregroundBitmap.getWidth(), boundsHeight / foregroundBitmap.getHeight());
                } else {
                    scale = this.baseScale;
                }

                bitmapW *= scale;
                bitmapH *= scale;
                scale = targetSize / (float) Math.max(bitmapH, bitmapW);
                int width = (int) (bitmapW * scale);
                int height = (int) (bitmapH * scale);
                bitmap = Bitmap.createBitmap(width > 0 ? width : bitmapW, height > 0 ? height : bitmapH, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                renderMatrix = new Matrix();
            }
            // The same screen-to-output mapping as saveImage.
            renderMatrix.reset();
            renderMatrix.postTranslate(-offsetX, -offsetY);
            renderMatrix.postScale(scale, scale);
            canvas.setMatrix(renderMatrix);
            drawContent(canvas);

            canvas.save();
            // Each sticker and text is drawn into the result.
            for (int i = 0; i < stickerContainer.getChildCount(); ++i) {
                final Matrix childMatrix = new Matrix();
                View view = stickerContainer.getChildAt(i);

                if (view instanceof StickerView) {
                    StickerView sticker = (StickerView) view;

                    StickerData data = sticker.getStickerData();
                    childMatrix.set(data.getMatrix());
                    childMatrix.postTranslate(-offsetX, -offsetY);
                    childMatrix.postScale(scale, scale);
                    canvas.setMatrix(childMatrix);
                    Bitmap stickerBitmap = sticker.getSavedStickerBitmap();
                    if (stickerBitmap != null && !stickerBitmap.isRecycled()) {

                        canvas.drawBitmap(stickerBitmap, data.posX, data.posY, sticker.paint);
                    }
                } else if (view instanceof TextStickerView) {
                    TextStickerView textSticker = (TextStickerView) view;
                    TextData data = textSticker.getTextData();

                    if (!data.isHidden()) {
                        childMatrix.set(data.getMatrix());
                    }

                    childMatrix.postTranslate(-offsetX, -offsetY);
                    childMatrix.postScale(scale, scale);
                    canvas.setMatrix(childMatrix);

                    TextRenderer.drawText(canvas, data, screenWidth);
                }
            }

            canvas.restore();

            // The caller owns the returned bitmap.
            return bitmap;
        }

        public void cropBitmap(int left, int top, int right, int bottom) {

            // The old bitmap is kept so it can be recycled after the crop.
            final Bitmap bitmap = photoBitmap;

            // Only right and bottom are clamped to the bitmap size. For example, on a 1000x800
            // photo, (100, 50, 1200, 700) gives a 900x650 crop.
            right = right > bitmapWidth ? (int) bitmapWidth : right;
            bottom = bottom > bitmapHeight ? (int) bitmapHeight : bottom;

            int croppedWidth = right - left;
            int croppedHeight = bottom - top;
            // A zero or negative size leaves the photo unchanged.
            if (croppedWidth > 0 && croppedHeight > 0) {
                photoBitmap = Bitmap.createBitmap(bitmap, left, top, croppedWidth, croppedHeight);
                // The filtered bitmap now points to the cropped bitmap itself.
                filteredBitmap = photoBitmap;
                // The cropped photo goes to the editor state.
                getEditorState(FrameEditorActivity.this).setBitmap(photoBitmap);

                // The stored offset is reapplied to the editor state only when it is non-zero.
                if (getFrameHelper(FrameEditorActivity.this).offsetX != 0 || getFrameHelper(FrameEditorActivity.this).offsetY != 0) {

                    getEditorState(FrameEditorActivity.this).applyOffset(getFrameHelper(FrameEditorActivity.this));
                }

                // The active region is set again for the new size.
                getEditorState(FrameEditorActivity.this).setRegion(getActiveRegion(FrameEditorActivity.this), getFrameHelper(FrameEditorActivity.this));

                // The foreground alpha is restored on the paint.
                FrameEditorActivity.this.blurEraserCanvas.bitmapPaint.setAlpha(getOpacity(FrameEditorActivity.this));

                // Bitmap.createBitmap may return the source itself when the region covers the
                // whole unchanged bitmap, so recycling it then would destroy the bitmap just
                // stored in photoBitmap.
                if (bitmap != photoBitmap) {
                    bitmap.recycle();
                }

                // The sizes must be updated before setBounds, buildGuides and applyLayoutEdit,
                // because the guides are built from bitmapWidth and bitmapHeight.
                this.bitmapHeight = photoBitmap.getHeight();
                this.bitmapWidth = photoBitmap.getWidth();
                this.baseRect.set(0, 0, this.bitmapWidth, this.bitmapHeight);
                this.setBounds();
                this.buildGuides();
                this.applyLayoutEdit(0);
            }
        }

        /** Recomputes the image, frame and end matrices for the current bitmaps and screen size. */
        public void initMatrices() {

            // Without a photo, nothing is recomputed.
            if (FrameEditorActivity.this.photoBitmap != null) {
                // The sizes follow the photo, which an own image or a cut-out item replaces.
                bitmapWidth = photoBitmap.getWidth();
                bitmapHeight = photoBitmap.getHeight();
                setBounds();
                // Clears the rotation total. applyLayoutEdit(0) passes the total on to the effect
                // fragment before calling this.
                netRotation = 0;

                // fitWidth is always the screen width.
                fitWidth = screenWidth;

                // With no frame bitmap, the frame size is the photo size.
                int dwidth = (frameBackgroundBitmap != null) ? frameBackgroundBitmap.getWidth() : photoBitmap.getWidth();
                int dheight = (frameBackgroundBitmap != null) ? frameBackgroundBitmap.getHeight() : photoBitmap.getHeight();

                int iwidth = photoBitmap.getWidth();
                int iheight = photoBitmap.getHeight();

                // The larger ratio makes the image cover the frame completely. For example, a
                // 1000x500 image in a 600x600 frame gives max(0.6, 1.2) = 1.2. With no frame
                // bitmap, both sizes come from photoBitmap and the scale is 1.
                float scale = Math.max(dwidth / (float) iwidth, dheight / (float) iheight);

                // The toolbar height measured after layout.
                float footerMargin = getFooterHeight(FrameEditorActivity.this);

                // A zero footer height falls back to the header height.
                if (footerMargin == 0) {
                    footerMargin = getResources().getDimension(neon.light.photo.editor.R.dimen.header_height);
                }

                // The height left for the image is the screen minus the bitmap padding, the
                // ad banner height, the header height and the footer height.
                availableHeight = screenHeight - getResources().getDimension(neon.light.photo.editor.R.dimen.frame_editor_padding_bitmap) - getAdBannerHeight(FrameEditorActivity.this) - getResources().getDimension(neon.light.photo.editor.R.dimen.header_height) - footerMargin;

                // The fit is decided by the foreground when there is one, and by the photo
                // otherwise.
                final boolean shouldFitWidth = (foregroundBitmap == null)
                        ? fitsWidth(photoBitmap)
                        : fitsWidth(foregroundBitmap);

                // The size used for the fit scale and the centring.
                int scaleBitmapWidth = (foregroundBitmap == null) ? photoBitmap.getWidth() : foregroundBitmap.getWidth();
                int scalaBitmapHeight = (foregroundBitmap == null) ? photoBitmap.getHeight() : foregroundBitmap.getHeight();

                if (shouldFitWidth) {

                    baseScale = (fitWidth) / scaleBitmapWidth;
                    // boundsWidth equals screenWidth after setBounds, so this offset is 0.
                    offsetX = (int) ((screenWidth - boundsWidth) / 2);
                } else {
                    baseScale = (availableHeight) / scalaBitmapHeight;
                    offsetX = screenWidth / 2f - (scaleBitmapWidth * baseScale) / 2f;
                }

                // The bitmap is centered vertically in the screen height plus the ad banner height.
                // For example, with a 2000 screen, an ad banner height of 0 and a 900-pixel scaled
                // height, offsetY is 550.
                offsetY = (screenHeight + getAdBannerHeight(FrameEditorActivity.this)) / 2f - scalaBitmapHeight * baseScale / 2f;

                // Without a frame, imageMatrix places photoBitmap directly at its fitted size
                // and position.
                if (FrameEditorActivity.this.currentFrameIndex == -1) {

                    // With no frame, imageMatrix places the photo directly.
                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }

                    imageMatrix.reset();

                    if (fitsWidth(photoBitmap)) {
                        fitScale = (fitWidth) / photoBitmap.getWidth();
                        initialTranslateX = (int) ((screenWidth - boundsWidth) / 2);
                    } else {
                        fitScale = (availableHeight) / photoBitmap.getHeight();
                        initialTranslateX = screenWidth / 2f - (photoBitmap.getWidth() * fitScale) / 2f;
                    }

                    initialTranslateY = (screenHeight + getAdBannerHeight(FrameEditorActivity.this)) / 2f - (photoBitmap.getHeight() * fitScale) / 2f;

                    // Scale first, then translate, so the translation is in screen pixels. For
                    // example, a 1080x720 photo on a 1080x2000 screen fits with scale 1 and is
                    // placed at y = 640.
                    imageMatrix.postScale(fitScale, fitScale);
                    imageMatrix.postTranslate(initialTranslateX, initialTranslateY);

                } else {

                    // With a frame, the cover scale comes first; baseScale and the offsets are
                    // added below.
                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }
                    imageMatrix.reset();
                    imageMatrix.postScale(scale, scale);
                }

                // This centers the cover-scaled image on the frame. For example, a 1000x500 image
                // in a 600x600 frame has scale 1.2, so it becomes 1200 wide and baseOffsetX is
                // -(1200-600)/2 = -300, in frame pixels: it is scaled by baseScale, as the frame is,
                // when the image is placed below.
                float baseOffsetX = -(iwidth * scale - dwidth) / 2f;
                float baseOffsetY = -(iheight * scale - dheight) / 2f;

                // New frame and end matrices are built on each call.
                FrameEditorActivity.this.frameMatrix = new Matrix();
                FrameEditorActivity.this.frameMatrix.reset();
                FrameEditorActivity.this.frameMatrix.postScale(baseScale, baseScale);
                FrameEditorActivity.this.frameMatrix.postTranslate(offsetX, offsetY);

                // endMatrix places the frame background, which is the mask.
                FrameEditorActivity.this.endMatrix = new Matrix();
                FrameEditorActivity.this.endMatrix.reset();
                FrameEditorActivity.this.endMatrix.postScale(baseScale, baseScale);

                // The order of operations matters here. The image is first scaled to cover the
                // frame (the postScale above), then scaled by baseScale, and only then translated. A
                // post-translate placed before this scale would be multiplied by it.
                if (FrameEditorActivity.this.currentFrameIndex != -1)
                    FrameEditorActivity.this.imageMatrix.postScale(baseScale, baseScale);

                FrameEditorActivity.this.endMatrix.postTranslate(offsetX, offsetY);

                if (FrameEditorActivity.this.currentFrameIndex != -1) {
                    FrameEditorActivity.this.imageMatrix.postTranslate(offsetX + baseOffsetX * baseScale, offsetY + baseOffsetY * baseScale);

                    // clipRect becomes the frame background on screen, which is the touch area
                    // used for dragging.
                    clipRect.set(0, 0, frameBackgroundBitmap.getWidth(), frameBackgroundBitmap.getHeight());
                    FrameEditorActivity.this.endMatrix.mapRect(clipRect);
                }

                // Stickers are placed again after each re-fit.
                FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.getPipMatrix());
            }
        }

        @Override
        public void onDraw(Canvas canvas) {

            // The same drawing is used for the screen and the output.
            drawContent(canvas);

        }

        @Override
        public boolean onTouchEvent(final MotionEvent ev) {

            // Both detectors see every event before the checks below.
            this.scaleDetector.onTouchEvent(ev);
            this.gestureDetector.onTouchEvent(ev);

            // In sticker mode with the editor enabled, the event is consumed here; rotation and
            // panning are skipped.
            if (isStickerEditing(FrameEditorActivity.this) && isEditorEnabled(FrameEditorActivity.this)) {

                // The pinch centre is the scale pivot in sticker mode.
                if (ev.getPointerCount() == 2) {

                    this.pinchCenterX = (ev.getX(0) + ev.getX(1)) / 2.0f;
                    this.pinchCenterY = (ev.getY(0) + ev.getY(1)) / 2.0f;

                }

                return true;
            }

            // Rotation tracking runs outside sticker mode.
            rotationDetector.track(ev);

            final int action = ev.getAction();

            // Without a frame, the event is not handled here and no panning happens.
            if (FrameEditorActivity.this.currentFrameIndex == -1) {

                return false;
            }

            switch (action & MotionEvent.ACTION_MASK) {
                // A drag is allowed only when it starts inside the frame area.
                case MotionEvent.ACTION_DOWN: {

                    final float x = ev.getX();
                    final float y = ev.getY();
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    this.activePointerId = ev.getPointerId(0);

                    // clipRect is the frame background rectangle on screen.
                    if (x >= this.clipRect.left && x <= this.clipRect.right && y >= this.clipRect.top && y <= this.clipRect.bottom) {
                        this.disableTouch = false;
                    } else {
                        disableTouch = true;
                    }

                    break;
                }

                // Lifting the last finger ends the drag and hides the guides.
                case MotionEvent.ACTION_UP: {
                    this.activePointerId = -1;
                    this.showGuides = false;
                    break;
                }

                // When a finger lifts, the rotation base resets and the guides hide.
                case MotionEvent.ACTION_POINTER_UP: {
                    previousRotation = 0;
                    showGuides = false;
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == this.activePointerId) {
                        // If the lifted finger was the active one, the other finger takes over at
                        // its own position, so the image does not jump.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        this.lastTouchX = ev.getX(newPointerIndex);
                        this.lastTouchY = ev.getY(newPointerIndex);
                        this.activePointerId = ev.getPointerId(newPointerIndex);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    this.activePointerId = -1;
                    this.showGuides = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Drags that started outside the frame are ignored.
                    if (disableTouch)
                        return false;

                    // The active pointer's position is found by its id.
                    final int pointerIndex = ev.findPointerIndex(this.activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);

                    // The image moves by the change since the last event. For example, from (100,
                    // 200) to (130, 190) it moves by (30, -10).
                    FrameEditorActivity.this.imageMatrix.postTranslate(x - this.lastTouchX, y - this.lastTouchY);
                    this.updateBounds();
                    this.lastTouchX = x;
                    this.lastTouchY = y;
                    this.invalidate();

                    break;
                }
            }

            // Stickers follow and the view redraws after each handled event.
            FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.getPipMatrix());
            this.postInvalidate();
            return true;
        }

        public void computeFitMatrix(final Matrix matrix, final float frameWidth, final float frameHeight) {

            final float fillScale;

            // Builds a matrix that makes the frame cover the bounds.
            matrix.reset();
            // The larger ratio covers the bounds. For example, 1080x1900 bounds and a 600x600
            // frame give max(1.8, 3.17) = 3.17.
            fillScale = Math.max(boundsWidth / frameWidth, boundsHeight / frameHeight);

            // Centres the scaled frame: 600 × 3.17 ≈ 1900 wide, so translateX is offsetX - 410.
            float translateX = offsetX + (boundsWidth - (frameWidth * fillScale)) / 2;
            float translateY = offsetY + (boundsHeight - (frameHeight * fillScale)) / 2;

            matrix.postScale(fillScale, fillScale);
            matrix.postTranslate(translateX, translateY);
        }

        /** Builds the vertical and horizontal center guide lines, reaching past the bitmap by a fifth. */
        public final void buildGuides() {

            // The lines extend a fifth beyond the bitmap. For example, for 1000x800 the vertical
            // line runs at x = 500 from y = -160 to y = 960.
            verticalGuide.reset();
            horizontalGuide.reset();
            verticalGuide.moveTo(this.bitmapWidth / 2f, -this.bitmapHeight / 5f);
            verticalGuide.lineTo(this.bitmapWidth / 2f, this.bitmapHeight * 6 / 5f);

            horizontalGuide.moveTo(-this.bitmapWidth / 5f, this.bitmapHeight / 2f);
            horizontalGuide.lineTo(this.bitmapWidth * 6 / 5f, this.bitmapHeight / 2f);
        }

        public void saveMatrix() {
            // Saves the current image matrix for resetMatrix.
            baselineMatrix.set(FrameEditorActivity.this.imageMatrix);
        }

        public void setBounds() {
            // The bounds are the full screen width and the screen height minus the header. For
            // example, 2340 - 420 = 1920.
            boundsWidth = screenWidth;
            boundsHeight = screenHeight - headerHeight;

            this.buildGuides();
        }

        public void setBlurBitmap(int radius) {

            // A negative radius counts as 0.
            radius = radius < 0 ? 0 : radius;

            // Only a change of radius rebuilds filteredBitmap. It starts at 0, so a first call
            // with 0 does nothing.
            if (this.blurRadius != radius) {
                i.b.a.a.b_2 opts = new i.b.a.a.b_2();
                opts.a = photoBitmap.getWidth();
                opts.b = photoBitmap.getHeight();
                opts.c = radius;
                filteredBitmap = i.b.a.a.a.a(appContext, photoBitmap, opts);
                this.blurRadius = radius;

                postInvalidate();
            }
        }

        /**
         * This replaces the source bitmap and resets the editor state. The sizes are updated
         * before applyLayoutEdit, which runs last.
         */
        public void setBlurEraserBitmap(Bitmap bitmap) {
            photoBitmap = bitmap;
            getEditorState(FrameEditorActivity.this).setBitmap(photoBitmap);
            getEditorState(FrameEditorActivity.this).reset();
            // The sizes are updated before applyLayoutEdit re-fits the view.
            bitmapHeight = photoBitmap.getHeight();
            bitmapWidth = photoBitmap.getWidth();
            this.applyLayoutEdit(0);
        }

        public void setBrushesBitmap(Bitmap bitmap) {
            // Same steps as setBlurEraserBitmap.
            photoBitmap = bitmap;
            getEditorState(FrameEditorActivity.this).setBitmap(photoBitmap);
            getEditorState(FrameEditorActivity.this).reset();
            bitmapHeight = photoBitmap.getHeight();
            bitmapWidth = photoBitmap.getWidth();
            this.applyLayoutEdit(0);
        }

        public void setDispersionBitmap(Bitmap bitmap) {
            // Same steps as setBlurEraserBitmap.
            photoBitmap = bitmap;
            getEditorState(FrameEditorActivity.this).setBitmap(photoBitmap);
            getEditorState(FrameEditorActivity.this).reset();
            bitmapHeight = photoBitmap.getHeight();
            bitmapWidth = photoBitmap.getWidth();
            this.applyLayoutEdit(0);
        }

        public void applyLayoutEdit(int mode) {
            // Updates the shared centre point before any change.
            getCenterOfImage();
            Matrix matrix = new Matrix();

            // Mode 0 undoes the net rotation on the effect fragment, re-fits, and clears the
            // overlay; blendLayer must exist.
            if (mode == 0) {
                if (getEffectFragment(FrameEditorActivity.this) != null) {
                    // netRotation holds the net rotation in degrees from modes 2 and 3, and the
                    // fragment was turned by its negative, so turning by netRotation undoes them
                    // all. After two mode 2 calls it is 180, and this turns by 180.
                    getEffectFragment(FrameEditorActivity.this).rotate(netRotation);
                }
                initMatrices();
                // Clears the overlay after the re-fit.
                getBlendLayer(FrameEditorActivity.this).clear();
            } else if (mode == 1) {
                // Mode 1 fits the frame into the bounds; frameBackgroundBitmap must be set.
                computeFitMatrix(imageMatrix, frameBackgroundBitmap.getWidth(), frameBackgroundBitmap.getHeight());
            } else if (mode == 3) {
                netRotation -= 90;
                // The pivot is the center of photoBitmap, so the image turns in place rather
                // than about its top-left corner.
                matrix.postRotate(-90.0F, photoBitmap.getWidth() / 2.0F, photoBitmap.getHeight() / 2.0F);
                transformPhoto(matrix);
                if (getEffectFragment(FrameEditorActivity.this) != null) {
                    getEffectFragment(FrameEditorActivity.this).rotate(90.0F);
                }
            } else if (mode == 2) {
                netRotation += 90;
                matrix.postRotate(90.0F, photoBitmap.getWidth() / 2.0F, photoBitmap.getHeight() / 2.0F);
                transformPhoto(matrix);
                if (getEffectFragment(FrameEditorActivity.this) != null) {
                    getEffectFragment(FrameEditorActivity.this).rotate(-90.0F);
                }
            } else if (mode == 4) {
                // Mode 4 mirrors the photo left to right about its centre and flips the effect
                // fragment to match.
                matrix.postScale(-1.0F, 1.0F, photoBitmap.getWidth() / 2.0F, photoBitmap.getHeight() / 2.0F);
                transformPhoto(matrix);
                if (getEffectFragment(FrameEditorActivity.this) != null) {
                    getEffectFragment(FrameEditorActivity.this).flip();
                }
            } else if (mode == 5) {
                // Mode 5 mirrors the photo top to bottom about its centre.
                matrix.postScale(1.0F, -1.0F, photoBitmap.getWidth() / 2.0F, photoBitmap.getHeight() / 2.0F);
                transformPhoto(matrix);
                if (getEffectFragment(FrameEditorActivity.this) != null) {
                    getEffectFragment(FrameEditorActivity.this).flip();
                }
            }

            // Stickers follow and the view redraws after every mode.
            updateStickerMatrices(getPipMatrix());
            postInvalidate();
        }

        public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {}

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is the ratio since the previous scale event.
                float scaleFactor = detector.getScaleFactor();
                // In sticker mode the image scales about the pinch centre, with no clamp.
                if (isStickerEditing(FrameEditorActivity.this) && isEditorEnabled(FrameEditorActivity.this)) {
                    outerActivity().imageMatrix.postScale(
                            scaleFactor,
                            scaleFactor,
                            BlurEraserCanvas.pivotXOf(BlurEraserCanvas.this),
                            BlurEraserCanvas.pivotYOf(BlurEraserCanvas.this)
                    );
                } else {
                    // Both branches scale about the mask centre with the same clamp.
                    if (detector.isInProgress()) {
                        float[] pivot = getCenterOfMask();
                        // Clamping to 0.1–5 limits each single step, not the total zoom.
                        float clampedScale = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        outerActivity().imageMatrix.postScale(
                                clampedScale,
                                clampedScale,
                                pivot[0],
                                pivot[1]
                        );
                    } else {
                        float[] pivot = getCenterOfMask();
                        float clampedScale = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                        outerActivity().imageMatrix.postScale(
                                clampedScale,
                                clampedScale,
                                pivot[0],
                                pivot[1]
                        );
                    }
                }

                // The bounds are updated and the view redraws.
                BlurEraserCanvas.updateBoundsOf(BlurEraserCanvas.this);
                BlurEraserCanvas.this.invalidate();
                return true;
            }
        }

        // Accessor for the outer activity
        final FrameEditorActivity outerActivity() {
            // Returns the activity that owns this canvas.
            return FrameEditorActivity.this;
        }
    }
}
