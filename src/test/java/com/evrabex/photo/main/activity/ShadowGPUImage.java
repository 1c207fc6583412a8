package com.evrabex.photo.main.activity;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * A plain stand-in for the device's OpenGL ES, which Robolectric does not run: GPUImage's filters
 * are set up for real, and reading the result back gives a copy of the image unfiltered, as the
 * pixels the GPU would draw cannot be had here. Registered in robolectric.properties.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        // Always a new mutable ARGB_8888 bitmap, whatever the input's config; this body never
        // recycles the input, whatever recycle says.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
