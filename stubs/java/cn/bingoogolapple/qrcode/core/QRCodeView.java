/*
 * Stand-in for the BGA QR code view (cn.bingoogolapple.qrcode), which no registry serves. The
 * camera is a device: this plain stand-in only keeps the preview and scanning states and draws the
 * scan frame while the preview is on. Scan results reach the screen through its Delegate, which is
 * where a test plays the camera.
 */
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class QRCodeView extends FrameLayout {
    private final Paint framePaint = new Paint();
    /**
     * This class never calls the delegate, while the library reports scan results and camera
     * errors through it.
     */
    private Delegate delegate;
    private boolean previewing;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        framePaint.setColor(Color.GREEN);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the back camera's preview, without scanning yet. */
    public void startCamera() {
        previewing = true;
        invalidate();
    }

    /** Starts scanning; opens the preview first if needed. */
    public void startSpot() {
        startCamera();
        spotting = true;
    }

    public void stopSpot() {
        spotting = false;
    }

    /** Stops scanning and the preview, and hides the scan frame. */
    public void stopCamera() {
        stopSpot();
        previewing = false;
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!previewing) return;
        float side = Math.min(getWidth(), getHeight()) * 0.6f;
        float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
