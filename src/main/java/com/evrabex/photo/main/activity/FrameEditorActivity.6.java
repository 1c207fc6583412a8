package com.evrabex.photo.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import com.google.android.gms.ads.AdSize;

import editor.common.core.config.LayoutConfig;
import editor.common.core.data.SharedData;
import editor.common.core.feature.adapter.ItemListAdapter;
import editor.common.core.feature.ads.SponsoredAdHelper;
import editor.common.core.feature.cartoon.CartoonAdapter;
import editor.common.core.feature.cartoon.CartoonFilters;
import editor.common.core.feature.edit.frame.FooterPrefs;
import editor.common.core.feature.edit.frame.FrameHelper;
import editor.common.core.feature.edit.frame.source.StickerBitmapSource;
import editor.common.core.feature.edit.sticker.StickerActionListener;
import editor.common.core.feature.edit.sticker.StickerHelper;
import editor.common.core.feature.edit.sticker.StickerItem;
import editor.common.core.feature.edit.sticker.StickerView;
import editor.common.core.feature.edit.transform.StickerContentManager;
import editor.common.core.feature.edit.transform.StickerTransformer;
import editor.common.core.feature.edit.util.AdPreferences;
import editor.common.core.feature.edit.util.BitmapUtils;
import editor.common.core.feature.filter.FilterFragment;
import editor.common.core.feature.panel.EffectFragment;
import editor.common.core.feature.panel.OverlayFragment;
import editor.common.core.feature.task.BaseAsyncTask;
import editor.common.core.feature.watermark.WatermarkAdapter;
import editor.common.core.feature.watermark.WatermarkData;
import editor.common.core.shape.ShapeEditor;
import editor.common.core.ui.font.FontProvider;
import editor.common.core.ui.view.BlendLayerView;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import neon.light.photo.editor.R;

