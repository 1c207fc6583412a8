package lib.frame.editor.main.blur;

import android.graphics.Bitmap;

import photo.editor.core.ui.fragment.StickerStateFragment;

/** The effect blur panel: the whole photo blurred, more with the bar. */
public class EffectBlurFragment extends StickerStateFragment {

    public static EffectBlurFragment newInstance() {
        return new EffectBlurFragment();
    }

    @Override
    protected int getStartValue() {
        return 30;
    }

    /** The blur radius grows with the bar up to a twentieth of the photo's shorter side. */
    @Override
    protected Bitmap computeResult(Bitmap source, int value) {
        return blur(source, source.getWidth(), source.getHeight(),
                Math.round(value / 100f * Math.min(source.getWidth(), source.getHeight()) / 20f));
    }
}
