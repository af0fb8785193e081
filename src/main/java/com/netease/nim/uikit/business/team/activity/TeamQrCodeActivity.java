/*
 * Shows a team's QR code card. The team id, icon and name come from intent extras. A QR image is
 * loaded from a URL that encodes a share link built from this team and the current account, and
 * the team name, number and avatar fill the card. The title bar's right image reveals an overlay
 * with save and share actions, and tapping the overlay hides it. Saving captures the whole
 * window's drawing cache to a PNG on external storage after a storage permission check, while
 * sharing downloads a poster bitmap through Glide and sends it as an image message through the
 * WeChat SDK.
 */
package com.netease.nim.uikit.business.team.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.sdk.util.ImageUtil;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.image.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

/**
 * 群二维码名片
 */
public class TeamQrCodeActivity extends UI {
    private final String TAG = TeamQrCodeActivity.class.getSimpleName();


    private static final int THUMB_SIZE = 500;

    private CustomTitlebar activity_ct = null;// 标题
    private ImageView qr_code_iv;// 二维码
    private ImageView my_user_iv;// 头像
    private TextView my_nickname_tv;// 昵称
    private ImageView my_sex_iv;// 性别
    private TextView my_number_tv;// 群号
    private RelativeLayout my_ll;
    private LinearLayout save_to_phone_ll;// 保存到手机和分享
    private TextView share_to_wx_tv;// 分享到微信
    private TextView save_to_phone_tv;// 保存相册
    private TextView tip_tv;// 提示语

    /**
     * showUrl is the QR image request, and sharePhotoUrl is the poster fetched when sharing;
     * initData builds both.
     */
    private String showUrl;
    private String sharePhotoUrl;
    private String teamId;
    private String icon;
    private String teamName;

