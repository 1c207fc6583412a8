package com.evrabex.photo.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import editor.common.core.feature.edit.util.BitmapUtils;
import neon.light.photo.editor.R;

/** Shows the image the editor saved (extra KEY_CHOOSE, its path) and shares it. */
public class SaveAndShareActivity extends Activity {
    /** Long side of the shown image. */
    private static final int PREVIEW_SIZE = 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);
        final File file = new File(getIntent().getStringExtra("KEY_CHOOSE"));
        ((ImageView) findViewById(R.id.saved_image)).setImageBitmap(
                BitmapUtils.decodeScaledBitmap(file.getPath(), PREVIEW_SIZE));
        findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The receiving app reads the file through the FileProvider Uri it is granted.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, BitmapUtils.getFileUri(SaveAndShareActivity.this, file, false));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
