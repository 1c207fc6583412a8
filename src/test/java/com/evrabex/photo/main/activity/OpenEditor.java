package com.evrabex.photo.main.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start. Robolectric is the editor's host here, and EditorHost does the host's part only: the
 * device reports OpenGL ES 2 (GPUImage checks it), the Intent is the one the app's previous screen
 * builds, and the activity is set up. The window is then drawn into target/editor.png (or -Dshot).
 *
 * mvn -B -q test -Dtest=OpenEditor -Dphoto=photo.jpg [-Dextras=OpenTab=2,...] -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpenEditor {

    @Test
    public void open() throws Exception {
        String photo = new File(System.getProperty("photo", "photo.jpg")).getAbsolutePath();
        List<Object> extras = new ArrayList<>();
        // A comma list of key=value; the empty default splits to one empty string, which has no
        // '=' and adds nothing.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                // Split at the first '=', so a value may itself hold '='; a pair without '=' is
                // dropped.
                String value = pair.substring(pair.indexOf('=') + 1);
                extras.add(pair.substring(0, pair.indexOf('=')));
                // Whole numbers with an optional minus go in as Integer, so OpenTab=2 is an int
                // extra; anything else, such as 2.5, stays a String.
                extras.add(value.matches("-?\\d+") ? Integer.valueOf(value) : value);
            }
        }
        FrameEditorActivity activity = EditorHost.open(photo, extras.toArray()).get();
        // An editor that refused the photo is already finishing after setup; its last toast says
        // why, and no window is drawn.
        if (activity.isFinishing()) {
            System.out.println("The editor finished: " + ShadowToast.getTextOfLatestToast());
            return;
        }

        View window = activity.getWindow().getDecorView();
        // The shot takes the decor view's laid-out size: 360x640 dp at xhdpi's 2 px per dp is
        // 720x1280.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File(System.getProperty("shot", "target/editor.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The editor's window: " + file);
    }
}
