/*
 * A loading row, inflated from a layout, whose text gets animated jumping dots appended in the
 * constructor.
 */
package com.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;

public class MyLoadingLayout extends LinearLayout {

    private TextView loadingText;

    public MyLoadingLayout(Context context) {
        this(context, null);
    }

    public MyLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.common_loading_layout, this);
        loadingText = (TextView) findViewById(R.id.loading_tv);
        // The dots are appended to the text the view holds at construction.
        net.frakbot.jumpingbeans.JumpingBeans.with(loadingText).appendJumpingDots().build();
    }

}
