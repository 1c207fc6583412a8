package app.photo.core.ui.fragment;

import androidx.fragment.app.Fragment;

/** A fragment in the activity's back chain. Nothing in the app creates it yet. */
public class BitmapHelper extends Fragment {

    /** The back press while it shows: it closes. */
    public void handleBack() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
