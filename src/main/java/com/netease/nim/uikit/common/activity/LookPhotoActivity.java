/*
 * Shows one image, loaded by Glide from the "urlOrPath" Intent extra, in a zoomable PhotoView,
 * with a bottom panel that offers only "save to phone". A long press on the image shows the panel
 * and the mask behind it; tapping the mask plays the exit animation and hides the mask. Saving
 * first checks WRITE_EXTERNAL_STORAGE. It then renders the view's drawing cache to a PNG in the
 * external storage root and passes the same bitmap to ImageUtil.saveBitmap. Tapping the image or
 * the title bar's left icon closes the screen.
 */
package com.netease.nim.uikit.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.sdk.util.ImageUtil;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * 大图模式--查看图片
 *
 */
public class LookPhotoActivity extends Activity {

    private final String TAG = LookPhotoActivity.class.getSimpleName();
    private CustomTitlebar activity_ct = null;
    /**
     * Passed straight to Glide.load, so it may be a remote URL or a local file path.
     */
    private String urlOrPath = "";

    /**
     * 显示图片控件
     */
    private PhotoView showImage_iv;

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
     * Intent 传入的类型
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_photo_activity);
        initIntent();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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
        save_to_phone_ll = (LinearLayout) findViewById(R.id.save_to_phone_ll);
        save_to_phone_ll.setVisibility(View.VISIBLE);
        save_to_phone_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The class does not override onRequestPermissionsResult, so when permission is
                // missing this click only asks for it. The save happens on a later click, once the
                // permission has been granted.
                if (ContextCompat.checkSelfPermission(LookPhotoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LookPhotoActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    saveImage();
                }
            }
        });

        take_camera_tv = (TextView) findViewById(R.id.take_camera_tv);
        // This screen has no avatar change, so the camera and album entries are hidden and the
        // popup shows only the save option.
        take_camera_tv.setVisibility(View.GONE);
        photo_album_tv = (TextView) findViewById(R.id.photo_album_tv);
        photo_album_tv.setVisibility(View.GONE);

        select_content_ll = findViewById(R.id.select_content_ll);
        photo_selete_ll = findViewById(R.id.photo_selete_ll);
        photo_selete_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the mask is set to GONE here; the panel just plays its exit animation.
                select_content_ll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_exit_anim));
                photo_selete_ll.setVisibility(View.GONE);
            }
        });

        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        showImage_iv = (PhotoView) findViewById(R.id.showImage_iv);
        // The application context ties the load to the app rather than to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(urlOrPath).into(showImage_iv);
        showImage_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single tap anywhere on the image closes the viewer, as the title bar's back
                // icon does.
                finish();
            }
        });

        showImage_iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The panel is made visible before its enter animation starts, and the mask is
                // shown with it so a tap outside can dismiss it.
                select_content_ll.setVisibility(View.VISIBLE);
                select_content_ll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_enter_anim));
                photo_selete_ll.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }


    /**
     * 保存当前图片
     */
    private void saveImage() {
        // The panel is hidden before the view is captured.
        select_content_ll.setVisibility(View.GONE);
        // The drawing cache renders the view as it is currently displayed, including any PhotoView
        // zoom or pan, not the original image file. If the cache is null, compress throws and the
        // catch below shows the failure toast.
        showImage_iv.setDrawingCacheEnabled(true);
        Bitmap b = showImage_iv.getDrawingCache();
        try {
            String sdPath = this.getSDCardPath() + "/";
            File directory = new File(sdPath);
            // sdPath already ends in "/", so, for example, "/mnt/sdcard/" gives
            // "/mnt/sdcard//<millis>.png". java.io.File collapses the doubled separator.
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
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos); // 保存到本地，压缩格式png
            } finally {
                fos.close();
            }

            // After the PNG is written to the storage root, the same bitmap is also passed to
            // ImageUtil.saveBitmap with the DEFAULT save type.
            ImageUtil.saveBitmap(this, b, ImageUtil.SaveType.DEFAULT);
            ToastUtil.show(getApplicationContext(), "图片已保存，可以去分享了", Toast.LENGTH_LONG);
        } catch (Exception e) {
            // Any failure in path lookup, file creation, writing or ImageUtil lands here and shows
            // the failure toast instead of crashing.
            e.printStackTrace();
            ToastUtil.show(getApplicationContext(), "图片保存失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * 获取sd卡路径
     */
    private String getSDCardPath() {
        // sdcardDir is set only when external storage is mounted; otherwise toString throws,
        // and saveImage reports the failure.
        File sdcardDir = null;
        //判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdcardDir = Environment.getExternalStorageDirectory();
        }
        return sdcardDir.toString();
    }
}
