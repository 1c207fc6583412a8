package app.shared.core.editor.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.shared.core.editor.common.util.ShopCache;
import app.shared.core.editor.shop.ShopData;
import editor.common.core.feature.adapter.ItemListAdapter;
import neon.light.photo.editor.R;
import photo.editor.core.ui.view.sticker.StickerCallback;
import photo.editor.core.ui.view.sticker.StickerItem;

/**
 * The sticker list of the sticker page: a row of the packs under assets/stickers/<pack>/ and a
 * row of the chosen pack's stickers. A tap on a sticker hands it (an asset item, type 0) to the
 * activity's StickerCallback. The packs it has are also the shop's catalogue (ShopCache).
 */
public class StickerListFragment extends Fragment {
    private static final String STICKER_ROOT = "stickers";

    /** One item per pack: titled with its name, its first sticker as thumbnail. */
    private final List<StickerItem> packs = new ArrayList<>();
    /** The stickers of the selected pack. */
    private final List<StickerItem> stickers = new ArrayList<>();
    private ItemListAdapter packAdapter;
    private ItemListAdapter stickerAdapter;
    private RecyclerView packList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPacks();
        packAdapter = new ItemListAdapter(packs, requireContext(), R.layout.item_overlay_pattern);
        packAdapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                selectPosition(position);
            }
        });
        stickerAdapter = new ItemListAdapter(stickers, requireContext(), R.layout.item_overlay_pattern);
        stickerAdapter.setSelectionEnabled(false);
        stickerAdapter.setShowTitle(false);
        stickerAdapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                ((StickerCallback) requireActivity()).onStickerAdded(item, 0);
            }
        });
        // The pack the editor's Intent names; pack 0 when it names none or an unknown one.
        Bundle arguments = getArguments();
        selectPosition(Math.max(0, arguments == null ? RecyclerView.NO_POSITION : findPosition(arguments.getString("selectedSticker"))));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_list, container, false);
        packList = view.findViewById(R.id.sticker_pack_list);
        packList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        packList.setAdapter(packAdapter);
        RecyclerView stickerList = view.findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        stickerList.setAdapter(stickerAdapter);
        return view;
    }

    /** The position of the pack with that name; RecyclerView.NO_POSITION (-1) when there is none. */
    public int findPosition(String name) {
        for (int i = 0; i < packs.size(); i++) {
            if (packs.get(i).stickerTag.equals(name)) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /** Reads the packs from the assets again. */
    public void reload() {
        loadPacks();
        packAdapter.notifyDataSetChanged();
    }

    /** Selects the pack at that position and lists its stickers; an unknown position does nothing. */
    public void selectPosition(int position) {
        if (position < 0 || position >= packs.size()) {
            return;
        }
        packAdapter.setSelectedPosition(position);
        stickers.clear();
        String folder = STICKER_ROOT + "/" + packs.get(position).stickerTag;
        for (String name : listAssets(folder)) {
            StickerItem sticker = new StickerItem(0, folder + "/" + name);
            sticker.setType(0);
            stickers.add(sticker);
        }
        stickerAdapter.notifyDataSetChanged();
        if (packList != null) {
            packList.scrollToPosition(position);
        }
    }

    /** Selects the pack with that name. */
    public void selectPack(String name) {
        selectPosition(findPosition(name));
    }

    /** Lists the packs that hold stickers, and makes them the shop's catalogue. */
    private void loadPacks() {
        packs.clear();
        for (String name : listAssets(STICKER_ROOT)) {
            String[] files = listAssets(STICKER_ROOT + "/" + name);
            if (files.length > 0) {
                StickerItem pack = new StickerItem(0, STICKER_ROOT + "/" + name + "/" + files[0]);
                pack.stickerTag = name;
                packs.add(pack);
            }
        }
        ShopCache.shopData = new ShopData(new ArrayList<>(packs));
    }

    /** The names in an asset folder; none when it cannot be read. */
    private String[] listAssets(String folder) {
        try {
            return requireContext().getAssets().list(folder);
        } catch (IOException e) {
            return new String[0];
        }
    }
}
