/*
 * Builds a title bar from an inflated layout with optional left and right image and text buttons,
 * a title and a bottom divider. Styled XML attributes are read once in the constructor and applied
 * straight away. A zero image resource or empty text hides that element; text colours default to
 * gray, sizes to 14sp and the background to white. The button views are public so callers can
 * change them or attach handlers later, and setTitle hides the title when given empty text.
 */
package com.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;

public class CustomTitlebar extends RelativeLayout implements View.OnClickListener {

    /*** 标题栏背景 */
    private RelativeLayout backgroundLayout;
    public ImageView leftImage;
    public TextView leftText;
    private TextView titleView;
    public TextView rightText;
    public ImageView rightImage;
    /*** 标题栏底部分割线 */
    private View divider;

    private int leftImageRes;
    private String leftButtonText;
    private int leftTextColor;
    private int leftTextSize;

    private int titleBackgroundColor;
    private String titleText;
    private int titleTextColor;
    private int titleTextSize;

    private int rightImageRes;
    private String rightButtonText;
    private int rightTextColor;
    private int rightTextSize;
    public CustomTitlebar(Context context) {
        // Chains to the two-argument constructor with null attributes, so every default value
        // applies.
        this(context, null);
    }

    public CustomTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates with this view as parent and attaches the result, so the children below are
        // found through this.
        inflate(context, R.layout.actionbar, this);

        backgroundLayout = (RelativeLayout) findViewById(R.id.relay_background);

        leftImage = (ImageView) findViewById(R.id.iv_left);
        leftText = (TextView) findViewById(R.id.tv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightText = (TextView) findViewById(R.id.tv_right);
        rightImage = (ImageView) findViewById(R.id.iv_right);
        divider = findViewById(R.id.line);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomTitlebar);

        // button left
        leftImageRes = arr.getResourceId(R.styleable.CustomTitlebar_left_button_image, 0);
        leftButtonText = arr.getString(R.styleable.CustomTitlebar_left_button_text);
        leftTextColor = arr.getColor(R.styleable.CustomTitlebar_left_button_textColor, Color.GRAY);
        // Sizes are read in pixels and later applied with COMPLEX_UNIT_PX, so they are not scaled
        // a second time.
        leftTextSize = arr.getDimensionPixelSize(R.styleable.CustomTitlebar_left_button_textSize, getDefaultTextSize(context));

        // title
        titleBackgroundColor = arr.getColor(R.styleable.CustomTitlebar_custom_title_background, Color.WHITE);
        titleText = arr.getString(R.styleable.CustomTitlebar_title_text);
        titleTextColor = arr.getColor(R.styleable.CustomTitlebar_title_textColor, Color.GRAY);
        titleTextSize = arr.getDimensionPixelSize(R.styleable.CustomTitlebar_title_textSize, getDefaultTextSize(context));

        // button right
        rightImageRes = arr.getResourceId(R.styleable.CustomTitlebar_right_button_image, 0);
        rightButtonText = arr.getString(R.styleable.CustomTitlebar_right_button_text);
        rightTextColor = arr.getColor(R.styleable.CustomTitlebar_right_button_textColor, Color.GRAY);
        rightTextSize = arr.getDimensionPixelSize(R.styleable.CustomTitlebar_right_button_textSize, getDefaultTextSize(context));

        // The divider shows unless show_line is set to false.
        divider.setVisibility(arr.getBoolean(R.styleable.CustomTitlebar_show_line, true) ? View.VISIBLE : View.GONE);
        backgroundLayout.setBackgroundColor(titleBackgroundColor);

        /*** 设置显示标题 */
        setTitle(titleText);
        // Size and colour are applied even when the title is hidden, so a later setTitle shows
        // text that is already styled.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.setTextColor(titleTextColor);

        /*** button left */
        if (leftImageRes == 0) {
            // Image and text on each side are handled separately, so both can show at once.
            leftImage.setVisibility(View.GONE);
        } else {
            leftImage.setVisibility(View.VISIBLE);
            leftImage.setImageResource(leftImageRes);
        }
        if (TextUtils.isEmpty(leftButtonText)) {
            leftText.setVisibility(View.GONE);
        } else {
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(leftButtonText);
        }
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        leftText.setTextColor(leftTextColor);

        /*** button right */
        if (rightImageRes == 0) {
            rightImage.setVisibility(View.GONE);
        } else {
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(rightImageRes);
        }
        if (TextUtils.isEmpty(rightButtonText)) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(rightButtonText);
        }
        rightText.setTextColor(rightTextColor);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);

        // All values were copied into fields first, since the array must not be used after
        // recycle.
        arr.recycle();
    }

    /**
     * 显示内容，如果内容为空，隐藏此view
     */
    public final void setTitle(String titleText) {
        // Null or empty text hides the view instead of leaving a blank gap; any non-empty value
        // makes it visible again.
        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing, and the constructor never registers this view as a click listener.
     */
    @Override
    public void onClick(View v) {
    }

    private static int getDefaultTextSize(Context context) {
        // 14sp is scaled by the display metrics and truncated to whole pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context
                .getResources().getDisplayMetrics());
    }


}
