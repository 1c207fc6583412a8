package com.evrabex.photo.main.activity;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.evrabex.photo.widgets.CircleSizePaint;

import d.m.a.n;

import app.photo.core.ui.permission.PermissionHelper;
import app.photo.core.ui.adapter.FilterManager;
import app.photo.core.ui.task.BaseAsyncTask;
import app.photo.core.ui.graphics.util.BitmapUtils;
import app.photo.core.ui.graphics.blur.BlurView;
import app.photo.core.ui.graphics.adjust.AdjustFragment;
import app.photo.core.ui.graphics.frame.FrameHelper;
import app.photo.core.ui.graphics.frame.picker.StickerBitmapSource;
import app.photo.core.ui.graphics.sticker.EraserView;
import app.photo.core.ui.graphics.sticker.StickerActionListener;
import app.photo.core.ui.graphics.sticker.StickerDraftView;
import app.photo.core.ui.graphics.sticker.StickerHelper;
import app.photo.core.ui.graphics.sticker.StickerItem;
import app.photo.core.ui.graphics.sticker.StickerView;
import app.photo.core.ui.graphics.state.StateManager;
import app.photo.core.ui.fragment.BitmapHelper;
import app.photo.core.ui.fragment.EffectFragment;
import app.photo.core.ui.fragment.PipEffectPanel;
import app.photo.core.ui.fragment.PipFragment;
import app.photo.core.common.DebugLog;
import app.photo.core.common.PrefsStore;
import app.photo.core.common.ShapeEditor;
import app.photo.core.widget.mask.BlurMaskView;

import i.a.a.a.a.k_2;

