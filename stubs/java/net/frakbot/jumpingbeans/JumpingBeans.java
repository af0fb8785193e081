/*
 * Stand-in for the JumpingBeans library (net.frakbot.jumpingbeans), which no registry serves:
 * appends three dots to a TextView and makes them jump one after another.
 */
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

public final class JumpingBeans {

    private static final String DOTS = "...";
    private static final int LOOP_MS = 1300;

    private final TextView textView;
    private boolean appendDots;

    private JumpingBeans(TextView textView) {
        this.textView = textView;
    }

    public static JumpingBeans with(TextView textView) {
        return new JumpingBeans(textView);
    }

    public JumpingBeans appendJumpingDots() {
        appendDots = true;
        return this;
    }

    /**
     * Unlike the JumpingBeans library, whose stopJumping() ends the animation and removes the
     * spans, this stub gives no way to stop it: each span's animator repeats forever from build()
     * on.
     */
    public JumpingBeans build() {
        CharSequence text = textView.getText();
        if (appendDots && !text.toString().endsWith(DOTS)) {
            text = text + DOTS;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int start = builder.length() - DOTS.length();
        for (int i = 0; i < DOTS.length() && start >= 0; i++) {
            builder.setSpan(new JumpingSpan(textView, i * LOOP_MS / 6), start + i, start + i + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        return this;
    }

    /** Shifts one character up and down on a repeating animation. */
    private static final class JumpingSpan extends MetricAffectingSpan implements ValueAnimator.AnimatorUpdateListener {
        private final TextView host;
        private final ValueAnimator animator;
        private int shift;

        JumpingSpan(TextView host, int delay) {
            this.host = host;
            animator = ValueAnimator.ofFloat(0f, 1f, 0f);
            animator.setDuration(LOOP_MS / 2);
            animator.setStartDelay(delay);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(this);
            animator.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            shift = (int) (-host.getTextSize() / 4 * (float) animation.getAnimatedValue());
            host.invalidate();
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.baselineShift += shift;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.baselineShift += shift;
        }
    }
}
