package editor.common.core.feature.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import neon.light.photo.editor.R;
import photo.editor.core.ui.view.sticker.StickerItem;

/**
 * The one list form of the editor: a RecyclerView adapter of StickerItems. Each row is inflated
 * from the given item layout; its thumbnail comes from the item's resId when > 0, else from the
 * asset at assetPath, else from the item's bitmap, and its title from stickerTag. The layouts hold
 * item_thumbnail and, where the list has them, item_title and item_badge.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ItemHolder> {
    /** How much larger the selected item is shown while setScaleSelected is on. */
    private static final float SELECTED_SCALE = 1.15f;

    public interface OnItemClickListener {
        void onItemClick(StickerItem item, int position);
    }

    private List<StickerItem> items;
    private final Context context;
    private final int layoutRes;
    private OnItemClickListener listener;
    /** -1 means no item is selected. */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private boolean selectionEnabled = true;
    private boolean scaleSelected;
    private boolean showTitle = true;
    private boolean showBadge = true;

    public ItemListAdapter(List<StickerItem> items, Context context, int layoutRes) {
        this.items = items;
        this.context = context;
        this.layoutRes = layoutRes;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    /** Marks the selected item with a coloured background. */
    public void setSelectionEnabled(boolean enabled) {
        selectionEnabled = enabled;
        notifyDataSetChanged();
    }

    /** Shows the selected item larger than the others. */
    public void setScaleSelected(boolean scale) {
        scaleSelected = scale;
        notifyDataSetChanged();
    }

    /** Shows or hides the items' titles (layouts with item_title). */
    public void setShowTitle(boolean show) {
        showTitle = show;
        notifyDataSetChanged();
    }

    /** Shows or hides the check badge on the selected item (layouts with item_badge). */
    public void setShowBadge(boolean show) {
        showBadge = show;
        notifyDataSetChanged();
    }

    /** Replaces the listed items; the caller notifies the change. */
    public void setItems(List<StickerItem> items) {
        this.items = items;
    }

    public StickerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        StickerItem item = items.get(position);
        boolean selected = position == selectedPosition;
        if (item.resId > 0) {
            holder.thumbnail.setImageResource(item.resId);
        } else if (item.assetPath != null) {
            holder.thumbnail.setImageBitmap(loadAsset(item.assetPath));
        } else {
            holder.thumbnail.setImageBitmap(item.getBitmap());
        }
        if (holder.title != null) {
            holder.title.setText(item.stickerTag);
            holder.title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }
        if (holder.badge != null) {
            holder.badge.setVisibility(showBadge && selected ? View.VISIBLE : View.GONE);
        }
        // The selected item is marked with the accent colour behind it.
        holder.itemView.setBackgroundColor(selectionEnabled && selected
                ? ContextCompat.getColor(context, R.color.accent) : Color.TRANSPARENT);
        float scale = scaleSelected && selected ? SELECTED_SCALE : 1f;
        holder.itemView.setScaleX(scale);
        holder.itemView.setScaleY(scale);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int clicked = holder.getAdapterPosition();
                if (listener != null && clicked != RecyclerView.NO_POSITION) {
                    listener.onItemClick(items.get(clicked), clicked);
                }
            }
        });
    }

    /** Decodes an asset image; null when it cannot be read. */
    private Bitmap loadAsset(String path) {
        try (InputStream stream = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView badge;

        ItemHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.item_thumbnail);
            title = itemView.findViewById(R.id.item_title);
            badge = itemView.findViewById(R.id.item_badge);
        }
    }
}
