package com.evrabex.photo.main.activity;

import android.annotation.TargetApi;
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
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import com.evrabex.photo.main.cut.CutActivity;
import com.evrabex.photo.widgets.CircleSizePaint;

import app.shared.core.dialog.ProgressDialogHelper;
import app.shared.core.editor.common.adjust.AdjustFragment;
import app.shared.core.editor.common.crop.CropFragment;
import app.shared.core.editor.common.frame.FrameHelper;
import app.shared.core.editor.common.frame.picker.StickerBitmapSource;
import app.shared.core.editor.common.sticker.EraserView;
import app.shared.core.editor.common.sticker.StickerActionListener;
import app.shared.core.editor.common.sticker.StickerDraftView;
import app.shared.core.editor.common.sticker.StickerHelper;
import app.shared.core.editor.common.sticker.StickerItem;
import app.shared.core.editor.common.sticker.StickerView;
import app.shared.core.editor.common.text.ContentManager;
import app.shared.core.editor.common.text.StickerTransformer;
import app.shared.core.editor.common.util.AppUtils;
import app.shared.core.editor.common.util.EventLogger;
import app.shared.core.editor.common.util.ShopCache;
import app.shared.core.editor.filter.FilterFragment;
import app.shared.core.editor.media.ImageExporter;
import app.shared.core.editor.palette.color.ColorPicker;
import app.shared.core.editor.shop.ShopData;
import app.shared.core.editor.tools.BitmapHelperFragment;
import app.shared.core.editor.tools.BlendFragment;
import app.shared.core.editor.tools.BrushesFragment;
import app.shared.core.editor.tools.EffectFragment;
import app.shared.core.editor.tools.GlitchFragment;
import app.shared.core.editor.tools.PipEffectPanel;
import app.shared.core.editor.tools.StickerListFragment;
import app.shared.core.widget.blur.BlurMaskView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@TargetApi(13)
public class FrameEditorActivity extends d.m.a.c_2 implements StickerActionListener {
  public Animation backOutAnimation;
  public LinearLayout bottomBarLayout;
  public StickerHelper stickerManager;
  public BrushesFragment brushesFragment;
  public FrameHelper frameHelper;
  public FrameLayout stickerContainer;
  public ContentManager contentManager;
  public FrameLayout stickerEditLayout;
  public ViewFlipper toolFlipper;
  public FrameLayout eraserStickerLayout;
  public HorizontalScrollView toolScroll;
  public LinearLayout stickerEditOptions;
  public LinearLayout skewLayout;
  public StickerListFragment stickerListFragment;
  public RelativeLayout eraserLayout;
  public EffectFragment effectFragment;
  public LinearLayout transparentLayout;
  public LinearLayout hairColorLayout;
  public ColorPicker colorPicker;
  public SeekBar opacitySeekBar;
  public BlurMaskView blendLayer;
  public EraserView bitmapSticker;
  public boolean blurEnabled;
  public StickerView selectedSticker;
  public RelativeLayout bitmapStickerPanel;
  public LinearLayout blurLayout;
  public RelativeLayout blurPanel;
  public SeekBar skewXSeekBar;
  public SeekBar skewYSeekBar;
  public SeekBar eraserSizeSeekBar;
  public SeekBar blurSeekBar;
  public SeekBar eraserHardnessSeekBar;
  public TextView sizeCountText;
  public TextView hardnessCountText;
  public StickerBitmapSource imageSource;
  public CircleSizePaint brushSizePaint;
  public Bitmap stickerBitmap;
  public ImageButton backEraserButton;
  public i.a.a.a.a.a overlayFilterEngine;
  public LinearLayout eraserModeLayout;
  public LinearLayout redrawLayout;
  public String[] assetNames;
  public int frameIndex;
  public LinearLayout zoomLayout;
  public ImageButton eraserButton;
  public ImageButton redrawButton;
  public StickerView currentSticker;
  public ImageButton zoomButton;
  public StickerDraftView stickerDraftView;
  public Bitmap originalBitmap;
  public View toolPanelView;
  public View overlayPanelView;
  public Bitmap editBitmap;
  public int currentFrame;
  public ProgressDialogHelper progressDialog;
  public CropFragment cropFragment;
  public i.a.a.a.a.a filterEngine;
  public Matrix baseMatrix;
  public int selectedButtonId;
  public AdjustFragment adjustFragment;
  public GlitchFragment glitchFragment;
  public FilterFragment filterFragment;
  public BlurEraserCanvas blurEraserCanvas;
  public PipEffectPanel blurTool;
  public BitmapHelperFragment bitmapHelper;
  public Animation slideInAnimation;
  public Animation slideOutAnimation;
  public BlendFragment blendFragment;
  public int maxImageSize = 600;
  public int columnCount = 4;
  public int applyAction = 3;
  public d.m.a.c_2 hostActivity = this;
  public int blurMode = 2;
  public Matrix transformMatrix = new Matrix();
  public Matrix inverseMatrix = new Matrix();
  public int screenWidth = 0;
  public int fragmentContainerId = neon.light.photo.editor.R.id.pip_text_view_fragment_container;
  public boolean isFilterImagePending = true;
  public boolean isEraserMode = false;
  public boolean isDraftActive = false;
  public boolean eraserActive = false;
  public boolean blurModeActive = false;
  public boolean blurAlphaActive = false;
  public boolean blurSizeActive = false;
  public boolean editorEnabled = true;
  public int activeRegion = -1;
  public boolean isBlurActive = true;
  public Map<StickerView, Bitmap> stickerBitmapCache = new HashMap<>();
  public ArrayList<View> stickerViews = new ArrayList<>();

