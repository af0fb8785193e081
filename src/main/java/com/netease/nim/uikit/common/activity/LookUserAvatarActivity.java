/*
 * Shows a user's avatar from the "urlOrPath" Intent extra in a plain ImageView, with a popup
 * opened from the title bar's right icon. The popup offers camera capture, gallery pick and save;
 * with type 1 the camera and gallery entries are hidden. Capture and pick go through a TakePhoto
 * instance wrapped in a permission proxy. Its invoke callback checks permissions before each call
 * and keeps the pending call while the user answers. onCreate, onSaveInstanceState,
 * onActivityResult and onRequestPermissionsResult each forward to that instance or to
 * PermissionManager. The results come back in takeSuccess, takeFail and takeCancel, which only
 * log. Saving follows the same drawing-cache-to-PNG path as the photo viewer. Permission request
 * code 1 is handled here so that the save runs once access is granted.
 */
package com.netease.nim.uikit.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.sdk.util.ImageUtil;
import com.sdk.net.LogUtil2;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * 大图模式--查看用户头像
 */
public class LookUserAvatarActivity extends Activity implements TakePhoto.TakeResultListener, InvokeListener {

    private final String TAG = LookUserAvatarActivity.class.getSimpleName();
    private CustomTitlebar activity_ct = null;
    /**
     * Passed straight to Glide.load as either a URL or a local path.
     */
    private String urlOrPath = "";

    /**
     * 显示图片控件
     */
    private ImageView showImage_iv;

    /**
     * 保存到手机按钮
     */
    private LinearLayout save_to_phone_ll;

    /**
     * 弹出照相机，相册，保存布局
     */
    private View select_content_ll;

    /**
     * 遮罩区域
     */
    private View photo_selete_ll;

    /**
     * 拍照
     */
    private TextView take_camera_tv;
    /**
     * 从相册里面选取
     */
    private TextView photo_album_tv;

    /**
     * 0:可以修改头像； 1：不能修改头像
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto is created and given the saved state before super.onCreate. This gives it any
        // pending capture URI back after the activity is recreated.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_user_avatar_activity2);
        initIntent();
        initView();
        // The instance already exists by this point, so this call only returns it.
        getTakePhoto();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto stores its own in-flight state alongside the activity's, matching the restore
        // done in onCreate.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera, gallery and crop results must reach TakePhoto. It then calls takeSuccess,
        // takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 读取 Intent 参数
     */
    private void initIntent() {
        urlOrPath = getIntent().getStringExtra("urlOrPath");
        LogUtil.e(TAG, "urlOrPath:" + urlOrPath);
        type = getIntent().getIntExtra("type", 0);
    }

