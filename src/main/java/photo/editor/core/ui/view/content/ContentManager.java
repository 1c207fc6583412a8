package photo.editor.core.ui.view.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import frame.base.app.lib.graphics.text.TextData;
import frame.base.app.lib.graphics.text.TextStickerView;
import lib.photo.editor.feature.collage.sticker.StickerHelper;
import neon.light.photo.editor.R;
import photo.editor.core.main.collage.decorate.StickerMatrix;
import photo.editor.core.ui.view.sticker.StickerCallback;
import photo.editor.core.ui.view.sticker.StickerItem;
import photo.editor.core.ui.view.sticker.StickerView;

/**
 * The text tool. attach opens a panel (a text field and OK) in the given container; OK adds the
 * text to the sticker layer as a TextStickerView. The panel is a fragment, so it comes back by
 * itself when the screen is recreated, and the texts and stickers are kept in the saved state.
 */
public class ContentManager {
    /**
     * The tag lets findPanel find a panel the fragment manager restored.
     */
    private static final String PANEL_TAG = "text_panel";
    private static final String KEY_TEXTS = "content_texts";
    /** New texts are 32 sp, white. */
    private static final float TEXT_SIZE_SP = 32f;

    /** The sticker layer the texts go into. */
    private ViewGroup container;

    /** Opens the text panel in the view with containerId; its texts go into container. */
    public void attach(FragmentActivity host, ViewGroup container, int containerId) {
        this.container = container;
        TextPanel panel = findPanel(host);
        // There is at most one panel; an existing one is reused and bound to this manager.
        if (panel == null) {
            panel = new TextPanel();
            host.getSupportFragmentManager().beginTransaction()
                    .add(containerId, panel, PANEL_TAG)
                    .commitAllowingStateLoss();
        }
        // The manager is not kept in the fragment's state, so it is bound on every attach and
        // restore. Until then OK adds nothing.
        panel.manager = this;
    }

    /** For the back key: true while the panel shows, and the panel is closed. */
    public boolean closePanel(FragmentActivity host) {
        TextPanel panel = findPanel(host);
        // A panel already being removed counts as closed, so the back key goes on to other
        // handling.
        if (panel == null || panel.isRemoving()) {
            return false;
        }
        panel.close();
        return true;
    }

    /** For the back key: true when a text is selected for editing, and it is deselected. */
    public boolean deselectText(FragmentActivity host) {
        if (container == null) {
            return false;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Only text children are checked, and only the first selected one is deselected.
            if (child instanceof TextStickerView && ((TextStickerView) child).isViewSelected()) {
                ((TextStickerView) child).setViewSelected(false);
                return true;
            }
        }
        return false;
    }

    /** True when the sticker layer holds nothing. */
    public static boolean isEmpty(ViewGroup container) {
        return container.getChildCount() == 0;
    }

