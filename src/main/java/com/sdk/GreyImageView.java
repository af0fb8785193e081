/*
 * Image view that tints itself while pressed. drawableStateChanged runs on every state change, and
 * the pressed state decides between a translucent grey color filter and none.
 */
package com.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that turns grey while it is pressed.
 */
public class GreyImageView extends ImageView {

    public GreyImageView(Context context) {
        super(context);
    }

    public GreyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setColorFilter(Color.argb(0x66, 0x80, 0x80, 0x80));
        } else {
            // Runs on every state other than pressed, so the tint goes when a press ends or is
            // cancelled. Any color filter set elsewhere is cleared as well.
            clearColorFilter();
        }
    }
}
