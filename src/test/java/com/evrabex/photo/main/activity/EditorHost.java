package com.evrabex.photo.main.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of opening the editor, and no more: the device reports OpenGL ES 2, as a phone
 * does (GPUImage checks it), and the Intent is the one the app's previous screen builds.
 */
public final class EditorHost {
    private EditorHost() {
    }

    /** Opens the editor on the photo; extras are further key, value pairs (Integer or String). */
    public static ActivityController<FrameEditorActivity> open(String photoPath, Object... extras) {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 reads as 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

        Intent intent = new Intent(context, FrameEditorActivity.class);
        // These defaults go in before the extras, so a pair with the same key replaces them.
        intent.putExtra("selectedImagePath", photoPath);
        intent.putExtra("orientationImage", 0);
        intent.putExtra("MAX_SIZE", 1024);
        // Extras are read two at a time, and an odd trailing key is skipped. A value that is not
        // an Integer is cast to String, so any other type throws ClassCastException.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        ActivityController<FrameEditorActivity> controller =
                Robolectric.buildActivity(FrameEditorActivity.class, intent).setup();
        // Runs the work that setup posted, so the editor has finished opening when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
