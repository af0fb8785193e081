/*
 * Draws a row of password boxes, six by default, with a filled dot in each box already typed. The
 * controller sets inputCount and calls invalidate after each key press, and onDraw paints the
 * frame, the dividers and one dot per counted digit. Every constructor sets the defaults and then
 * calls init, which converts box sizes from dp to pixels and builds the outline path. Because the
 * path is built only once, later changes to passwordLength or box size do not reshape it.
 */
package com.sdk.passwordinputdialog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.sdk.passwordinputdialog.listener.InputFinishedListener;
import com.sdk.passwordinputdialog.util.DimensionUtils;

public class PassWordView extends View {

    /**
	 * 密码格子框的线的颜色
	 */
    private int lineColor;

    /**
	 * 密码框的线画笔
	 */
    private Paint linePaint;
    /**
	 * 密码的位数
	 */
    int passwordLength;

    /**
	 * 密码框的形状路径
	 */
    private Path boxPath;

    /**
     * 每个格子框的宽
     */
    private int boxWidth;

    /**
     * 每个格子框的高
     */
    private int boxHeight;

    /**
     * 输入密码圆点的半径
     */
    private int dotRadius;

    /**
     * 输入密码的圆点颜色
     */
    private int dotColor;

    /**
     * 输入密码的圆点画笔
     */
    private Paint dotPaint;

    /**
     * 当前输入框所包含的的数字数量
     */
    int inputCount;

    /**
     * Set by the controller and called from the controller's click handler, not from this view.
     */
    InputFinishedListener listener;

    public PassWordView(Context context) {
        super(context);
        lineColor = Color.parseColor("#666666");
        passwordLength = 6;
        // These box sizes are dp values; init turns them into pixels, so they must be set before
        // init runs.
        boxWidth = 44;
        boxHeight = 41;
        dotRadius = 15;
        dotColor = Color.parseColor("#000000");
        inputCount = 0;
        init(context);
    }

    public PassWordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        lineColor = Color.parseColor("#666666");
        passwordLength = 6;
        boxWidth = 44;
        boxHeight = 41;
        dotRadius = 15;
        dotColor = Color.parseColor("#000000");
        inputCount = 0;
        init(context);
    }

    public PassWordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineColor = Color.parseColor("#666666");
        passwordLength = 6;
        boxWidth = 44;
        boxHeight = 41;
        dotRadius = 15;
        dotColor = Color.parseColor("#000000");
        inputCount = 0;
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthValue = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact size the view asks for the whole row, for example 6 boxes of 44 dp
        // each, in pixels, and one box high.
        int sureWidth = widthModel == MeasureSpec.EXACTLY ? widthValue : boxWidth * passwordLength;
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightValue = MeasureSpec.getSize(heightMeasureSpec);
        int sureHeight = heightModel == MeasureSpec.EXACTLY ? heightValue : boxHeight;
        // 设置尺寸
        setMeasuredDimension(sureWidth, sureHeight);
    }

    /**
     * dp to px，并初始化画笔和边框路径
     */
    private void init(Context context) {
        // Only width and height are converted; the dot radius stays 15 raw pixels at every
        // density.
        boxWidth = DimensionUtils.dpToPx(context, boxWidth);
        boxHeight = DimensionUtils.dpToPx(context, boxHeight);
        // 边框的画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        // 边线的路径
        boxPath = new Path();
        boxPath.moveTo(0, 0);
        // The frame spans passwordLength boxes, starting at the top-left corner.
        boxPath.lineTo(boxWidth * passwordLength, 0);
        boxPath.lineTo(boxWidth * passwordLength, boxHeight);
        boxPath.lineTo(0, boxHeight);
        boxPath.close();
        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);
    }

    /**
     * 画密码框
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Both strokes share one paint, so the width is set again on every draw: thicker for the
        // frame, thinner for the dividers.
        linePaint.setStrokeWidth(5);
        canvas.drawPath(boxPath, linePaint);
        linePaint.setStrokeWidth(3);
        // 画竖线
        for (int i = 1; i < passwordLength; i++) {
            // One divider at each inner box boundary, passwordLength minus one in all.
            canvas.drawLine(boxWidth * i, 0, boxWidth * i, boxHeight, linePaint);
        }

        // 画小圆点
        if (inputCount != 0) {
            for (int v = 1; v <= inputCount; v++) {
                // Dot v is centred in box v: with a 100 px box, the third dot lands at x = 300 -
                // 50 = 250.
                canvas.drawCircle(boxWidth * v - boxWidth / 2, boxHeight / 2, dotRadius, dotPaint);
            }
        }
    }
}