import neon.light.photo.editor.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends d.m.a.c_2 implements StickerActionListener {
    public static final int[] TOOL_ICONS;
    public EffectFragment backgroundHelper;
    public Bitmap foregroundBitmap;
    public FrameHelper frameHelper;
    public Bitmap blurBitmap;
    public Animation slideOutAnimation;
    public d.m.a.c_2 hostActivity = this;
    public Context appContext = this;
    public BitmapHelper bitmapHelper;
    public AdjustFragment adjustFragment;
    /**
     * Modes 0 and 2 let showBlurFragment preview the blurred bitmap.
     */
    public int blurMode = 2;
    public Matrix transformMatrix = new Matrix(), inverseMatrix = new Matrix();
    public Matrix baseMatrix;
    public int currentFrameIndex = -1;
    public List<StickerItem> stickers;
    public int currentFrame;
    /**
     * Passed to StateManager when restoring state.
     */
    public int fragmentContainerId = R.id.pip_text_view_fragment_container;
    public String[] cutAssetNames;
    public int selectedPosition = -1;
    public PipEffectPanel blurTool;
    public BlurView blurView;
    public FrameLayout overlayContainer;
    public FrameLayout stickerContainer;
    public FilterManager activeFilter;
    public FilterManager activeEffect = null;
    public boolean isSaving = false;
    public boolean isLoading = false;
    public StateManager contentManager;
    public StickerHelper stickerManager;
    public Bitmap originalBitmap;

    public BlurMaskView blendLayer;
    public ShapeEditor analyticsTracker;
    public boolean blurAlphaActive = false, blurSizeActive = false,
            editorEnabled = true, isBlurActive = true, isReady;
    public EraserView bitmapSticker;
    public ViewFlipper toolFlipper;
    public TextView titleView;
    public Map<StickerView, Bitmap> stickerBitmapCache = new HashMap<>();
    public Bitmap eraserBitmap;

    public BlurEraserCanvas blurEraserCanvas;
    public ArrayList<View> stickerViews = new ArrayList<>();
    public LinearLayout effectContainer, hardnessModeLayout;
    public ImageButton sizeModeButton, hardnessModeButton, opacityModeButton;
    public ImageButton backButton;
    public LinearLayout eraserLayout, blurOptionsLayout;
    public ImageView previewImage;
    public LinearLayout mainToolbar;

    public Bitmap originalBitmap2;
    public Bitmap blurredBitmap;

    public Bitmap backgroundBitmap;

    public StickerBitmapSource colorSplashFilter;
    public StickerDraftView skewController;
    public View overlayView;
    public PipFragment blendFragment;
    public StickerView stickerView;

    public SeekBar eraserSizeSeekBar, eraserHardnessSeekBar,
            opacitySeekBar,
            contrastSeekBar,
            blurSeekBar2,
            blurRadiusBar, blurHardnessSeekBar, blurStrengthSeekBar;
    public BaseAsyncTask activeFilter2;
    public RelativeLayout bottomBar2, backgroundPanel;
    public int currentTool;

    public CircleSizePaint brushSizePaint;
    public int maxSize = 600;
    /**
     * columnCount, gridSize and applyAction double as ImageSaveTask action codes 4, 5 and 3;
     * changing them changes what a save does.
     */
    public int columnCount = 4;
    public int gridSize = 5;
    public int applyAction = 3;

    /**
     * Each bitmap is recycled and then set to null, so later code finds null rather than a
     * recycled bitmap. The superclass call comes last.
     */
    @Override
    public void onDestroy() {
        if (this.originalBitmap != null) {
            this.originalBitmap.recycle();
        }
        this.originalBitmap = null;
        if (this.foregroundBitmap != null) {
            this.foregroundBitmap.recycle();
        }
        this.foregroundBitmap = null;
        if (this.originalBitmap2 != null) {
            this.originalBitmap2.recycle();
        }
        this.originalBitmap2 = null;
        if (this.backgroundBitmap != null) {
            this.backgroundBitmap.recycle();
        }
        super.onDestroy();
    }

    public void onEditStickerBtnClick(View view) {
        switch (view.getId()) {
            case R.id.apply_skew:
                finishStickerDraft(true);
                break;
            case R.id.btn_blur_sticker_done:
                showEditorPanel();
                break;
            case R.id.btn_eraser_redo:
                this.bitmapSticker.redo();
                break;
            case R.id.btn_eraser_sticker_done:
                commitBitmapSticker(true);
                break;
            case R.id.btn_eraser_undo:
                this.bitmapSticker.undo();
                break;
            case R.id.btn_focal_zoom_sticker_done:
                this.mainToolbar.setVisibility(View.VISIBLE);
                this.backgroundPanel.setVisibility(View.GONE);
                break;
            case R.id.btn_frame_hair_color:
                showBlurSizePanel();
                break;
            case R.id.btn_frame_hair_color_back:
                hideListPanel();
                break;
            case R.id.btn_motion_blur_sticker_done:
                this.mainToolbar.setVisibility(View.VISIBLE);
                this.bottomBar2.setVisibility(View.GONE);
                break;
            case R.id.btn_sticker_blur:
                showBlurStrengthPanel();
                break;
            case R.id.btn_sticker_eraser:
                startEraser();
                break;
            case R.id.btn_sticker_focal_zoom:
                this.mainToolbar.setVisibility(View.GONE);
                this.backgroundPanel.setVisibility(View.VISIBLE);
                // The sticker's focal zoom values go straight into the two seek bars, so those
                // bars share the sticker's value range.
                this.blurHardnessSeekBar.setProgress(this.stickerView.getFocalZoomHorizontal());
                this.blurStrengthSeekBar.setProgress(this.stickerView.getFocalZoomVertical());
                break;
            case R.id.btn_sticker_motion_blur:
                this.mainToolbar.setVisibility(View.GONE);
                this.bottomBar2.setVisibility(View.VISIBLE);
                // The float is truncated toward zero; for example, a distance of 37.8 sets
                // progress 37.
                int progress = (int) (this.stickerView.getMotionBlurDistance() * 1.0f);
                this.blurRadiusBar.setProgress(progress);
                this.blurRadiusBar.setMax(100);

                int progress2 = (int) (this.stickerView.getMotionBlurAngle() * 1.0f);

                this.contrastSeekBar.setProgress(progress2);
                this.contrastSeekBar.setMax(100);
                break;

            case R.id.btn_sticker_skew:
                startStickerDraft();
                break;
            case R.id.btn_sticker_transparent:
                showBlurAlphaPanel();
                break;
            case R.id.btn_transparent_sticker_done:
                hideBlurPanel();
                break;
            case R.id.resetSkew:
                this.skewController.reset();
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass handles the result first, then PermissionHelper acts on the grant results
        // for this request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handleResult(this, requestCode, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring can happen before these fields are set. Each one is created or looked up only
        // if it is still null.
        if (this.contentManager == null) {
            this.contentManager = new StateManager();
        }
        if (this.stickerManager == null) {
            this.stickerManager = new StickerHelper();
        }

        if (this.stickerContainer == null) {
            this.stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            // Raised so the sticker layer draws above its siblings.
            this.stickerContainer.bringToFront();
        }
        if (this.overlayContainer == null) {
            this.overlayContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
            this.overlayContainer.bringToFront();
        }
        StateManager stateManager = this.contentManager;
        if (stateManager != null) {
            // Restoring needs stickerContainer, which is why it is resolved above first.
            stateManager.restoreState(hostActivity, savedInstanceState, this.stickerContainer, this.fragmentContainerId, null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Sticker state is written into the bundle before the superclass saves its own state.
        StateManager stateManager = this.contentManager;
        if (stateManager != null) {
            stateManager.saveState(outState, this.stickerContainer, null);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A running task is cancelled with interruption allowed whenever the activity stops.
        if (this.activeFilter2 != null) {
            this.activeFilter2.cancel(true);
        }
    }


    /**
     * Mode codes passed to the eraser tool: 2 for size, 3 for hardness, 4 for opacity. Each
     * listener leaves exactly one of the three buttons selected, whether or not a tool exists.
     */
    public final void setupModeButtons() {
        this.backButton.setOnClickListener(view -> onBackPressed());
        this.effectContainer.setOnClickListener(view -> {
            if (bitmapSticker != null) {
                bitmapSticker.setMode(2);
            }
            sizeModeButton.setSelected(true);
            hardnessModeButton.setSelected(false);
            opacityModeButton.setSelected(false);
        });
        this.hardnessModeLayout.setOnClickListener(view -> {
            if (bitmapSticker != null) {
                bitmapSticker.setMode(3);
            }
            sizeModeButton.setSelected(false);
            opacityModeButton.setSelected(false);
            hardnessModeButton.setSelected(true);
        });
        // This layout selects the opacity button and mode 4.
        this.eraserLayout.setOnClickListener(view -> {
            sizeModeButton.setSelected(false);
            opacityModeButton.setSelected(true);
            hardnessModeButton.setSelected(false);
            if (bitmapSticker != null) {
                bitmapSticker.setMode(4);
            }
        });
    }

    public final void selectFrame(StickerItem effect, int frameId) {
        // While isBlurActive is true, the list is the top level. Entry 0 opens the image picker,
        // and entry n loads the cut-out set cutAssetNames[n - 1]; for example, frameId 3 uses
        // cutAssetNames[2]. Picking a set clears the flag, so the next selection takes the asset
        // branch below.
        if (FrameEditorActivity.this.isBlurActive) {
            // the first entry lets the user pick an own image
            if (frameId == 0) {
                this.colorSplashFilter = new StickerBitmapSource(this);
                this.colorSplashFilter.load(new StickerBitmapSource.Callback() {

                    @Override
                    public void onLoad() {
                        FrameEditorActivity.getFilterFragment(FrameEditorActivity.this).setCurrentPosition(0);
                        FrameEditorActivity.this.originalBitmap2 = BitmapUtils.decodeScaled(BitmapFactory.decodeFile(FrameEditorActivity.getStickerRenderer(FrameEditorActivity.this).imagePath), FrameEditorActivity.getMenuState(FrameEditorActivity.this));
                        // blurredBitmap and originalBitmap2 now refer to the same Bitmap object.
                        // Recycling either one affects both.
                        FrameEditorActivity.this.blurredBitmap = FrameEditorActivity.this.originalBitmap2;
                        FrameEditorActivity.updateBitmaps(FrameEditorActivity.this, -1, null, null);
                        FrameEditorActivity.setPanelVisible(FrameEditorActivity.this, true);
                    }

                    @Override
                    public void onStart() {
                        FrameEditorActivity.getFilterManager(FrameEditorActivity.this).show();
                    }

                    @Override
                    public void onFinish() {
                        FrameEditorActivity.getFilterManager(FrameEditorActivity.this).hide();
                    }
                });
                FrameEditorActivity.this.pickImage(1);
            } else {
                FrameEditorActivity.this.isBlurActive = false;
                setupPatternList(FrameEditorActivity.this.loadCutoutStickers(FrameEditorActivity.this.cutAssetNames[frameId - 1]), false);
            }
        } else {
            // Same aliasing as above: one decoded asset bitmap backs both fields.
            this.blurredBitmap = originalBitmap2 = loadAssetBitmap(effect.getAssetPath());
            activeFilter.setCurrentPosition(frameId);
            applyFrameBitmaps(frameId, null, null);
            setTransparentLabel(true);
        }
    }

    /**
     * Views are added in list order, so later entries draw on top. A view that already has a
     * parent makes addView throw IllegalStateException.
     */
    public final void attachStickerViews() {
        for (int index = 0; index < this.stickerViews.size(); index++) {
            this.stickerContainer.addView(this.stickerViews.get(index));
        }
    }

    public final void setupSeekBarListeners() {
        this.eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Without an eraser tool, nothing is updated or persisted for this change.
                if (FrameEditorActivity.getEraserTool(FrameEditorActivity.this) != null) {
                    // The upper bound uses integer division before the float cast. For example, a
                    // sticker bitmap 503 px wide gives a bound of 100. The label and the preview
                    // circle get the raw progress, not the mapped size.
                    FrameEditorActivity.getEraserTool(FrameEditorActivity.this).setSizeEraser((int) FrameEditorActivity.this.interpolate(progress, 0.0f, (float) (FrameEditorActivity.getActiveSticker(FrameEditorActivity.this).bitmap.getWidth() / 5)));
                    FrameEditorActivity.getOpacityLabel(FrameEditorActivity.this).setText(progress + "");
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setSize(progress);
                    // The raw progress is stored under "sizeEraserSticker" so the slider position
                    // can be read back later.
                    PrefsStore.saveInt(FrameEditorActivity.this, "sizeEraserSticker", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The preview circle starts from the tool's current hardness and size, not from
                // the slider, until the first progress change.
                if (FrameEditorActivity.getEraserTool(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setHardness(FrameEditorActivity.getEraserTool(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setSize(FrameEditorActivity.getEraserTool(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The circle is hidden even when no eraser tool exists, so it cannot stay on
                // screen after a drag.
                FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });
        this.eraserHardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (FrameEditorActivity.getEraserTool(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getEraserTool(FrameEditorActivity.this).setHardnessEraser(progress);
                    FrameEditorActivity.getTitleView(FrameEditorActivity.this).setText(progress + "");
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setHardness(progress);
                    // The raw hardness progress is stored under "hardnessEraser".
                    PrefsStore.saveInt(FrameEditorActivity.this, "hardnessEraser", progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (FrameEditorActivity.getEraserTool(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(true);
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setHardness(FrameEditorActivity.getEraserTool(FrameEditorActivity.this).getHardness());
                    FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setSize(FrameEditorActivity.getEraserTool(FrameEditorActivity.this).getSizeEraser());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FrameEditorActivity.getCircleSizePaint(FrameEditorActivity.this).setShow(false);
            }
        });
        this.opacitySeekBar.setOnSeekBarChangeListener(seekListener);
        this.blurSeekBar2.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * Connects on construction, scans the file once connected, and disconnects when the scan
     * completes.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String filePath;
        public MediaScannerConnection scanner;
        public String mimeType;

        public MediaScanClient(Context context, File file, String mimeType) {
            this.filePath = file.getAbsolutePath();
            this.scanner = new MediaScannerConnection(context, this);
            this.scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            this.scanner.scanFile(this.filePath, this.mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            this.scanner.disconnect();
        }
    }

    public void showBlurFragment(String mode, Bitmap previewBitmap, Bitmap sourceBitmap) {
        ((FrameLayout) findViewById(R.id.blur_fragment_container)).bringToFront();
        // The fragment is looked up by the tag "blur_fragment" so that a second call reuses it
        // rather than adding another copy. On that reuse path only the callback and the preview
        // are refreshed; mode and sourceBitmap are not applied.
        this.blendFragment = (PipFragment) getSupportFragmentManager().d("blur_fragment");
        if (this.blendFragment == null) {
            this.blendFragment = PipFragment.newInstance(mode);

            this.blendFragment.setCallback(brushListener);
            if (mode.equalsIgnoreCase("eraser_sticker")) {
                this.blendFragment.setStickerView(this.stickerView);
                this.blendFragment.setOffset(this.blurEraserCanvas.getOffsetX(), this.blurEraserCanvas.getOffsetY());
                // In "eraser_sticker" mode this callback replaces the brushListener set just
                // above. Both outcomes clear the preview and remove the fragment; only apply hands
                // the bitmap on. The mode match ignores case.
                this.blendFragment.setCallback(new PipFragment.Callback() {
                    @Override
                    public void onCancel() {
                        FrameEditorActivity.getPipFragment(FrameEditorActivity.this).setPreviewBitmap(null);

                        n beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().a();
                        beginTransaction.m(FrameEditorActivity.getPipFragment(FrameEditorActivity.this));
                        beginTransaction.f();
                    }

                    @Override
                    public void onApply(Bitmap bitmap) {
                        FrameEditorActivity.setPatternFlag(FrameEditorActivity.this, false);
                        FrameEditorActivity.getShopFragment(FrameEditorActivity.this).setBitmapSticker(bitmap);
                        FrameEditorActivity.getPipFragment(FrameEditorActivity.this).setPreviewBitmap(null);
                        n beginTransaction = FrameEditorActivity.this.getSupportFragmentManager().a();
                        beginTransaction.m(FrameEditorActivity.getPipFragment(FrameEditorActivity.this));
                        beginTransaction.f();
                    }
                });
            }

            // A null sourceBitmap leaves the fragment's original bitmap unset.
            if (sourceBitmap != null) {
                this.blendFragment.setOriginalBitmap(sourceBitmap);
            }

            this.blendFragment.setPreviewBitmap(previewBitmap);
            n beginTransaction = getSupportFragmentManager().a();
            beginTransaction.c(R.id.blur_fragment_container, this.blendFragment, "blur_fragment");
            beginTransaction.g();
            return;
        }

        this.blendFragment.setCallback(brushListener);

        // The blurred bitmap is shown only while it is still usable and blurMode is 0 or 2. Any
        // other mode, or a recycled or null blurred bitmap, shows originalBitmap2 instead.
        this.blendFragment.setPreviewBitmap((blurredBitmap != null && !blurredBitmap.isRecycled()) && (blurMode == 0 || blurMode == 2) ? blurredBitmap : originalBitmap2);
    }

    public void refreshPreview() {
        backgroundHelper.bindBitmap(originalBitmap2, frameHelper);
        toggleEffectFragment(true);
    }

    public class BlurEraserCanvas extends View {
        public float angle, lastAngle, lastTouchX, fitScale, offsetX, offsetY,
                initialTranslateX, initialTranslateY, baseScale, availableHeight, maskHeight;
        public int maxBitmapSize = 1280;
        public RectF bitmapRect = new RectF();
        public RectF baseRect = new RectF();
        public int activePointerId = -1;
        public RectF destRect = new RectF();
        /**
         * Flag 3 is ANTI_ALIAS_FLAG (1) combined with FILTER_BITMAP_FLAG (2).
         */
        public Paint bitmapPaint = new Paint(3);
        public Paint layerPaint = new Paint(3);
        public float[] centerValues = new float[2];
        public RectF clipRect = new RectF();
        public boolean enabled = true;
        public Paint drawPaint = new Paint(3);
        public float[] mapPoints = new float[2];
        public PointF centerPoint = new PointF();
        public Path clipPath = new Path();
        public Path blurPath = new Path();
        public boolean isDrawing = false;
        public RectF previewRect = new RectF();
        public float dragDistance = 0.0f, bottomMargin = 4.0f;
        public Matrix drawMatrix = new Matrix();
    }



    /**
     * Runs applyTool off the UI thread for the type given in params[0]; null params mean type 0.
     * The target is held weakly, so the task does not keep it alive. If it has been collected,
     * nothing is applied or published.
     */
    public class FilterApplyTask extends BaseAsyncTask<Object, Object, Object> {

        public final WeakReference<k_2> filterRef;
        public int type;

        public FilterApplyTask(k_2 stickerView) {
            this.filterRef = new WeakReference<>(stickerView);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // A task cancelled before it starts runs its cancel handling here.
            if (isCancelled()) {
                onCancelled();
            }
        }

        @Override
        public void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);

            FrameEditorActivity.this.blurredBitmap = FrameEditorActivity.getEffectFragment(FrameEditorActivity.this).getResultBitmap();

        }

        @Override
        public Object doInBackground(Object... params) {
            if (params != null) {
                this.type = (Integer) params[0];

            } else {
                this.type = 0;
            }
            if (isCancelled()) {
                DebugLog.log("isCancelled");
                return null;
            }

            final k_2 stickerView = this.filterRef.get();
            if (stickerView != null) {
                applyTool(FrameEditorActivity.this, stickerView, this.type, false);
                // Moves to the UI thread, where blurredBitmap is taken from the effect fragment's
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
            // Redraws the canvas once the background work ends, whether or not anything was
            // applied.
            FrameEditorActivity.this.blurEraserCanvas.invalidate();
        }
    }

    /**
     * Renders the eraser canvas off the UI thread. The UI steps then run in order: clear the
     * sticker views, drop the current sticker, finish the pattern edit if any patterns remain, and
     * install the rendered bitmap.
     */
    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            return FrameEditorActivity.this.blurEraserCanvas.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            FrameEditorActivity.setShopFragment(FrameEditorActivity.this, null);
            if (!FrameEditorActivity.getPatternList(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.finishPatternEdit(FrameEditorActivity.this);
            }
            FrameEditorActivity.this.blurEraserCanvas.setBlurEraserBitmap(bitmap);
        }
    }

    /**
     * actionType comes from params[0] and is compared against the activity's codes. columnCount
     * (4) shows a toast, scans the file and finishes. gridSize (5) shares to Instagram.
     * applyAction (3) opens the save-and-share screen. Any other value only scans the file.
     */
    public class ImageSaveTask extends BaseAsyncTask<Object, Object, Object> {
        public ProgressDialog progressDialog;
        public int actionType = 0;
        public String savedPath = null;

        public ImageSaveTask() {
        }

        @Override
        public void onPreExecute() {
            // Any earlier dialog reference is dropped before a new one is shown.
            if (this.progressDialog != null) {
                this.progressDialog = null;
            }

            this.progressDialog = new ProgressDialog(FrameEditorActivity.this.appContext);
            this.progressDialog.setMessage("Saving image ...");
            this.progressDialog.show();
        }

        @Override
        public Object doInBackground(Object... params) {
            if (null != params) {
                this.actionType = (Integer) params[0];
            }
            // Runs off the UI thread; savedPath is used by every branch in onPostExecute.
            this.savedPath = BlurEraserCanvas.getSavedImagePath(FrameEditorActivity.this.blurEraserCanvas);

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Dismissing can throw if the window is already gone. That case is ignored so the
            // result is still handled.
            try {
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.cancel();
                }
            } catch (Exception e) {
            }

            if (this.actionType == FrameEditorActivity.this.columnCount) {
                super.onPostExecute(result);
                Toast toast = Toast.makeText(FrameEditorActivity.this.appContext, String.format(FrameEditorActivity.this.getString(R.string.save_image_message), new Object[]{FrameEditorActivity.this.getString(R.string.directory)}), 1);
                // Gravity 17 is CENTER (0x11); a duration of 1 is LENGTH_LONG.
                toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                FrameEditorActivity.this.new MediaScanClient(FrameEditorActivity.this.getApplicationContext(), new File(this.savedPath), null);
                FrameEditorActivity.this.finish();
            } else if (this.actionType == FrameEditorActivity.this.gridSize) {
                try {
                    Intent insta = new Intent(Intent.ACTION_SEND);
                    insta.setType("image/*");
                    // From API 24 the stream is passed as a URI, and the receiving app needs this
                    // read grant to open it.
                    if (Build.VERSION.SDK_INT >= 24) {
                        insta.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    insta.putExtra(Intent.EXTRA_STREAM, BitmapUtils.getFileUri(FrameEditorActivity.this, new File(this.savedPath), false));
                    insta.putExtra(Intent.EXTRA_TEXT, FrameEditorActivity.this.getString(R.string.hashtag_twitter) + " ");
                    // Limits the share to one package. If it is not installed, startActivity
                    // throws and the catch below falls back.
                    insta.setPackage("com.instagram.android");


                    FrameEditorActivity.this.startActivity(insta);


                } catch (Exception e) {
                    // Fallback: tell the user Instagram is missing and open the generic share
                    // screen instead.
                    Toast toast = Toast.makeText(FrameEditorActivity.this.appContext, FrameEditorActivity.this.getString(R.string.no_instagram_app_install), 1);
                    toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    FrameEditorActivity.this.openSaveAndShare(this.savedPath);
                }
            } else if (this.actionType == FrameEditorActivity.this.applyAction) {
                FrameEditorActivity.this.openSaveAndShare(this.savedPath);
            }

            FrameEditorActivity.this.new MediaScanClient(FrameEditorActivity.this.getApplicationContext(), new File(this.savedPath), null);
        }

    }

}
