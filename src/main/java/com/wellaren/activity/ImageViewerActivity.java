/*
 * Hosts the image viewer fragment under a toolbar used as the action bar, and forwards permission
 * results to EasyPermissions.
 */
package com.wellaren.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.las.ratitas.fans.R;
import com.wellaren.fragment.ImageViewerFragment;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Hosts ImageViewerFragment, which reads this activity's intent extras (IMAGE_LINKS,
 * SELECTED_POSITION ...), under a toolbar action bar.
 */
public class ImageViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.image_viewer_toolbar));
        // After recreation the fragment manager restores the existing fragment itself; adding one
        // here as well would put a second viewer on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.image_viewer_content, new ImageViewerFragment())
                    .commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions gets the result with this activity as its receiver, so the activity's
        // permission callbacks, if it has any, are run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
