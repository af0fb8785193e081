/*
 * Fills the shared title-only layout with a fixed title and wires the title bar's left image to
 * close the screen; nothing else is loaded.
 */
package com.netease.nim.demo.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.netease.nim.demo.R;
import com.sdk.ui.CustomTitlebar;

/**
 * The nearby people screen: its title bar and back.
 */
public class NearPersonActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_only_activity);
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.activity_ct);
        titlebar.setTitle("附近的人");
        // leftImage is a public field of CustomTitlebar, and tapping it finishes this activity.
        titlebar.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