    /**
     * Created and registered again on every call to doShareToWx.
     */
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_qr_code_activity);
        // Extras must be read before initData builds its URLs from teamId, and initView must run
        // before initData so the views it fills already exist.
        initIntent();
        initView();
        initData();
        // activity_ct is assigned in initView, so this listener can only be attached after that
        // call.
        activity_ct.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save_to_phone_ll.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initIntent() {
        teamId = getIntent().getStringExtra("teamId");
        icon = getIntent().getStringExtra("icon");
        teamName = getIntent().getStringExtra("name");
    }

    private void initData() {
        // The share link is URL-encoded before it becomes the text parameter of the QR request, so
        // its own separators are not read as parameters of the outer URL.
        String url = "http://app.qrshare.example/shareto?group=" + teamId + "&tjid=" + NimUIKit.getAccount();
        url = URLEncoder.encode(url);
        sharePhotoUrl = "http://api.qrshare.example/GetPoster?group=" + teamId + "&tjid=" + NimUIKit.getAccount();
        // The current time is appended, so each visit produces a different request URL.
        showUrl = "http://api.qrshare.example/QrCode?text=" + url + "&time=" + System.currentTimeMillis();
        Log.e(TAG, "showUrl:" + showUrl);
        ImageLoader.loadImage(getApplicationContext(), showUrl, qr_code_iv, R.drawable.default_photo);

        setAvatar();

        // When teamId or teamName is empty, the view keeps whatever text its layout gives it.
        if (StringUtil.isNotEmpty(teamId)) {
            my_number_tv.setText("群号:" + teamId);
        }

        if (StringUtil.isNotEmpty(teamName)) {
            my_nickname_tv.setText("" + teamName);
        }

        my_sex_iv.setVisibility(View.GONE);

    }

    // 仅获取一次图片的写法
    private void loadImageSimpleTarget(String url) {
        // Loads a bitmap into the shared target, whose callback starts the share. Only
        // onResourceReady is overridden, so a failed load sends nothing.
        Glide.with(getApplicationContext()).asBitmap().load(url).into(target);
    }

    // 创建一个 SimpleTarget 来获取加载完成的 Bitmap
    private SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            Log.i(TAG, "下载图片完成");
            doShareToWx(resource);
        }
    };

    /**
     * 分享到微信
     */
    private void doShareToWx(Bitmap bmp) {
        // The same id string is used both to create the API object and to register it.
        String APP_ID = "YOUR_WECHAT_APP_ID";
        api = WXAPIFactory.createWXAPI(getApplicationContext(), APP_ID);
        api.registerApp(APP_ID);
        WXImageObject imageObject = new WXImageObject();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        // The whole bitmap becomes imageData as PNG bytes; needRecycle is false, so the bitmap is
        // left intact for its owner.
        imageObject.imageData = bmpToByteArray(bmp, false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // WXSceneSession sends the image to a chat rather than to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;
        api.sendReq(req);
    }

    /**
     * 设置头像
     */
    private void setAvatar() {
        ImageLoader.loadImage(getApplicationContext(), icon, my_user_iv,
                R.drawable.group_default_avatar);
    }

    /**
     * 将图片转换为字节。
     *
     * @param bmp         图片对象
     * @param needRecycle 是否需要回收
     * @return byte数组
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
                                        final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // With needRecycle true the bitmap is unusable once this returns, so callers passing true
        // must not touch it again.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        // A close failure is only printed; the bytes were already copied out, so the result is
        // still returned.
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void initView() {
        tip_tv = (TextView) findViewById(R.id.tip_tv);
        tip_tv.setText("用星信扫描上方的二维码，加入群聊");

        // 标题
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        qr_code_iv = (ImageView) findViewById(R.id.qr_code_iv);// 二维码
        my_user_iv = (ImageView) findViewById(R.id.my_user_iv);// 头像
        my_nickname_tv = (TextView) findViewById(R.id.my_nickname_tv);// 昵称
        my_sex_iv = (ImageView) findViewById(R.id.my_sex_iv);// 性别
        my_number_tv = (TextView) findViewById(R.id.my_number_tv);// 群号
        my_ll = findView(R.id.my_ll);

        save_to_phone_ll = (LinearLayout) findViewById(R.id.save_to_phone_ll);// 保存到手机和分享

        share_to_wx_tv = (TextView) findViewById(R.id.share_to_wx_tv);// 分享到微信
        share_to_wx_tv.setVisibility(View.GONE);
        save_to_phone_tv = (TextView) findViewById(R.id.save_to_phone_tv);// 保存相册
        // Tapping anywhere on the overlay hides it again; the rightImage listener in onCreate
        // shows it.
        save_to_phone_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save_to_phone_ll.setVisibility(View.GONE);
            }
        });
        share_to_wx_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadImageSimpleTarget(sharePhotoUrl);
            }
        });
        save_to_phone_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without the write permission only the request is made, with request code 1, and
                // nothing is saved on that tap.
                if (ContextCompat.checkSelfPermission(TeamQrCodeActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(TeamQrCodeActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                } else {
                    save_to_phone_ll.setVisibility(View.GONE);
                    saveImage();
                }
            }
        });
    }

    /**
     * 保存图片到相册
     */
    private void saveImage() {
        // Captures the whole window, title bar included, through the decor view's drawing cache.
        View view = this.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();

        try {
            String filePath = this.getSDCardPath() + "/";
            File path = new File(filePath);

            // The file name is the current time in milliseconds, so a count of 123456789 gives
            // 123456789.png.
            filePath = filePath + "/" + System.currentTimeMillis() + ".png";
            File file = new File(filePath);
            // The directory is created before the file because createNewFile needs an existing
            // parent.
            if (!path.exists()) {
                path.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // The finally block closes the stream even when compress throws; the exception then
            // reaches the outer catch and its failure toast.
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                fos.close();
            }

            // The same bitmap is written twice: once to the file above and once through
            // ImageUtil.
            ImageUtil.saveBitmap(this, bitmap, ImageUtil.SaveType.DEFAULT);
            ToastUtil.show(getApplicationContext(), "图片已保存，可以去分享了", Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getApplicationContext(), "图片保存失败", Toast.LENGTH_LONG);
        }
    }

    private String getSDCardPath() {
        File sdcardDir = null;
        // The external storage directory is read only when the state is MEDIA_MOUNTED; otherwise
        // toString throws, and saveImage reports the failure.
        boolean sdcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdcardExist) {

            sdcardDir = Environment.getExternalStorageDirectory();
        }
        return sdcardDir.toString();
    }


}
