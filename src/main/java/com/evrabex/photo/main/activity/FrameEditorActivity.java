package com.evrabex.photo.main.activity;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.evrabex.photo.widgets.CircleSizePaint;

import neon.light.photo.editor.R;

import photo.editor.core.ads.AdHelper;
import photo.editor.core.tools.image.BitmapLoader;
import photo.editor.core.ui.blur.BlurFragment;
import photo.editor.core.ui.fragment.BlendFragment;
import photo.editor.core.ui.fragment.BottomBarFragment;
import photo.editor.core.ui.fragment.BrushesFragment;
import photo.editor.core.ui.fragment.EditorState;
import photo.editor.core.ui.fragment.EffectFragment;
import photo.editor.core.ui.fragment.GlitchFragment;
import photo.editor.core.ui.fragment.PipEffectPanel;
import photo.editor.core.ui.fragment.StickerStateFragment;
import photo.editor.core.ui.model.FrameModel;
import photo.editor.core.ui.premium.billing.BillingHelper;
import photo.editor.core.ui.session.EditSession;
import photo.editor.core.ui.view.content.ContentManager;
import photo.editor.core.ui.view.crop.BlurView;
import photo.editor.core.ui.view.dispersion.DispersionFragment;
import photo.editor.core.ui.view.effect.EffectController;
import photo.editor.core.ui.view.effect.source.StickerBitmapSource;
import photo.editor.core.ui.view.sticker.EraserView;
import photo.editor.core.ui.view.sticker.StickerCallback;
import photo.editor.core.ui.view.sticker.StickerItem;
import photo.editor.core.ui.view.sticker.StickerLayer;
import photo.editor.core.ui.view.sticker.StickerSelectionHelper;
import photo.editor.core.ui.view.sticker.StickerView;
import photo.editor.core.ui.view.util.BlurUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Marks the class for API level 13 for lint. It adds no runtime version check.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements StickerCallback {

    // --- Inner Classes ---
    public class BlurEraserTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(Void... voidArr) {
            return FrameEditorActivity.this.blurEraserCanvas.renderBitmap();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            FrameEditorActivity.this.stickerContainer.removeAllViews();
            FrameEditorActivity.setAddedSticker(FrameEditorActivity.this, null);
            if (!FrameEditorActivity.getPatternList(FrameEditorActivity.this).isEmpty()) {
                FrameEditorActivity.finishPatternEdit(FrameEditorActivity.this);
            }
            FrameEditorActivity.this.blurEraserCanvas.setBlurEraserBitmap(bitmap);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Connects to the media scanner when constructed, scans once the connection is up, and
     * disconnects after the scan completes. Each instance handles one file.
     */
    public final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public String mimeType;
        public String filePath;
        public MediaScannerConnection scanner;

        public MediaScanClient(Context context, File file, String str) {
            filePath = file.getAbsolutePath();
            (scanner = new MediaScannerConnection(context, this)).connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scanner.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String str, Uri uri) {
            scanner.disconnect();
        }
    }

    // --- Static Fields ---
    public static final int[] TOOL_ICONS;
    public static final int[] TOOL_ICONS_SELECTED;

    // --- Member Fields ---
    public Animation slideDownAnimation;
    public LinearLayout opacityLayout;
    public StickerSelectionHelper stickerSelectionHelper;
    public BrushesFragment brushesFragment;
    public Button[] toolButtons;
    public EffectController effectController;
    public FrameLayout stickerContainer;
    public LinearLayout blurLayout;
    public FrameLayout mainContainer;
    public TextView opacityText;
    public FrameModel selectedFrame;
    public ContentManager contentManager;
    public RecyclerView recyclerView;
    public float headerHeight;
    public FrameLayout previewContainer;
    public ViewFlipper toolFlipper;
    public FrameLayout fragmentContainer;
    public HorizontalScrollView toolScrollView;
    public LinearLayout eraserLayout;
    public LinearLayout watermarkLayout;
    public BottomBarFragment bottomBarFragment;
    public RelativeLayout stickerEditLayout;
    public EffectFragment effectFragment;
    public LinearLayout motionBlurLayout;
    public EditorState editorState;
    public LinearLayout focalZoomLayout;
    public BillingHelper billingHelper;
    public List<StickerItem> stickerItems;
    public SeekBar stickerOpacitySeekBar;
    public BitmapLoader bitmapLoader;
    public EraserView eraserView;
    public boolean isSaved;
    public StickerView stickerView;
    public EditSession editSession;
    public RelativeLayout topBarLayout;
    public LinearLayout adjustLayout;
    public SeekBar eraserSizeSeekBar;
    public RelativeLayout bottomLayout;
    public int filterIndex;
    public SeekBar blurRadiusBar;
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
    public Bitmap blurBitmap;
    public ImageButton backButton;
    public jp.co.cyberagent.android.gpuimage.GPUImageFilter activeFilter;
    public LinearLayout toolLayout;
    public int toolMode;
    public LinearLayout framesLayout;
    public String[] assetNames;
    public int frameCount;
    public LinearLayout overlayLayout;
    public ImageView previewImage;
    public ImageButton eraseButton;
    public Bitmap sourceBitmap;
    public ImageButton restoreButton;
    public StickerView currentSticker;
    public Bitmap editedBitmap;
    public ImageButton zoomButton;
    public StickerLayer stickerLayer;
    public Bitmap frameBitmap;
    public View selectedToolView;
    public View overlayView;
    public Bitmap maskBitmap;
    public int previewSize;
    public AdHelper adHelper;
    public RelativeLayout rootLayout;
    public Matrix startMatrix;
    public BlurView blurView;
    public jp.co.cyberagent.android.gpuimage.GPUImageFilter previewFilter;
    public Matrix currentMatrix;
    public int activeTool;
    public Matrix tempMatrix;
    public DispersionFragment dispersionFragment;
    public GlitchFragment glitchFragment;
    public BlurFragment blurFragment;
    public TextView blurText;
    public BlurEraserCanvas blurEraserCanvas;
    public float scaleRatio;
    public PipEffectPanel pipEffectPanel;
    public Animation slideUpAnimation;
    public int selectedPosition;
    public StickerStateFragment stickerStateFragment;
    public Animation fadeInAnimation;
    public Bitmap stickerDeleteIcon;
    public Animation fadeOutAnimation;
    public Bitmap stickerScaleIcon;
    public BlendFragment blendFragment;
    public int maxBitmapSize = 600;
    public int gridColumns = 4;
    public int gridRows = 5;
    public int pageCount = 3;
    public FragmentActivity activity = this;
    public Context context = this;
    public int scaleFactor = 2;
    public Matrix imageMatrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * -1 means nothing is selected yet. The same sentinel is used by lastToolIndex and
     * selectedFrameIndex.
     */
    public int selectedIndex = -1;
    public int fragmentContainerId = R.id.pip_text_view_fragment_container;
    public int lastToolIndex = -1;
    public FrameModel defaultFrame = null;
    public boolean firstLaunch = true;
    /**
     * Starts fully opaque. 255 is the top of the Paint alpha range used by the foreground bar.
     */
    public int opacity = 255;
    public boolean saving = false;
    public boolean stickerEditing = false;
    public boolean eraserActive = false;
    public boolean blurActive = false;
    public boolean watermarkActive = false;
    public boolean overlayVisible = false;
    public boolean addStickerEnabled = true;

    // --- Listeners ---
    public BlurView.BlurListener blurListener = new BlurView.BlurListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getBlurView(FrameEditorActivity.this));
            transaction.f();
        }

        // The crop is applied to the canvas before the fragment's bitmap is cleared and before the
        // pattern is reloaded, so the reload sees the cropped image.
        @Override
        public void onApply(int startX, int startY, int endX, int endY) {
            FrameEditorActivity.this.blurEraserCanvas.cropBitmap(startX, startY, endX, endY);
            FrameEditorActivity.getBlurView(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getBlurView(FrameEditorActivity.this));
            transaction.f();
            FrameEditorActivity.reloadPattern(FrameEditorActivity.this);
        }
    };
    public DispersionFragment.DispersionListener dispersionListener = new DispersionFragment.DispersionListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getDispersionFragment(FrameEditorActivity.this));
            transaction.f();
        }

        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.blurEraserCanvas.setDispersionBitmap(bitmap);
            FrameEditorActivity.getDispersionFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getDispersionFragment(FrameEditorActivity.this));
            transaction.f();
        }
    };
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Opacity and blur of the selected sticker update live while dragging. The other bars act
        // only on release. Nothing happens when no sticker is in edit mode.
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this).setBitmapAlpha(i);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_blur
                    && FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                FrameEditorActivity.getStickerView(FrameEditorActivity.this).setBlurSticker((int) BlurUtils.toBlurRadius(i));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Release handler for the bars that are too costly to update on every step. Only the
        // background and foreground ids fall through to setAlpha. Every other id returns early,
        // and the pip blur bar id does nothing here.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int id = seekBar.getId();
            int progress = seekBar.getProgress();
            Paint paint;
            if (id == R.id.skb_pip_background) {
                paint = FrameEditorActivity.this.blurEraserCanvas.drawPaint;
            } else if (id == R.id.skb_pip_foreground) {
                // Keeps the foreground value in the opacity field as well, so getOpacity matches
                // what the foreground paint draws with.
                FrameEditorActivity.setOpacity(FrameEditorActivity.this, progress);
                paint = FrameEditorActivity.this.blurEraserCanvas.bitmapPaint;
            } else if (id != R.id.pip_blur_seek_bar) {
                if (id == R.id.seekbar_sticker_motion_blur_distance || id == R.id.seekbar_sticker_motion_blur_angle) {
                    if (FrameEditorActivity.getStickerView(FrameEditorActivity.this) != null) {
                        // Motion blur always re-reads both bars, whichever one moved, so distance
                        // and angle reach the sticker together. Distance comes from the blur
                        // radius bar and angle from the brush bar. Dividing by 1.0F only turns the
                        // int progress into a float, so a progress of 45 gives 45.0F.
                        float distance = FrameEditorActivity.getBlurRadiusBar(FrameEditorActivity.this).getProgress() / 1.0F;
                        float angle = FrameEditorActivity.getBrushSeekBar(FrameEditorActivity.this).getProgress() / 1.0F;
                        FrameEditorActivity.getStickerView(FrameEditorActivity.this).setMotionBlur(distance, angle);
                    }
                    return;
                } else if ((id != R.id.seekbar_sticker_focal_zoom_vertical && id != R.id.seekbar_sticker_focal_zoom_horizontal)
                        || FrameEditorActivity.getStickerView(FrameEditorActivity.this) == null) {
                    return;
                } else {
                    FrameEditorActivity.getStickerView(FrameEditorActivity.this)
                            .setFocalZoom(FrameEditorActivity.getYSeekBar(FrameEditorActivity.this).getProgress(),
                                    FrameEditorActivity.getZSeekBar(FrameEditorActivity.this).getProgress());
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
    public Map<StickerView, Bitmap> stickerBitmaps = new HashMap<>();
    public EraserView.UndoRedoStageChangeListener undoRedoListener = new EraserView.UndoRedoStageChangeListener() {
        // Keeps the eraser undo and redo buttons enabled only while the eraser view reports a step
        // is available. The buttons are looked up on each callback, so they must exist in the
        // current layout.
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
            FrameEditorActivity editor = FrameEditorActivity.this;
            FrameEditorActivity.setAddedSticker(editor,
                    new StickerView(editor, bitmap, null, editor.stickerDeleteIcon, editor.stickerScaleIcon, "", ""));
            FrameEditorActivity.getAddedSticker(editor)
                    .setTextAndStickerSelectedListner(StickerSelectionHelper.forContainer(editor.stickerContainer));
            FrameEditorActivity.getAddedSticker(editor)
                    .setStickerViewEditModeListener(FrameEditorActivity.getStickerEditModeListener(editor));
            FrameEditorActivity.getAddedSticker(editor).initControls();
            // The copy is placed slightly to the right of the original
            matrix.postTranslate(100.0F, 0.0F);
            FrameEditorActivity.getAddedSticker(editor).setMatix(matrix);
            editor.registerSticker(FrameEditorActivity.getAddedSticker(editor));
            editor.stickerContainer.addView(FrameEditorActivity.getAddedSticker(editor));
            // Each sticker view maps to its saved bitmap. The duplicate gets its own entry keyed
            // by the new view, so it never shares an entry with the original.
            editor.stickerBitmaps.put(FrameEditorActivity.getAddedSticker(editor),
                    FrameEditorActivity.getAddedSticker(editor).getSavedStickerBitmap());
        }

        @Override
        public void onEnterEditMode(StickerView sticker) {
            FrameEditorActivity.setStickerEditing(FrameEditorActivity.this, true);
            FrameEditorActivity.this.setToolbarVisibility(View.GONE);
            FrameEditorActivity.setActiveTool(FrameEditorActivity.this, -1);
            FrameEditorActivity.setStickerView(FrameEditorActivity.this, sticker);
            FrameEditorActivity.getStickerEditContainer(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getStickerEditToolbar(FrameEditorActivity.this).setVisibility(View.VISIBLE);
            FrameEditorActivity.getMainToolbar(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getFramePanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getOverlayPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerEditContainer(FrameEditorActivity.this).bringToFront();
            FrameEditorActivity.getTopBar(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getToolPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getAdjustPanel(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.updateToolbarState(FrameEditorActivity.this);
        }

        @Override
        public void onExitEditMode(StickerView sticker) {
            FrameEditorActivity.setStickerView(FrameEditorActivity.this, null);
            FrameEditorActivity.getStickerEditContainer(FrameEditorActivity.this).setVisibility(View.GONE);
            FrameEditorActivity.getStickerEditToolbar(FrameEditorActivity.this).setVisibility(View.GONE);
            if (!FrameEditorActivity.isPanelOpen(FrameEditorActivity.this)) {
                FrameEditorActivity.setStickerEditing(FrameEditorActivity.this, false);
                FrameEditorActivity.setPanelOpen(FrameEditorActivity.this, false);
            }
        }
    };
    public ArrayList<View> addedViews = new ArrayList<>();
    public StickerStateFragment.Listener blurFragmentListener = new StickerStateFragment.Listener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getEffectBlurFragment(FrameEditorActivity.this));
            transaction.f();
        }

        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.blurEraserCanvas.setBlurEraserBitmap(bitmap);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getEffectBlurFragment(FrameEditorActivity.this));
            transaction.f();
            FrameEditorActivity.reloadPattern(FrameEditorActivity.this);
        }
    };
    public StickerStateFragment.Listener stickerStateListener = new StickerStateFragment.Listener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getStickerStateFragment(FrameEditorActivity.this));
            transaction.f();
        }

        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.blurEraserCanvas.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.getStickerStateFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getStickerStateFragment(FrameEditorActivity.this));
            transaction.f();
            FrameEditorActivity.reloadPattern(FrameEditorActivity.this);
        }
    };
    public BlendFragment.BlendListener blendListener = new BlendFragment.BlendListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getPipFragment(FrameEditorActivity.this));
            transaction.f();
        }

        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.blurEraserCanvas.setBlurEraserBitmap(bitmap);
            FrameEditorActivity.getPipFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getPipFragment(FrameEditorActivity.this));
            transaction.f();
            if (FrameEditorActivity.getEffectBlurFragment(FrameEditorActivity.this) != null
                    && FrameEditorActivity.getEffectBlurFragment(FrameEditorActivity.this).isVisible()) {
                FragmentTransaction transaction2 = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
                transaction2.m(FrameEditorActivity.getEffectBlurFragment(FrameEditorActivity.this));
                transaction2.f();
            }
        }
    };
    public BrushesFragment.BrushesListener brushesListener = new BrushesFragment.BrushesListener() {
        @Override
        public void onCancel() {
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getBrushesFragment(FrameEditorActivity.this));
            transaction.f();
        }

        @Override
        public void onApply(Bitmap bitmap) {
            FrameEditorActivity.this.blurEraserCanvas.setBrushesBitmap(bitmap);
            FrameEditorActivity.getBrushesFragment(FrameEditorActivity.this).setBitmap(null);
            FragmentTransaction transaction = FrameEditorActivity.this.getSupportFragmentManager().beginTransaction();
            transaction.m(FrameEditorActivity.getBrushesFragment(FrameEditorActivity.this));
            transaction.f();
        }
    };

    static {
        // Loaded once, when the class is first initialised and before any instance exists. If the
        // library is missing, UnsatisfiedLinkError is thrown and the class cannot be used.
        System.loadLibrary("NativeImageProcessor");
        // TOOL_ICONS and TOOL_ICONS_SELECTED are parallel arrays: index i in both is the same
        // tool. Both hold 8 entries, and they must keep the same length and order.
        TOOL_ICONS = new int[]{R.drawable.ic_overlay, R.drawable.ic_add_frame, R.drawable.ic_tool,
                R.drawable.ic_sticker, R.drawable.ic_transparent, R.drawable.ic_blur,
                R.drawable.ic_watermark, R.drawable.ic_eraser_default};
        TOOL_ICONS_SELECTED = new int[]{R.drawable.ic_overlay_white, R.drawable.ic_add_frame_sel,
                R.drawable.ic_tool_selected, R.drawable.ic_sticker_sel, R.drawable.ic_transparent_selected,
                R.drawable.ic_blur_sel, R.drawable.ic_watermark_active, R.drawable.ic_eraser_active_24_dp};
    }

    // --- Static accessors used by the listeners and inner classes ---
    public static boolean isAddStickerEnabled(FrameEditorActivity activity) {
        return activity.addStickerEnabled;
    }

    public static StickerView getStickerView(FrameEditorActivity activity) {
        return activity.stickerView;
    }

    /**
     * The setters return the value they stored, so a call can be used inline in an expression.
     */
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
        activity.setMainBitmap(bitmap);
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

    public static void applyFilterOn(FrameEditorActivity activity, jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup filter, int position, boolean z) {
        activity.applyFilter(filter, position, z);
    }

    public static int getOpacity(FrameEditorActivity activity) {
        return activity.opacity;
    }

    /**
     * Returns a raw List built freshly by collectStickerItems on each call, not the stickerItems
     * field.
     */
    public static List getStickerItemList(FrameEditorActivity activity) {
        return activity.collectStickerItems();
    }

    public static int setOpacity(FrameEditorActivity activity, int value) {
        activity.opacity = value;
        return value;
    }

    public static void loadStickerItems(FrameEditorActivity activity, List list, boolean z) {
        activity.addStickerItems(list, z);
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
        return activity.toolScrollView;
    }

    public static EffectFragment getEffectFragment(FrameEditorActivity activity) {
        return activity.effectFragment;
    }

    public static void onStickerItemSelected(FrameEditorActivity activity, StickerItem item, int position) {
        activity.selectStickerItem(item, position);
    }

    public static SeekBar getBlurRadiusBar(FrameEditorActivity activity) {
        return activity.blurRadiusBar;
    }

    public static FrameModel getSelectedFrame(FrameEditorActivity activity) {
        return activity.selectedFrame;
    }

    public static StickerBitmapSource getStickerBitmapSource(FrameEditorActivity activity) {
        return activity.stickerBitmapSource;
    }

    public static int getPreviewSize(FrameEditorActivity activity) {
        return activity.previewSize;
    }

    public static void updateFrameOf(FrameEditorActivity activity, int index, Bitmap bitmap, Bitmap bitmap2) {
        activity.updateFrame(index, bitmap, bitmap2);
    }

    public static void toggleLoading(FrameEditorActivity activity, boolean show) {
        activity.showLoading(show);
    }

    public static AdHelper getAdHelper(FrameEditorActivity activity) {
        return activity.adHelper;
    }

    public static EraserView getEraserView(FrameEditorActivity activity) {
        return activity.eraserView;
    }

    public static BlurView getBlurView(FrameEditorActivity activity) {
        return activity.blurView;
    }

    public static TextView getTitleText(FrameEditorActivity activity) {
        return activity.titleText;
    }
}
