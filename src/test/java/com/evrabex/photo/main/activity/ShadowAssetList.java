package com.evrabex.photo.main.activity;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * The host's asset listing as a device gives it: Robolectric lists the files of sub-folders too
 * ("city/block.png" under "cut"), where a device lists the folder ("city"). Registered for every
 * test and the start in robolectric.properties.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // Robolectric's own listing, with sub-folder files; null passes through unchanged.
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        // Keeps first-seen order and drops repeats, so "city/a.png" and "city/b.png" give a single
        // "city".
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String name : all) {
            names.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        }
        return names.toArray(new String[0]);
    }
}