    /**
     * Keeps every text and sticker of the container in the state, in their order, under key (null:
     * the default key).
     */
    public void saveState(Bundle outState, ViewGroup container, String key) {
        ArrayList<Bundle> entries = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            Bundle entry = new Bundle();
            // The nine values of the 3x3 placement matrix.
            float[] values = new float[9];
            if (child instanceof TextStickerView) {
                TextData data = ((TextStickerView) child).getTextData();
                data.getMatrix().getValues(values);
                entry.putString("text", data.text);
                entry.putInt("color", data.color);
                entry.putFloat("size", data.textSize);
            } else if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                sticker.getStickerData().getMatrix().getValues(values);
                entry.putParcelable("sticker", sticker.stickerBitmap);
                entry.putInt("alpha", sticker.getBitmapAlpha());
                // restoreState reads this array by position in this order: distance, angle,
                // horizontal, vertical, blur.
                entry.putFloatArray("effects", new float[]{sticker.getMotionBlurDistance(),
                        sticker.getMotionBlurAngle(), sticker.getFocalZoomHorizontal(),
                        sticker.getFocalZoomVertical(), sticker.getBlurSticker()});
            } else {
                // Other children are not kept.
                continue;
            }
            entry.putFloatArray("matrix", values);
            entries.add(entry);
        }
        outState.putParcelableArrayList(key != null ? key : KEY_TEXTS, entries);
    }

    /** After recreation: a panel that was open adds its text to the new container again. */
    public void restoreState(FragmentActivity host, ViewGroup container, int containerId) {
        this.container = container;
        TextPanel panel = findPanel(host);
        if (panel != null) {
            panel.manager = this;
        }
    }

    /**
     * After recreation: the texts and stickers kept by saveState (under key, null: the default
     * key) come back in place; host is the editor, which takes the stickers as StickerCallback.
     */
    public void restoreState(FragmentActivity host, Bundle state, ViewGroup container, int containerId, String key) {
        restoreState(host, container, containerId);
        // Nothing is restored when there is no state or nothing was saved under the key.
        ArrayList<Bundle> entries = state == null ? null : state.getParcelableArrayList(key != null ? key : KEY_TEXTS);
        if (entries == null) {
            return;
        }
        for (Bundle entry : entries) {
            Matrix matrix = new Matrix();
            matrix.setValues(entry.getFloatArray("matrix"));
            // An entry with a "sticker" bitmap is a sticker; every other entry is a text.
            Bitmap bitmap = entry.getParcelable("sticker");
            if (bitmap != null) {
                // A sticker goes back through the editor, which gives it its controls and listeners.
                StickerItem item = new StickerItem();
                item.setType(3);
                item.setBitmap(bitmap);
                ((StickerCallback) host).onStickerAdded(item, 0);
                // The new sticker is taken as the container's last child, so onStickerAdded has to
                // append it at the end.
                StickerView sticker = (StickerView) container.getChildAt(container.getChildCount() - 1);
                float[] effects = entry.getFloatArray("effects");
                // The last three effects go back as int, so any fractional part is lost.
                sticker.updateBitmapSticker(effects[0], effects[1], (int) effects[2], (int) effects[3], (int) effects[4]);
                sticker.setBitmapAlpha(entry.getInt("alpha"));
                // The placement is set after the editor has added and set up the sticker, so the
                // saved placement is what stays.
                sticker.setMatrix(new StickerMatrix(matrix));
                continue;
            }
            // The saved size is already in pixels, so it is not converted from sp again.
            TextData data = new TextData(entry.getString("text"), entry.getInt("color"), entry.getFloat("size"));
            TextStickerView view = new TextStickerView(host, data);
            view.setMatrix(new StickerMatrix(matrix));
            addToContainer(view);
        }
    }

    /** Adds a new text, white at 32 sp; the sticker layer centres it. */
    private void addText(Context context, String text) {
        // 32 sp converted to pixels for this display; for example, a scale of 2 gives 64 px.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
        addToContainer(new TextStickerView(context, new TextData(text, Color.WHITE, size)));
    }

    private void addToContainer(TextStickerView view) {
        // Every text, new or restored, gets the selection listener for this container.
        view.setTextAndStickerSelectedListner(StickerHelper.createSelectionListener(container));
        container.addView(view);
    }

    private static TextPanel findPanel(FragmentActivity host) {
        return (TextPanel) host.getSupportFragmentManager().findFragmentByTag(PANEL_TAG);
    }

    /** The panel: a text field and OK, which adds the text through its manager and closes the panel. */
    public static class TextPanel extends Fragment {
        /**
         * Not kept in the fragment's state; attach and restoreState set it.
         */
        ContentManager manager;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.text_panel, parent, false);
            EditText input = view.findViewById(R.id.text_panel_input);
            view.findViewById(R.id.text_panel_ok).setOnClickListener(button -> {
                String text = input.getText().toString();
                // Blank text adds nothing, but the panel still closes. Text that is not blank is
                // added as typed, untrimmed.
                if (manager != null && manager.container != null && !text.trim().isEmpty()) {
                    manager.addText(requireContext(), text);
                }
                close();
            });
            return view;
        }

        /** Hides the keyboard and removes the panel. */
        void close() {
            View view = getView();
            // The keyboard is hidden only while the panel has a view.
            if (view != null) {
                InputMethodManager keyboard = (InputMethodManager) requireContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // Allowing state loss lets the panel close after the state was saved; the removal may
            // then not survive recreation.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
