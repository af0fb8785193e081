/*
 * Full-screen view of one photo of a post in progress, loaded by Glide from a path or URL string.
 * This screen changes nothing itself. The delete action posts an event with the position and
 * closes, and whichever screen is subscribed removes the photo.
 */
package com.netease.nim.demo.square;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.nim.demo.R;
import com.sdk.ui.CustomTitlebar;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows a photo of the post being written (extras "position", "urlOrPath"); "删除" takes it out
 * of the post by posting DeletePhotoEventMsg with its position.
 */
public class SquarePhotoDeleteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.square_photo_delete_activity);

        // Final so the click listener can capture it; -1 when the extra is absent.
        final int position = getIntent().getIntExtra("position", -1);
        Glide.with(this).load(getIntent().getStringExtra("urlOrPath")).into((ImageView) findViewById(R.id.showImage_iv));

        CustomTitlebar activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        activity_ct.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain post reaches only subscribers registered at this moment; if none is
                // registered, the photo stays.
                EventBus.getDefault().post(new DeletePhotoEventMsg(position));
                finish();
            }
        });
    }
}
