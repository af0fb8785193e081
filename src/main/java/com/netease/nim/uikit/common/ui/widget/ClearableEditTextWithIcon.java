/*
 * Edit text whose right compound drawable is the delete image whenever it holds text. The text
 * watcher and setDeleteImage both call showDeleteImage, which replaces only the right slot.
 * onTouchEvent clears the text when a touch ends over that image. setDeleteImage must be called
 * before the image can appear.
 */
package com.netease.nim.uikit.common.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit text with a delete image at its right end while it holds text; tapping the image clears it.
 */
public class ClearableEditTextWithIcon extends EditText {

    private Drawable deleteImage;

    public ClearableEditTextWithIcon(Context context) {
        this(context, null);
    }

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including setText(""), so clearing the text also removes
                // the image.
                showDeleteImage();
            }
        });
    }

    public void setDeleteImage(int resId) {
        // Bounds must be set because setCompoundDrawables draws each drawable with its own bounds.
        deleteImage = getResources().getDrawable(resId);
        deleteImage.setBounds(0, 0, deleteImage.getIntrinsicWidth(), deleteImage.getIntrinsicHeight());
        showDeleteImage();
    }

    private void showDeleteImage() {
        Drawable[] drawables = getCompoundDrawables();
        // Indexes 0 to 3 are left, top, right and bottom, so only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? deleteImage : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is a strip left of the right padding, as wide as the image. For example,
        // width 300, padding 10 and an image 40 wide give x >= 250.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - deleteImage.getBounds().width()) {
            setText("");
            // Returning true consumes the tap, so the base class does not handle it as well.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