/**
 * TargetApi only silences lint for calls up to HONEYCOMB_MR2. It adds no runtime version check, so
 * older APIs still need explicit SDK_INT checks like the one below.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends d.m.a.c_2 implements StickerActionListener {
    public Animation backOutAnimation;
    public StickerHelper stickerManager;
    public FrameHelper frameHelper;
    public FrameLayout stickerContainer;
    public LinearLayout frameTransparentLayout;
    public FrameLayout overlayContainer;
    public TextView frameTransparentText;
    public ItemListAdapter patternAdapter;
    public StickerContentManager contentManager;
    public float headerHeight;
    public FrameLayout contentContainer;
    public ViewFlipper toolFlipper;
    public HorizontalScrollView toolScroll;
    public EffectFragment effectFragment;
    public OverlayFragment editorState;
    public LinearLayout hairColorLayout;
    public List<StickerItem> stickers;
    public SeekBar opacitySeekBar;
    public BlendLayerView blendLayer;
    public boolean isSaving;
    public StickerView currentSticker;
    public BaseAsyncTask brushTool;
    public RelativeLayout bottomBar2;
    public LinearLayout blurOptionsLayout;
    public SeekBar blurSeekBar;
    public RelativeLayout backgroundPanel;
    public int selectedIndex;
    public SeekBar blurRadiusBar;
    public SeekBar contrastSeekBar;
    public SeekBar blurSeekBar2;
    public SeekBar blurHardnessSeekBar;
    public SeekBar blurStrengthSeekBar;
    public StickerBitmapSource colorSplashFilter;
    public i.a.a.a.a.a effectPipeline;
    public int currentTool;
    public String[] cutAssetNames;
    public int currentFrame;
    public ImageView previewImage;
    public Bitmap originalBitmap;
    public StickerView selectedSticker;
    public Bitmap originalBitmap2;
    public View addTextWatermarkView;
    public View overlayView;
    public Bitmap blurredBitmap;
    public int imageOrientation;
    public ShapeEditor analyticsTracker;
    public RelativeLayout pipLayout;
    public Matrix transformMatrix;
    public Matrix endMatrix;
    public FilterFragment filterFragment;
    public TextView blurValueText;
    public BlurEraserCanvas blurEraserCanvas;
    public float adBannerHeight;
    public Animation backInAnimation;
    public Animation slideInAnimation;
    public Animation slideOutAnimation;
    /**
     * Starting value only; onCreate replaces it with MAX_SIZE from the intent.
     */
    public int maxSize = 600;
    public int columnCount = 4;
    public int rowCount = 3;
    /**
     * Both fields point to this activity.
     */
    public d.m.a.c_2 hostActivity = this;
    public Context appContext = this;
    public int blurMode = 2;
    public Matrix frameMatrix = new Matrix();
    public Matrix photoMatrix = new Matrix();
    public int screenHeight = 0;
    public int screenWidth = 0;
    public int fragmentContainerId = R.id.pip_text_view_fragment_container;
    /**
     * -1 means no position is selected.
     */
    public int selectedPosition = -1;
    public ItemListAdapter activeEffect = null;
    public boolean isEditorReady = true;
    /**
     * Full opacity on the 0 to 255 alpha scale.
     */
    public int opacity = 255;
    public boolean eraserActive = false;
    public boolean isProcessing = false;
    public boolean editorEnabled = true;
    public boolean isBlurActive = true;

    /**
     * Every child added to the sticker container is cast to DecorateView, so adding any other view
     * type there throws ClassCastException. On touch-up, each sticker's transformer gets the
     * current PiP matrix.
     */
    public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.DecorateViewTouchUpListener() {
                @Override
                public void onTouchUp(StickerTransformer stickerTransformer) {
                    stickerTransformer.applyMatrix(FrameEditorActivity.this.getPipMatrix());
                }
            });
        }

        @Override
        public void onChildViewRemoved(View view, View view1) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and setContentView. 1 is the no-title feature and 1024 is the fullscreen
        // window flag.
        requestWindowFeature(1);
        getWindow().addFlags(1024);
        super.onCreate(bundle);
        setContentView(R.layout.activity_frame);
        // Header height is 140 dp converted to pixels; a density of 3.0 gives 420 px.
        headerHeight = getResources().getDisplayMetrics().density * 140.0F;
        ((TextView) findViewById(R.id.textEraserSticker)).setTypeface(FontProvider.getInstance().typeface);
        bottomBar2 = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        blurOptionsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        backgroundPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        blurRadiusBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        blurRadiusBar.setOnSeekBarChangeListener(seekListener);
        contrastSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        contrastSeekBar.setOnSeekBarChangeListener(seekListener);
        blurHardnessSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        blurHardnessSeekBar.setOnSeekBarChangeListener(seekListener);
        blurStrengthSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        blurStrengthSeekBar.setOnSeekBarChangeListener(seekListener);
        blurSeekBar2 = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        blurSeekBar2.setOnSeekBarChangeListener(seekListener);
        hairColorLayout = (LinearLayout) findViewById(R.id.ll_sticker_hair_color);
        findViewById(R.id.button_pip).setVisibility(View.GONE);
        previewImage = (ImageView) findViewById(R.id.back_frame);
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the back frame turns blur back on and rebuilds the item list.
                isBlurActive = true;
                updateItemList(FrameEditorActivity.this, getItemList(FrameEditorActivity.this), true);
            }
        });
        analyticsTracker = new ShapeEditor(this);
        Bundle extras = getIntent().getExtras();
        String imagePath = extras.getString("selectedImagePath");
        imageOrientation = extras.getInt("orientationImage");
        // Bundle.getInt returns 0 for a missing key, which replaces the initial 600.
        maxSize = extras.getInt("MAX_SIZE");
        // A decode or rotate failure is only logged. It leaves originalBitmap2 null, which is
        // handled by the null check below.
        try {
            originalBitmap2 = BitmapUtils.rotateBitmap(BitmapUtils.decodeScaledBitmap(imagePath, maxSize), imageOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-zero fromFrame replaces the photo decoded above. -3 loads the first cutout asset;
        // any other value decodes the "background" path and rotates it by the same
        // orientationImage value.
        currentTool = extras.getInt("fromFrame", 0);
        if (currentTool != 0) {
            findViewById(R.id.button_pip).setVisibility(View.VISIBLE);
            Bitmap bitmap;
            if (currentTool == -3) {
                bitmap = loadAssetBitmap(findFirstCutoutPath());
            } else {
                int imgOrientation = extras.getInt("orientationImage", 0);
                String backgroundPath = extras.getString("background");
                originalBitmap2 = BitmapFactory.decodeFile(backgroundPath);
                bitmap = BitmapUtils.rotateBitmap(originalBitmap2, imgOrientation);
            }
            originalBitmap2 = bitmap;
        }

        editorEnabled = true;
        findViewById(R.id.divider2).setVisibility(View.GONE);
        // Without a bitmap the activity shows an error and finishes. All of the view setup below
        // is skipped, so those fields stay null.
        if (originalBitmap2 == null) {
            Toast toast = Toast.makeText(appContext, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            // The toast is centred, using half of its default offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
        } else {
            onBlurBitmapChanged(originalBitmap2);
            WindowManager windowManager;
            // Display.getSize needs API 13. Older devices use the deprecated getWidth and
            // getHeight.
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

            pipLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);
            adBannerHeight = AdSize.j.b(this);
            blurEraserCanvas = new BlurEraserCanvas(this);
            // The eraser canvas wraps its content and is centred in the PiP layout (rule 13 is
            // CENTER_IN_PARENT, and -1 means true).
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
            lp.addRule(13, -1);
            pipLayout.addView(blurEraserCanvas, lp);
            toolFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);
            backInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left_for_start);
            slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left_for_exit);
            slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right_for_start);
            backOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right_for_exit);
            ensureEraserEffect();
            if (AdPreferences.isAdFree(appContext)) {
                FrameLayout ads1 = (FrameLayout) findViewById(R.id.fml_frame_sponsored);
                ads1.setVisibility(View.GONE);
            } else {
                // The banner loads only when the user is not ad-free; otherwise its container is
                // hidden.
                SponsoredAdHelper.loadBanner(this, (FrameLayout) findViewById(R.id.fml_frame_sponsored), 1);
            }

            bindEditorViews();
            setupPatternList(listCutoutStickers(), true);
            stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
            stickerContainer.setOnHierarchyChangeListener(new StickerHierarchyListener());
            overlayContainer = (FrameLayout) findViewById(R.id.watermark_view_container);
            overlayContainer.bringToFront();
            // The overlay tool and its list are set up only when the shared overlay list is
            // non-empty. The same flag later chooses which footer child to measure for the scroll
            // hint.
            boolean hasOverlays = (SharedData.overlayList != null && SharedData.overlayList.size() > 0);
            LinearLayoutManager overlayLayoutManager = null;
            if (hasOverlays) {
                findViewById(R.id.button_frame_overlay).setVisibility(View.VISIBLE);
                activeEffect = new ItemListAdapter(SharedData.overlayList, this, R.layout.item_overlay_pattern);
                activeEffect.setSelectionEnabled(false);
                activeEffect.setScaleSelected(true);
                activeEffect.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(StickerItem item, int position) {
                        // Tapping the overlay that is already selected does nothing, so the same
                        // overlay is not applied twice.
                        if (getActiveEffect(FrameEditorActivity.this).getSelectedPosition() != position) {
                            getEraserHelper(FrameEditorActivity.this).setOverlay(true, item.source);
                            getEraserHelper(FrameEditorActivity.this).refresh();
                            getActiveEffect(FrameEditorActivity.this).setSelectedPosition(position);
                        }
                    }
                });
                // Orientation 0 is horizontal, and the list is not reversed.
                LinearLayoutManager overlayManager = new LinearLayoutManager(this, 0, false);
                overlayLayoutManager = overlayManager;
                RecyclerView ruler_pattern_list1 = (RecyclerView) findViewById(R.id.rcv_frame_overlay_list);
                ruler_pattern_list1.setLayoutManager(overlayManager);
                ruler_pattern_list1.setAdapter(activeEffect);
                SeekBar skb_frame_overlay_transparent = (SeekBar) findViewById(R.id.skb_frame_overlay_transparent);
                BitmapUtils.styleSeekBar(this, skb_frame_overlay_transparent);
                skb_frame_overlay_transparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Overlay alpha is applied only when the drag ends, not on every progress
                        // step.
                        int value = seekBar.getProgress();
                        getEraserHelper(FrameEditorActivity.this).setOverlayAlpha(value);
                    }
                });
            }

            addTextWatermarkView = findViewById(R.id.addTextWaterMarkView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, 0, false);
            ImageView imvNone = (ImageView) findViewById(R.id.imvNone);
            overlayView = findViewById(R.id.watermarkView);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_Watermark);
            recyclerView.setLayoutManager(linearLayoutManager);
            // The loaded watermark list is also stored in stickers; both refer to the same list.
            List watermarkList = stickers = WatermarkData.load(hostActivity);
            final WatermarkAdapter waterMarkAdapter = new WatermarkAdapter(watermarkList, this, R.layout.item_watermark);
            waterMarkAdapter.setSelectionEnabled(true);
            waterMarkAdapter.setShowTitle(false);
            waterMarkAdapter.setShowBadge(false);
            // The first watermark starts out selected.
            waterMarkAdapter.setSelectedPosition(0);
            waterMarkAdapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(StickerItem stickerItem, int position) {
                    waterMarkAdapter.setSelectedPosition(position);
                    getBlendLayer(FrameEditorActivity.this).setRemoved(false);
                }
            });
            recyclerView.setAdapter(waterMarkAdapter);
            recyclerView.setItemAnimator(new d.s.c.c_2());
            reloadPatternBitmap();
            // Position -1 clears the watermark selection, and the blend layer is removed.
            imvNone.setOnClickListener(v -> {
                waterMarkAdapter.setSelectedPosition(-1);
                blendLayer.remove();
            });

            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this, 0, false);
            blurSeekBar = (SeekBar) findViewById(R.id.cartoon_filter_transparent);
            final LinearLayout ruler_view = (LinearLayout) findViewById(R.id.cartoon_seek_bar_view);
            RecyclerView recyclerView2 = (RecyclerView) findViewById(R.id.recyclerView_cartoon);
            recyclerView2.setLayoutManager(linearLayoutManager2);
            recyclerView2.setHasFixedSize(true);
            final List cartoonlist = new ArrayList<>();
            final ArrayList cartoonfilter = CartoonFilters.createFilters();
            final CartoonAdapter cartoonAdapter = new CartoonAdapter(cartoonlist, this, R.layout.item_cartoon);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    cartoonlist.addAll(CartoonFilters.loadItems(hostActivity));
                    cartoonAdapter.setItems(cartoonlist);
                    cartoonAdapter.g();
                }
            })).start();

            cartoonAdapter.setSelectionEnabled(false);
            cartoonAdapter.setShowTitle(false);
            cartoonAdapter.setShowBadge(false);
            cartoonAdapter.setSelectedPosition(0);
            cartoonAdapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
                // Limits the seek bar to the range that the chosen cartoon filter accepts.
                public void updateSeekBarMax(SeekBar mSeekBar, int i) {
                    switch (i) {
                        case 1:
                            mSeekBar.setMax(80);
                            return;
                        case 2:
                        case 3:
                        case 11:
                            mSeekBar.setMax(90);
                            return;
                        case 4:
                        case 15:
                            mSeekBar.setMax(300);
                            return;
                        case 5:
                        case 6:
                            mSeekBar.setMax(200);
                            return;
                        case 7:
                            mSeekBar.setMax(28);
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
                            mSeekBar.setMax(100);
                            return;
                        case 13:
                            mSeekBar.setMax(50);
                            return;
                        default:
                            return;
                    }
                }

                @Override
                public void onItemClick(StickerItem item, int pos) {
                    // Position 0 hides the slider, cancels any running filter task and shows the
                    // unfiltered originalBitmap2 again. Nothing is restored when no task has been
                    // started yet.
                    if (pos == 0) {
                        ruler_view.setVisibility(View.GONE);
                        cartoonAdapter.setSelectedPosition(pos);
                        if (getBrushTool(FrameEditorActivity.this) != null && originalBitmap2 != null) {
                            getBrushTool(FrameEditorActivity.this).cancelTask(true);
                            blurredBitmap = originalBitmap2;
                            blurEraserCanvas.invalidate();
                        }
                    } else {
                        updateSeekBarMax(blurSeekBar, pos);
                        if (originalBitmap2 != null) {
                            // The slider only animates in when it is hidden; VISIBLE is set only
                            // when the animation ends.
                            if (ruler_view.getVisibility() == View.GONE) {
                                ruler_view.animate().translationY(0).alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        ruler_view.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                            cartoonAdapter.setSelectedPosition(pos);
                        }

                        // The bar starts at a third of its range: max 90 gives 30, max 300 gives
                        // 100, and max 28 gives 9.
                        int value = blurSeekBar.getMax() / 3;
                        blurSeekBar.setProgress(value);
                        // When the stored index already equals the new start value, the bar may
                        // already sit at that value, and setProgress with an unchanged value fires
                        // no change callback. Stepping to value + 1 forces a callback, so a fresh
                        // filter task is still started.
                        if (getSelectedIndex(FrameEditorActivity.this) == value) {
                            blurSeekBar.setProgress(value + 1);
                        }
                        setSelectedIndex(FrameEditorActivity.this, value);
                    }
                }
            });
            recyclerView2.setAdapter(cartoonAdapter);
            recyclerView2.setItemAnimator(new d.s.c.c_2());
            blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Filter level is progress / 10, rounded down; progress 95 gives level 9. With
                    // max 28 the level only reaches 0 to 2.
                    int level = seekBar.getProgress() / 10;
                    // Only programmatic progress changes start a task here. User drags are handled
                    // once, in onStopTrackingTouch, so a drag does not start a task on every step.
                    if (fromUser) return;

                    BaseAsyncTask task;
                    // Only one filter task is kept: a running task is cancelled before its
                    // replacement is stored.
                    if (getBrushTool(FrameEditorActivity.this) == null) {
                        // The adapter's selected position indexes the createFilters list directly,
                        // so both lists must keep the same order.
                        task = new CartoonFilterTask((i.a.a.a.a.k_2) cartoonfilter.get(cartoonAdapter.getSelectedPosition()), null);
                        task.applyLevel(level);
                        setBrushTool(FrameEditorActivity.this, task);
                    } else {
                        try {
                            getBrushTool(FrameEditorActivity.this).cancelTask(true);
                            task = new CartoonFilterTask((i.a.a.a.a.k_2) cartoonfilter.get(cartoonAdapter.getSelectedPosition()), null);
                            task.applyLevel(level);
                            setBrushTool(FrameEditorActivity.this, task);
                        } catch (Exception e) {
                            getBrushTool(FrameEditorActivity.this).cancelTask(true);
                            getBrushTool(FrameEditorActivity.this).clearResult();
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int progress = seekBar.getProgress() / 10;
                    BaseAsyncTask task;
                    if (getBrushTool(FrameEditorActivity.this) == null) {
                        task = new CartoonFilterTask((i.a.a.a.a.k_2) cartoonfilter.get(cartoonAdapter.getSelectedPosition()), null);
                        task.applyLevel(progress);
                        setBrushTool(FrameEditorActivity.this, task);
                    } else {
                        getBrushTool(FrameEditorActivity.this).cancelTask(true);
                        task = new CartoonFilterTask((i.a.a.a.a.k_2) cartoonfilter.get(cartoonAdapter.getSelectedPosition()), null);
                        task.applyLevel(progress);
                        setBrushTool(FrameEditorActivity.this, task);
                    }
                }
            });
            FrameLayout fml_sticker_shop_container = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
            ViewGroup.LayoutParams layoutParams = fml_sticker_shop_container.getLayoutParams();
            // The shop container takes its height from LayoutConfig and fills the parent's width
            // (-1 is MATCH_PARENT).
            layoutParams.height = LayoutConfig.getStickerShopHeight();
            layoutParams.width = -1;
            fml_sticker_shop_container.setLayoutParams(layoutParams);
            // bringToFront moves a view to the top of its parent. Each later call lands above the
            // earlier ones, so the fragment container ends up on top.
            toolFlipper.bringToFront();
            findViewById(R.id.rlt_pip_decoration_line).bringToFront();
            toolScroll = (HorizontalScrollView) findViewById(R.id.pip_footer);
            // The listener removes itself on its first call, so it runs once, after the footer has
            // a measured height. The older removal method is used below API 16.
            toolScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getScrollView(FrameEditorActivity.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getScrollView(FrameEditorActivity.this).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    setShadowProgress(FrameEditorActivity.this, getScrollView(FrameEditorActivity.this).getHeight());
                }
            });
            toolScroll.bringToFront();
            findViewById(R.id.pip_header).bringToFront();
            findViewById(R.id.rlt_collage_decoration).bringToFront();
            findViewById(fragmentContainerId).bringToFront();
            contentManager = new StickerContentManager();
            stickerManager = new StickerHelper();
            // Saved sticker and content state is restored only when the activity is recreated with
            // a saved bundle. This runs after the sticker container exists, because restoring
            // needs it.
            if (bundle != null) {
                if (contentManager != null) {
                    StickerContentManager contentManagerx = contentManager;
                    contentManagerx.restoreState(hostActivity, stickerContainer, fragmentContainerId);
                }

                if (stickerManager != null) {
                    StickerHelper stickerManagerx = stickerManager;
                    stickerManagerx.restoreState(hostActivity, stickerContainer);
                }
            }

            frameTransparentLayout = (LinearLayout) findViewById(R.id.ll_frame_transparent_photo);
            frameTransparentText = (TextView) findViewById(R.id.txt_frame_transparent_frame);
            SeekBar skb_pip_foreground = (SeekBar) findViewById(R.id.skb_pip_foreground);
            skb_pip_foreground.setOnSeekBarChangeListener(seekListener);
            BitmapUtils.styleSeekBar(this, skb_pip_foreground);

            SeekBar skb_pip_background = (SeekBar) findViewById(R.id.skb_pip_background);
            skb_pip_background.setOnSeekBarChangeListener(seekListener);
            BitmapUtils.styleSeekBar(this, skb_pip_background);

            SeekBar seekProg = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
            seekProg.setOnSeekBarChangeListener(seekListener);
            BitmapUtils.styleSeekBar(this, seekProg);

            blurValueText = (TextView) findViewById(R.id.pip_blur_text_view);
            ((TextView) findViewById(R.id.textView_header)).setTypeface(FontProvider.getInstance().typeface);
            frameHelper = new FrameHelper();
            showShopFragment();
            showFullEffectFragment();
            // A non-empty selectedSticker takes priority over OpenTab. OpenTab is only read when
            // no sticker name is passed.
            int openTab = extras.getInt("OpenTab", -1);
            String opentab = extras.getString("selectedSticker", null);
            if (opentab != null && !opentab.equals("")) {
                // "_default_overlay" opens page 0. It also selects the overlay at
                // selectedStickerPos, but only when that index is within the shared overlay list
                // and the overlay adapter exists.
                if (opentab.equals("_default_overlay")) {
                    selectToolPage(0);
                    if (activeEffect != null) {
                        int indexSticker = extras.getInt("selectedStickerPos", -1);
                        if (indexSticker >= 0) {
                            if (SharedData.overlayList != null && SharedData.overlayList.size() > indexSticker) {
                                StickerItem sticker = SharedData.overlayList.get(indexSticker);
                                editorState.setOverlay(true, sticker.source);
                                editorState.refresh();
                                activeEffect.setSelectedPosition(indexSticker);
                                if (overlayLayoutManager != null) {
                                    overlayLayoutManager.u1(indexSticker);
                                }
                            }

                        }
                    }
                } else {
                    showStickerFragment();
                }
            } else if (openTab == 1) {
                findViewById(R.id.button_pip_motion).setVisibility(View.VISIBLE);
                showFrameMenu();
            } else if (openTab == 2) {
                findViewById(R.id.button_pip_pip).setVisibility(View.VISIBLE);
                showPipFragment();
            } else if (openTab == 3) {
                applyBlur();
            } else if (openTab == 4) {
                findViewById(R.id.button_pip_color).setVisibility(View.VISIBLE);
                applyColorSplash();
            } else if (openTab == 5) {
                showBackgroundMenu();
            } else {
                // For selectedFrameType 0, temp.png is read from app-private storage and added as
                // a type-3 sticker. A missing file is only logged, and the frame page is still
                // shown.
                int openFrage = extras.getInt("selectedFrameType", -1);
                extras.getString("selectedPackFrame", null);
                if (openFrage == 0) {
                    int border = extras.getInt("selectedFrameRes", 0);
                    scrollRecyclerToTop(border);
                    showPipMode();
                    if (openFrage == 1) {
                        currentFrame = -1;
                    } else if (openFrage == 0) {
                        currentFrame = -2;
                    }

                    try {
                        FileInputStream fis = openFileInput("temp.png");
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        StickerItem stickerItem = new StickerItem();
                        stickerItem.setBitmap(bitmap);
                        stickerItem.setType(3);
                        onStickerAdded(stickerItem, 0);
                        // selectedSticker must be non-null once onStickerAdded returns, or this
                        // throws.
                        selectedSticker.activate();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                } else if (openFrage == 2) {
                    showPipMode();
                } else if (openFrage == -2) {
                    selectToolPage(8);
                    setTransparentLabel(true);
                } else {
                    scrollRecyclerToTop(0);
                    showPipMode();
                }
            }

            // With no frame source set, the transparent-frame label is shown whatever page was
            // opened.
            if (SharedData.frameSource == null) {
                setTransparentLabel(true);
            }

            // The footer hint scrolls right after 500 ms by the width of the first footer child,
            // or the second one when there are no overlays. It scrolls back to the left edge at
            // 1500 ms. The delay lets the footer be measured, so getMeasuredWidth returns its real
            // size.
            if (FooterPrefs.shouldAnimate(this)) {
                final LinearLayout footer = (LinearLayout) findViewById(R.id.square_footer_inner_container);
                toolScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int scrollWidth = footer.getChildAt(!hasOverlays ? 1 : 0).getMeasuredWidth();
                        getScrollView(FrameEditorActivity.this).scrollTo(scrollWidth, 0);
                    }
                }, 500);
                toolScroll.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getScrollView(FrameEditorActivity.this).fullScroll(View.FOCUS_LEFT);
                    }
                }, 1500);
            }

            setupHairColorList();
        }
    }
}
