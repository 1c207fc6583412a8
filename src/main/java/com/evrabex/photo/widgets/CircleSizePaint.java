package com.evrabex.photo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round preview of the eraser brush shown while its bars move: a circle whose diameter is
 * size percent of the view, solid in its inner hardness percent and fading out beyond.
 */
public class CircleSizePaint extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean show;
    private int size = 50;
    private int hardness = 50;

    public CircleSizePaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        outlinePaint.setColor(Color.WHITE);
    }

    public void setShow(boolean show) {
        this.show = show;
        invalidate();
    }

    /** 0..100 percent of the view's smaller side. */
    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    /** 0..100: the share of the radius drawn solid. */
    public void setHardness(int hardness) {
        this.hardness = hardness;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f * Math.max(0, Math.min(100, size)) / 100f;
        if (radius < 1f) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float solid = Math.max(0f, Math.min(0.999f, hardness / 100f));
        paint.setShader(new RadialGradient(centerX, centerY, radius, new int[]{Color.WHITE, Color.WHITE, Color.TRANSPARENT},
                new float[]{0f, solid, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.drawCircle(centerX, centerY, radius, outlinePaint);
    }
}
