package com.evrabex.photo.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.core.editor.common.util.ShopCache;
import editor.common.core.feature.adapter.ItemListAdapter;
import neon.light.photo.editor.R;
import photo.editor.core.ui.view.sticker.StickerItem;

/**
 * The sticker shop: lists the catalogue (ShopCache.shopData). The packs in it are already in the
 * app, so a tap returns the pack's name (is_use_sticker) with is_download_completed false, and
 * the editor selects that pack.
 */
public class ShopActivity extends Activity {
    private static final int COLUMNS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        ItemListAdapter adapter = new ItemListAdapter(ShopCache.shopData.getItems(), this,
                R.layout.item_overlay_pattern);
        adapter.setSelectionEnabled(false);
        adapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                Intent result = new Intent();
                result.putExtra("is_use_sticker", item.stickerTag);
                result.putExtra("is_download_completed", false);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        RecyclerView list = findViewById(R.id.shop_list);
        list.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        list.setAdapter(adapter);
    }
}
