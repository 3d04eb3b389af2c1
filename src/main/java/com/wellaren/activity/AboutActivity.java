/*
 * Shows the about layout, with its version line filled from the settings_version string and the
 * app's version name, which is empty when the package lookup fails.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.las.ratitas.fans.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.settings_version, appContext.getAppVersion()));
    }
}