  /**
   * Builds the blurred bitmap off the main thread. The view changes happen in onPostExecute, which
   * runs on the UI thread.
   */
  public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {
    @Override
    public Bitmap doInBackground(Void... params) {
      return FrameEditorActivity.this.blurEraserCanvas.createBlurredBitmap();
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
      super.onPostExecute(bitmap);
      // The container is emptied before saved sticker views are restored. Restoring first would
      // lose them to removeAllViews.
      FrameEditorActivity.this.stickerContainer.removeAllViews();
      // Clears the activity's reference to this task, since it has finished.
      FrameEditorActivity.setBlurEraserTask(FrameEditorActivity.this, null);
      if (!FrameEditorActivity.getStickerViews(FrameEditorActivity.this).isEmpty()) {
        FrameEditorActivity.restoreStickerViews(FrameEditorActivity.this);
      }
      // The new bitmap goes to the canvas only after the sticker views are back in place.
      FrameEditorActivity.this.blurEraserCanvas.setBlurEraserBitmap(bitmap);
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
    }
  }

  /**
   * Asks the media scanner to index a saved file. The connection opens in the constructor and is
   * closed once the scan completes.
   */
  public final class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    public String mimeType;
    public String filePath;
    public MediaScannerConnection connection;

    public MediaScannerClient(Context context, File file, String type) {
      filePath = file.getAbsolutePath();
      (connection = new MediaScannerConnection(context, this)).connect();
    }

    @Override
    public void onMediaScannerConnected() {
      // scanFile is issued only from this callback, because the scanner service must be connected
      // first.
      connection.scanFile(filePath, mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
      connection.disconnect();
    }
  }

