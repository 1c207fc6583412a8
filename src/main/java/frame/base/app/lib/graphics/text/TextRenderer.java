package frame.base.app.lib.graphics.text;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/** Lays out and draws a text, the same way on the screen and in the saved image. */
public final class TextRenderer {
    private TextRenderer() {
    }

    /** The text centred in lines no wider than maxWidth (at least as wide as its longest word needs). */
    public static StaticLayout createLayout(TextData data, int maxWidth) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(data.color);
        paint.setTextSize(data.textSize);
        String text = data.text == null ? "" : data.text;
        int width = (int) Math.ceil(Math.min(Math.max(1, maxWidth), Layout.getDesiredWidth(text, paint)));
        return new StaticLayout(text, paint, Math.max(1, width), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
    }

    /** Draws the text in its frame, starting at (0, 0) of the canvas's current matrix. */
    public static void drawText(Canvas canvas, TextData data, int maxWidth) {
        if (!data.isHidden()) {
            createLayout(data, maxWidth).draw(canvas);
        }
    }
}
