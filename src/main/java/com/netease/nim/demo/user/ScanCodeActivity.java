/*
 * Scans QR codes with the camera and, when a code holds a user share link, opens that user's
 * profile and closes itself. The scanner view calls back into this activity through its delegate.
 * Camera preview and recognition start in onStart and are released in onStop, so each return to
 * the foreground resumes scanning. Recognition pauses after every decoded result and restarts
 * unless a profile was opened.
 */
package com.netease.nim.demo.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.contact.activity.OtherUserInfoActivity;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.sdk.ui.CustomTitlebar;

/**
 * 扫一扫
 */
public class ScanCodeActivity extends UI implements QRCodeView.Delegate {

    private final String TAG = ScanCodeActivity.class
            .getSimpleName();
    private CustomTitlebar activity_ct = null;
    private ZXingView mZXingView;
    private TextView my_code_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_code_activity);
        initView();
    }

    private void initView() {
        activity_ct = findView(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mZXingView = findView(R.id.zxingview);
        // Registers this activity for the success and camera-error callbacks below; without it,
        // decoded results are never delivered here.
        mZXingView.setDelegate(this);

        my_code_tv  = findView(R.id.my_code_tv);
        my_code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen that shows the current user's own code; scanning resumes when
                // this activity is started again.
                startActivity(new Intent(getApplicationContext(), UserQrCodeActivity.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mZXingView.startCamera();// 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.startSpot();// 开始识别
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera();// 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();// 销毁二维码扫描控件
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        vibrate();
        mZXingView.stopSpot();// 识别成功，震动，识别结束，停止识别
        if (StringUtil.isNotEmpty(result)) {
            // For a result such as .../shareTo?user=abc, the lowercased text contains
            // "shareto?user", and getQueryParameter returns "abc" as the account. The match
            // ignores case but the parameter lookup does not, so a "User=" key yields a null
            // account.
            if (result.toLowerCase().contains("shareto?user")){
                Uri uri = Uri.parse(result);
                String account = uri.getQueryParameter("user");

                Intent intentUser = new Intent(getApplicationContext(), OtherUserInfoActivity.class);
                intentUser.putExtra("account", account);
                intentUser.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentUser);

                // Only a matching code closes the scanner; any other result leaves this screen
                // open and scanning again.
                finish();
                return;
            }
        }
        // Resumes recognition, which was paused above, for empty or non-matching results.
        mZXingView.startSpot();
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mZXingView.startSpot();
    }

}