  /**
   * Every view added to the sticker container is cast to DecorateView. Adding any other view type
   * throws ClassCastException.
   */
  public class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    @Override
    public void onChildViewAdded(View parent, View child) {
      ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.DecorateViewTouchUpListener() {
        @Override
        public void onTouchUp(StickerTransformer stickerTransformer) {
          // On each touch-up, the editor's current pip matrix is applied to the sticker's
          // transformer.
          stickerTransformer.apply(FrameEditorActivity.this.getPipMatrix());
        }
      });
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {}
  }

  /**
   * Checks if any sticker views exist in the container
   */
  public final boolean hasStickerChild() {
    // Only StickerView children count. Other decorations are ignored, and an empty container gives
    // false.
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
    BlurMaskView layer = blendLayer;
    // blurEnabled is updated only when a layer exists. It becomes true exactly when the layer is
    // inactive, and only then is the layer reset. With no layer, the previous value is kept.
    if (layer != null && (blurEnabled = !layer.isActive())) {
      blendLayer.reset();
    }
  }

  // Slides the tool panels out of view
  public final void hideToolPanels() {
    // Every panel slides down by the scroll bar's height over 200 ms, so they all move the same
    // distance.
    toolScroll.animate().translationY(toolScroll.getHeight()).setDuration(200L).start();
    toolFlipper.animate().translationY(toolScroll.getHeight()).setDuration(200L).start();
    // The edit options and decoration line are touched only while the editor is enabled.
    if (editorEnabled) {
      stickerEditOptions.animate().translationY(toolScroll.getHeight()).setDuration(200L).start();
      findViewById(neon.light.photo.editor.R.id.rlt_pip_decoration_line).setVisibility(View.GONE);
    }
  }

  public final void setupHairColorList() {
    // Both engines are recreated on every call.
    filterEngine = new i.a.a.a.a.a(this);
    overlayFilterEngine = new i.a.a.a.a.a(this);
    // The original bitmap is handed to the filter engine on a background thread. The pending flag
    // is cleared only when a bitmap was present, so a later call tries again.
    if (isFilterImagePending) {
      new Thread() {
        @Override
        public void run() {
          FrameEditorActivity activity = FrameEditorActivity.this;
          if (activity.originalBitmap != null) {
            FrameEditorActivity.getFilterEngine(activity).o(FrameEditorActivity.this.originalBitmap);
            FrameEditorActivity.this.isFilterImagePending = false;
          }
        }
      }.start();
    }
    RecyclerView recyclerView = (RecyclerView) findViewById(neon.light.photo.editor.R.id.rcv_frame_hair_color);
    (colorPicker = new ColorPicker(this)).setAutoSelect(true);
    colorPicker.setOnColorSelectedListener(new ColorPicker.ColorPickerListener() {
      @Override
      public void onColorPicked(int position) {
        // The colour is always built from the sticker's sourceBitmap, not its last coloured
        // bitmap, so repeated picks do not stack.
        FrameEditorActivity.getActiveSticker(FrameEditorActivity.this).setColorStickerIndex(position);
        StickerView sticker = FrameEditorActivity.getActiveSticker(FrameEditorActivity.this);
        FrameEditorActivity activity = FrameEditorActivity.this;
        sticker.setColorBitmap(activity.applyColorFilter(FrameEditorActivity.getActiveSticker(activity).sourceBitmap, position));
      }
    });
    recyclerView.setAdapter(colorPicker);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    recyclerView.setVerticalFadingEdgeEnabled(true);
  }

  public void myClickHandler(View view) {
    // Any open bitmap sticker edit is committed as false and the selected sticker is deselected
    // before any button acts.
    commitBitmapSticker(false);
    if (selectedSticker != null) {
      selectedSticker.setViewSelected(false);
    }
    int id = view.getId();
    // Tapping the button that is already selected returns to page 8, the resting page that back
    // navigation also returns to. It also clears the selection.
    if (selectedButtonId == id) {
      selectToolPage(8);
      selectedButtonId = -1;
    } else {
      // Only branches that set logId fall through to the single EventLogger call at the end. Every
      // other branch returns early.
      String logId;
      if (id == neon.light.photo.editor.R.id.button_frame_overlay) {
        selectToolPage(0);
        selectedButtonId = id;
        logId = "Frame-Overlay";
      } else if (id == neon.light.photo.editor.R.id.button_pip_sticker) {
        // The sticker button logs its own event and returns, so it skips the shared logging.
        applyFrameBitmaps(0, null, null);
        selectToolPage(3);
        selectedButtonId = id;
        EventLogger.logEvent(this, "Frame-Sticker");
        blurEraserCanvas.cancelEditing();
        return;
      } else if (id == neon.light.photo.editor.R.id.button_pip_text) {
        selectToolPage(8);
        if (contentManager != null) {
          contentManager.attach(hostActivity, stickerContainer, fragmentContainerId);
        }
        // Buttons that open a fragment rather than a flipper page leave selectedButtonId at -1. A
        // second tap therefore opens the tool again instead of toggling back.
        selectedButtonId = -1;
        logId = "Frame-Text";
      } else if (id == neon.light.photo.editor.R.id.button_pip_adj) {
        selectToolPage(8);
        showAdjustFragment();
        selectedButtonId = -1;
        logId = "Frame-Adjustment";
      } else if (id == neon.light.photo.editor.R.id.button_pip) {
        selectToolPage(1);
        selectedButtonId = id;
        logId = "Frame-FrameBtn";
      } else if (id == neon.light.photo.editor.R.id.button_save_pip_image) {
        // While the editor is disabled, eraser mode is forced off, so save always exports.
        if (!editorEnabled) {
          isEraserMode = false;
        }
        // In eraser mode, save leaves the eraser and runs the blur task instead of exporting.
        if (isEraserMode) {
          blurEraserCanvas.clearEdits();
          isEraserMode = false;
          hideEraserPanel();
          runBlurTask(true);
          return;
        }
        ImageExporter.export(this, applyAction);
        return;
      } else if (id == neon.light.photo.editor.R.id.button_cancel_pip_image) {
        // Cancel applies the same rule as save. In eraser mode it drops the edits and resets the
        // toolbar, and otherwise it asks to discard.
        if (!editorEnabled) {
          isEraserMode = false;
        }
        if (isEraserMode) {
          blurEraserCanvas.clearEdits();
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
        blurEraserCanvas.setScaleMatrix(3);
        return;
      } else if (id == neon.light.photo.editor.R.id.button_straighten_rotate_right) {
        blurEraserCanvas.setScaleMatrix(2);
        return;
      } else if (id == neon.light.photo.editor.R.id.button_straighten_flip_horizontal) {
        blurEraserCanvas.setScaleMatrix(4);
        return;
      } else if (id == neon.light.photo.editor.R.id.button_straighten_flip_vertical) {
        blurEraserCanvas.setScaleMatrix(5);
        return;
      } else if (id == neon.light.photo.editor.R.id.nocrop_center) {
        blurEraserCanvas.setScaleMatrix(0);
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
        // The shop opens only with a network connection and cached shop items. Either one missing
        // shows the connection error.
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
        selectToolPage(10);
        selectedButtonId = -1;
        ImageExporter.pick(this, 9);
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
        showBackgroundMenu();
        return;
      } else {
        // Unmatched ids go to the effect fragment only while it is visible, and are ignored
        // otherwise.
        if (effectFragment != null && effectFragment.isVisible()) {
          effectFragment.myClickHandler(view);
        }
        return;
      }
      EventLogger.logEvent(this, logId);
    }
  }

  public final void initStickerEditViews() {
    stickerEditLayout = (FrameLayout) findViewById(neon.light.photo.editor.R.id.fl_sticker_edit);
    eraserStickerLayout = (FrameLayout) findViewById(neon.light.photo.editor.R.id.fl_eraser_sticker);
    stickerEditOptions = (LinearLayout) findViewById(neon.light.photo.editor.R.id.ll_sticker_edit_option);
    eraserLayout = (RelativeLayout) findViewById(neon.light.photo.editor.R.id.ll_sticker_edit_eraser);
    transparentLayout = (LinearLayout) findViewById(neon.light.photo.editor.R.id.ll_sticker_edit_transparent);
    skewLayout = (LinearLayout) findViewById(neon.light.photo.editor.R.id.ll_sticker_skew);
    blurLayout = (LinearLayout) findViewById(neon.light.photo.editor.R.id.ll_sticker_edit_blur);
    hairColorLayout = (LinearLayout) findViewById(neon.light.photo.editor.R.id.ll_sticker_hair_color);
    sizeCountText = (TextView) findViewById(neon.light.photo.editor.R.id.tvSizeCount);
    hardnessCountText = (TextView) findViewById(neon.light.photo.editor.R.id.tvHardnessCount);
    eraserSizeSeekBar = (SeekBar) findViewById(neon.light.photo.editor.R.id.seekbar_size_cut);
    eraserHardnessSeekBar = (SeekBar) findViewById(neon.light.photo.editor.R.id.seekbar_hardness_cut);
    // Starting eraser values are size 25 and hardness 75.
    eraserSizeSeekBar.setProgress(25);
    eraserHardnessSeekBar.setProgress(75);
    opacitySeekBar = (SeekBar) findViewById(neon.light.photo.editor.R.id.seekbar_sticker_opacity);
    blurSeekBar = (SeekBar) findViewById(neon.light.photo.editor.R.id.seekbar_sticker_blur);
    (brushSizePaint = (CircleSizePaint) findViewById(neon.light.photo.editor.R.id.circleSize)).setShow(false);
    backEraserButton = (ImageButton) findViewById(neon.light.photo.editor.R.id.btnBackEraser);
    eraserModeLayout = (LinearLayout) findViewById(neon.light.photo.editor.R.id.layout_eraser);
    redrawLayout = (LinearLayout) findViewById(neon.light.photo.editor.R.id.layout_redraw);
    zoomLayout = (LinearLayout) findViewById(neon.light.photo.editor.R.id.layout_zoom);
    zoomButton = (ImageButton) findViewById(neon.light.photo.editor.R.id.btn_zoom_cut);
    (eraserButton = (ImageButton) findViewById(neon.light.photo.editor.R.id.btn_eraser_cut)).setSelected(true);
    redrawButton = (ImageButton) findViewById(neon.light.photo.editor.R.id.btn_redraw_cut);
    initSeekBarListeners();
    initEraserButtons();
    AppUtils.setupSeekBar(this, opacitySeekBar);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // -1 is Activity.RESULT_OK, and 2311 is the request code the sticker shop is started with
    // further down. Cancelled results are ignored.
    if (requestCode == 2311 && resultCode == -1) {
      if (intent != null) {
        String stickerName = intent.getStringExtra("is_use_sticker");
        // The position is looked up before reload() so the same sticker can be reselected once the
        // list is rebuilt. Swapping these two calls would look it up in the reloaded list instead.
        if (intent.getBooleanExtra("is_download_completed", false)) {
          StickerListFragment listFragment = stickerListFragment;
          if (listFragment != null) {
            int position = listFragment.findPosition(stickerName);
            stickerListFragment.reload();
            stickerListFragment.selectPosition(position);
          }
        } else if (stickerName != null && !stickerName.equals("")) {
          StickerListFragment listFragment = stickerListFragment;
          if (listFragment != null) {
            listFragment.selectSticker(stickerName);
          }
        }
      }
    } else if (requestCode == 9 && resultCode == -1) {
      // Request 9 comes from the image pick started by the cut button. The rotation is read here
      // so it can be handed to CutActivity with the loaded path.
      int orientation = readImageRotation(intent.getData());
      StickerBitmapSource source = new StickerBitmapSource(this);
      source.setCallback(new StickerBitmapSource.Callback() {
        @Override
        public void onImageReady() {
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
      // Loading is delegated to the source. The progress dialog stays up between onLoadStart and
      // onLoadEnd, and CutActivity opens only from onImageReady.
      source.handleResult(intent, 9);
    } else if (requestCode == 10 && resultCode == -1) {
      // Request 10 is the CutActivity result. The cut image is read back from the app-private file
      // "temp.png" and added as a type 3 sticker.
      try {
        Bitmap bitmap = BitmapFactory.decodeStream(openFileInput("temp.png"));
        StickerItem stickerItem = new StickerItem();
        stickerItem.setBitmap(bitmap);
        stickerItem.setType(3);
        addSticker(stickerItem, 0);
        currentSticker.refreshView();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    } else if (requestCode == 1 && resultCode == -1) {
      // Request 1 results go back to the sticker image source that started that pick.
      imageSource.handleResult(intent, 1);
    }
  }

  @Override
  public void onBackPressed() {
    // While the editor is disabled, back closes the first active sub-mode in this order: draft,
    // eraser, blur list, blur alpha, blur size. It also forces eraser mode off. If none is active,
    // handling falls through below.
    if (!editorEnabled) {
      isEraserMode = false;
      if (isDraftActive) {
        if (stickerDraftView != null) {
          finishStickerDraft(false);
        }
        return;
      }
      if (eraserActive) {
        eraserActive = false;
        if (bitmapSticker != null) {
          commitBitmapSticker(false);
        }
        return;
      }
      if (blurModeActive) {
        blurModeActive = false;
        hideListPanel();
        return;
      }
      if (blurAlphaActive) {
        blurAlphaActive = false;
        hideBlurPanel();
        return;
      }
      if (blurSizeActive) {
        blurSizeActive = false;
        setupTopPanel();
        return;
      }
    }
    if (isEraserMode) {
      // In eraser mode, every back press clears the canvas edits before closing the innermost open
      // panel.
      blurEraserCanvas.clearEdits();
      if (eraserActive) {
        eraserActive = false;
        commitBitmapSticker(false);
      } else if (isDraftActive) {
        finishStickerDraft(false);
      } else if (blurModeActive) {
        blurModeActive = false;
        hideListPanel();
      } else if (blurAlphaActive) {
        blurAlphaActive = false;
        hideBlurPanel();
      } else if (blurSizeActive) {
        blurSizeActive = false;
        setupTopPanel();
      } else {
        resetToolbar();
      }
    } else {
      // The managers are created on first back press if still missing.
      if (stickerManager == null) {
        stickerManager = new StickerHelper();
      }
      if (contentManager == null) {
        contentManager = new ContentManager();
      }

      // Open tools are checked in a fixed priority. Only the first visible one receives the back
      // press.
      if (cropFragment != null && cropFragment.isVisible()) {
        cropFragment.handleBack();
      } else if (bitmapHelper != null && bitmapHelper.isVisible()) {
        bitmapHelper.handleBack();
      } else if (blurTool != null && blurTool.isVisible()) {
        blurTool.handleBack();
      } else if (glitchFragment != null && glitchFragment.isVisible()) {
        glitchFragment.handleBack();
      } else if (filterFragment != null && filterFragment.isVisible()) {
        filterFragment.handleBack();
      } else if (adjustFragment != null && adjustFragment.isVisible()) {
        adjustFragment.handleBack();
      } else if (blendFragment != null && blendFragment.isVisible()) {
        blendFragment.handleBack();
      } else if (brushesFragment != null && brushesFragment.isVisible()) {
        brushesFragment.handleBack();
      } else if (contentManager != null && contentManager.isOpen(hostActivity)) {
        // The text manager consumed the back press
      } else if (effectFragment != null && effectFragment.isVisible()) {
        // A visible effect fragment with changes keeps the back press without closing.
        if (!effectFragment.hasChanges()) {
          toggleEffectFragment(false);
        }
      } else if (toolFlipper.getDisplayedChild() != 8) {
        selectToolPage(8);
        selectedButtonId = -1;
      } else if (contentManager != null && contentManager.hasPending(hostActivity)) {
        // The text manager consumed the back press
      } else if (stickerManager != null && stickerManager.hasSelection()) {
        // The sticker manager consumed the back press
      } else if (contentManager != null && stickerContainer != null && ContentManager.isEmpty(stickerContainer)) {
        // With an empty container, back only hides the edit options. The discard prompt is reached
        // only when nothing above applied.
        if (stickerEditOptions.getVisibility() == View.VISIBLE) {
          stickerEditOptions.setVisibility(View.GONE);
        }
      } else {
        confirmDiscard();
      }
    }
  }
}
