package lib.photo.editor.feature.collage.sticker;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

import java.lang.ref.WeakReference;

/** Keeps one sticker or text of the sticker layer selected at a time. */
public class StickerHelper {
    /** The view last selected through a listener of createSelectionListener. */
    private static WeakReference<DecorateView> selectedView = new WeakReference<>(null);

    /** A new editor's helper: a selection left on an earlier editor's layer is not its own. */
    public StickerHelper() {
        // The field is static, so every helper and listener reads and writes the same selection.
        selectedView = new WeakReference<>(null);
    }

    /** A listener that deselects the container's other stickers and texts when one is selected. */
    public static DecorateView.SelectionListener createSelectionListener(ViewGroup container) {
        return view -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                // Compared by identity. Only selected DecorateViews are touched; other children
                // and views already deselected are left as they are.
                if (child != view && child instanceof DecorateView && ((DecorateView) child).isViewSelected()) {
                    ((DecorateView) child).setViewSelected(false);
                }
            }
            // Weak, so a sticker taken out of the layer is not kept alive by this reference.
            selectedView = new WeakReference<>(view);
        };
    }

    /** For the back key: deselects the selected sticker or text and returns true, or returns false if none is. */
    public boolean clearSelection() {
        DecorateView view = selectedView.get();
        // A view removed from the layer (no parent) or already deselected is left alone.
        if (view != null && view.isViewSelected() && view.getParent() != null) {
            view.setViewSelected(false);
            return true;
        }
        return false;
    }

    /**
     * After the screen is recreated: the old selection is gone, and the stickers and texts back
     * in the container get the selection listener.
     */
    public void restoreState(FragmentActivity host, ViewGroup container) {
        selectedView = new WeakReference<>(null);
        // One listener serves all children. It reads the container's children when a selection
        // happens, so children added later are covered once they get it.
        DecorateView.SelectionListener listener = createSelectionListener(container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof DecorateView) {
                ((DecorateView) child).setTextAndStickerSelectedListner(listener);
            }
        }
    }
}
