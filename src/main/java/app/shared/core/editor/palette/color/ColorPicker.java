package app.shared.core.editor.palette.color;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import neon.light.photo.editor.R;
import photo.editor.core.main.collage.common.ColorPalette;

/**
 * The sticker colour list: swatch 0 is the original colour, swatch i is ColorPalette.colors[i - 1].
 * A tap reports the swatch's position; the selected swatch has a white ring.
 */
public class ColorPicker extends RecyclerView.Adapter<ColorPicker.SwatchHolder> {
    public interface ColorPickerListener {
        void onColorPicked(int position);
    }

    private static final int ORIGINAL_COLOR = 0xFF616161;
    private final Context context;
    private final int swatchSize;
    private ColorPickerListener listener;
    private boolean autoSelect;
    private int selectedPosition;

    public ColorPicker(Context context) {
        this.context = context;
        swatchSize = Math.round(48 * context.getResources().getDisplayMetrics().density);
    }

    /** When true a tap also marks the tapped swatch; otherwise only selectColor marks one. */
    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }

    public void setOnColorSelectedListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    /** Marks the swatch at this position. */
    public void selectColor(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return ColorPalette.colors.length + 1;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView swatch = new TextView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchSize / 8, swatchSize / 8, swatchSize / 8, swatchSize / 8);
        swatch.setLayoutParams(params);
        swatch.setGravity(Gravity.CENTER);
        swatch.setTextColor(Color.WHITE);
        swatch.setTextSize(10);
        return new SwatchHolder(swatch);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        TextView swatch = (TextView) holder.itemView;
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(position == 0 ? ORIGINAL_COLOR : ColorPalette.colors[position - 1]);
        if (position == selectedPosition) {
            background.setStroke(Math.max(2, swatchSize / 16), Color.WHITE);
        }
        swatch.setBackground(background);
        swatch.setText(position == 0 ? context.getString(R.string.color_original) : "");
        swatch.setOnClickListener(view -> {
            int tapped = holder.getAdapterPosition();
            if (tapped == RecyclerView.NO_POSITION) {
                return;
            }
            if (autoSelect) {
                selectColor(tapped);
            }
            if (listener != null) {
                listener.onColorPicked(tapped);
            }
        });
    }

    public static class SwatchHolder extends RecyclerView.ViewHolder {
        SwatchHolder(TextView swatch) {
            super(swatch);
        }
    }
}
