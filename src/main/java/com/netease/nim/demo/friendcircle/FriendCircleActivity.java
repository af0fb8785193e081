/*
 * Friend-circle screen whose title bar does two things: the left image closes it, and the right
 * text starts SquareReleaseActivity with an int extra "type" set to 0.
 */
package com.netease.nim.demo.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.nim.demo.R;
import com.netease.nim.demo.square.SquareReleaseActivity;
import com.sdk.ui.CustomTitlebar;

/**
 * The friend circle: its title bar opens the post screen for a friend-circle post (type 0).
 */
public class FriendCircleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_circle_activity);
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.activity_ct);
        titlebar.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titlebar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendCircleActivity.this, SquareReleaseActivity.class);
                // The extra is put as an int, so the receiving screen has to read it with
                // getIntExtra; reading it as a string would return null.
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
    }
}