    /**
     * 初始化View
     */
    private void initView() {
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        showImage_iv = (ImageView) findViewById(R.id.showImage_iv);
        Glide.with(getApplicationContext()).load(urlOrPath).into(showImage_iv);
        // The right title-bar icon is the only way this screen opens the popup. The lookups of
        // select_content_ll and photo_selete_ll below run before any click can happen.
        activity_ct.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_content_ll.setVisibility(View.VISIBLE);
                select_content_ll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_enter_anim));
                photo_selete_ll.setVisibility(View.VISIBLE);
            }
        });


        select_content_ll = findViewById(R.id.select_content_ll);
        photo_selete_ll = findViewById(R.id.photo_selete_ll);
        photo_selete_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_content_ll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_exit_anim));
                photo_selete_ll.setVisibility(View.GONE);
            }
        });

        take_camera_tv = (TextView) findViewById(R.id.take_camera_tv);
        photo_album_tv = (TextView) findViewById(R.id.photo_album_tv);

        take_camera_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A 1:1 aspect ratio gives a square crop, using the library's own cropper.
                CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
                // The leading "/" is part of the child name. So with the external root "/sdcard",
                // the file is "/sdcard/yx/android<millis>.jpg": its parent is "yx", and "android"
                // is a prefix of the file name.
                File file = new File(Environment.getExternalStorageDirectory(), "/yx/android" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();

                // The compressed result is limited to a size of 102400 and a maximum pixel value
                // of 800.
                CompressConfig options = new CompressConfig.Builder().setMaxSize(102400).setMaxPixel(800).create();
                options.enableReserveRaw(false);
                // The takePhoto field is used directly here. It is set by getTakePhoto in
                // onCreate, before any click can reach this code.
                takePhoto.onEnableCompress(options, false);

                Uri imageUri = Uri.fromFile(file);
                // The photo is written to imageUri and then cropped. Only the mask is hidden; the
                // panel itself stays visible.
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
                photo_selete_ll.setVisibility(View.GONE);
            }
        });

        photo_album_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
                File file = new File(Environment.getExternalStorageDirectory(), "/yx/android" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();

                Uri imageUri = Uri.fromFile(file);
                CompressConfig options = new CompressConfig.Builder().setMaxSize(102400).setMaxPixel(800).create();
                options.enableReserveRaw(false);
                // Only the gallery path turns pixel compression on explicitly. The camera path
                // keeps the CompressConfig default.
                options.enablePixelCompress(true);
                takePhoto.onEnableCompress(options, false);
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
                photo_selete_ll.setVisibility(View.GONE);
            }
        });

        save_to_phone_ll = (LinearLayout) findViewById(R.id.save_to_phone_ll);
        save_to_phone_ll.setVisibility(View.VISIBLE);
        save_to_phone_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses request code 1. onRequestPermissionsResult saves once it is granted.
                if (ContextCompat.checkSelfPermission(LookUserAvatarActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LookUserAvatarActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    // Permission is already granted, so the save runs at once. Otherwise it runs
                    // from onRequestPermissionsResult.
                    saveImage();
                }
            }
        });


        // Any value other than 1, including the default 0 when the extra is absent, keeps the
        // camera and gallery entries.
        if (type == 1) {
            take_camera_tv.setVisibility(View.GONE);
            photo_album_tv.setVisibility(View.GONE);
        }


    }

    /**
     * 保存当前图片
     */
    private void saveImage() {
        select_content_ll.setVisibility(View.GONE);
        // The drawing cache captures the ImageView as displayed. If the cache is null, compress
        // throws inside the try and shows the failure toast.
        showImage_iv.setDrawingCacheEnabled(true);
        Bitmap b = showImage_iv.getDrawingCache();
        try {
            String sdPath = this.getSDCardPath() + "/";
            File directory = new File(sdPath);
            // sdPath already ends in "/", so the name has "//" before "<millis>.png", which
            // java.io.File normalizes.
            String fileName = sdPath + "/" + System.currentTimeMillis() + ".png";
            File f = new File(fileName);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(f);
            try {
                b.compress(Bitmap.CompressFormat.PNG, 100, fos); // 保存到本地，压缩格式png
            } finally {
                fos.close();
            }

            // After the PNG is written to the storage root, the same bitmap is also passed to
            // ImageUtil.saveBitmap.
            ImageUtil.saveBitmap(this, b, ImageUtil.SaveType.DEFAULT);
            ToastUtil.show(getApplicationContext(), "图片已保存，可以去分享了", Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getApplicationContext(), "图片保存失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * 获取sd卡路径
     */
    private String getSDCardPath() {
        File sdcardDir = null;
        //判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdcardDir = Environment.getExternalStorageDirectory();
        }
        return sdcardDir.toString();
    }

    @Override
    public void takeSuccess(TResult result) {
        // The successful result is only logged. The original path is read for the log and is not
        // shown or uploaded here.
        LogUtil2.debug(TAG, "takeSuccess:" + result.getImage().getOriginalPath());
        String path = result.getImage().getOriginalPath();
        LogUtil2.info(TAG, "path:" + path);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        LogUtil2.debug(TAG, "takeFail");

    }

    @Override
    public void takeCancel() {
        LogUtil2.debug(TAG, "takeCancel");
    }


    /**
     * Created lazily by getTakePhoto. It is the proxied instance, so every call on it passes
     * through invoke first.
     */
    private TakePhoto takePhoto;
    /**
     * Holds the TakePhoto call that is waiting on a permission answer, so handlePermissionsResult
     * can resume it.
     */
    private InvokeParam invokeParam;

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // The returned type tells the proxy whether to run the call now. WAIT means a permission
        // request is in progress.
        PermissionManager.TPermissionType result = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        // 等待权限申请结果时保留调用参数
        if (PermissionManager.TPermissionType.WAIT.equals(result)) this.invokeParam = invokeParam;
        return result;
    }

    /**
     * Only one instance is ever built. Later calls return the cached proxy, so lifecycle
     * forwarding and click handlers share its state.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // 通过代理绑定，调用前先经过 invoke 检查权限
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The length check guards against an empty result array when the request is interrupted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the save button's request; TakePhoto's own requests go to PermissionManager.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) saveImage();
        // Every result, including code 1, is also passed to PermissionManager. It resumes the
        // saved invokeParam if one is waiting.
        PermissionManager.TPermissionType result = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, result, invokeParam, this);
    }

    private MyHandler myHandler = new MyHandler();

    /**
     * Maps message codes to toasts. Code 1 reports success and closes the screen, code 0 reports
     * failure with descMsg appended, and codes 1012, 2016 and 1054 each show their own fixed
     * message.
     */
    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtil.show(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT);
                    finish();
                    break;
                case 0:
                    ToastUtil.show(getApplicationContext(), "设置失败:" + descMsg, Toast.LENGTH_SHORT);
                    break;
                case 1012:
                    ToastUtil.show(getApplicationContext(), "设置头像成功", Toast.LENGTH_SHORT);
                    break;
                case 2016:
                    ToastUtil.show(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT);
                    break;
                case 1054:
                    ToastUtil.show(getApplicationContext(), "更改成功", Toast.LENGTH_SHORT);
                    break;
            }
        }
    }

    /**
     * Appended to the failure toast for message code 0. The empty default leaves only the fixed
     * text.
     */
    private String descMsg = "";
}
