package frame.base.app.lib.graphics.text;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;

import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;

/** A text on the photo, moved, scaled and turned like a sticker. */
public class TextStickerView extends DecorateView {
    private final TextData textData;
    private StaticLayout layout;

    public TextStickerView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
        // Laid out against the screen width until this view has its own.
        layout = TextRenderer.createLayout(textData, getResources().getDisplayMetrics().widthPixels);
    }

    /** The text with its current screen matrix. */
    public TextData getTextData() {
        textData.getMatrix().set(stickerMatrix);
        return textData;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        layout = TextRenderer.createLayout(textData, width);
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    protected float getContentWidth() {
        return layout.getWidth();
    }

    @Override
    protected float getContentHeight() {
        return layout.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        layout.draw(canvas);
    }
}
