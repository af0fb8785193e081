/*
 * Settings screen built on the shared title-only layout: it sets the title text and closes when
 * the left image is tapped. Nothing else is wired.
 */
package com.netease.nim.demo.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.netease.nim.demo.R;
import com.sdk.ui.CustomTitlebar;

/**
 * The settings screen: its title bar and back.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the generic layout; the title set below is what distinguishes this screen.
        setContentView(R.layout.title_only_activity);
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.activity_ct);
        titlebar.setTitle("设置");
        titlebar.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
