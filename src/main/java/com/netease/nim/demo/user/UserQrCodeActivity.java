/*
 * Shows the signed-in account's QR code, avatar, nickname, ID and gender, and shares a poster
 * image through the IWXAPI share API when the title bar's right text is tapped. Every URL and
 * label is keyed by Preferences.getUserAccount(). Sharing takes two asynchronous hops: Glide
 * downloads the poster as a Bitmap into the shared target field. Its callback hands the bitmap to
 * doShareToWx, which PNG-encodes it with bmpToByteArray and sends it as an image message to a chat
 * session.
 */
package com.netease.nim.demo.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sdk.ContextUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.image.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class UserQrCodeActivity extends UI{
    private final String TAG = UserQrCodeActivity.class.getSimpleName();

    private ImageView qr_code_iv;
    private ImageView my_user_iv;
    private TextView my_nickname_tv;
    private TextView my_number_tv;
    private ImageView my_sex_iv;
    private LinearLayout my_ll;

    private IWXAPI api;

    /**
     * 缩略图尺寸大小
     */
    private static final int THUMB_SIZE = 500;

    private CustomTitlebar activity_ct = null;
    /**
     * Both URLs are set in initData. sharePhotoUrl is read only when the share text is tapped,
     * which can only happen after onCreate has run initData.
     */
    private String showUrl;
    private String sharePhotoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_qr_code_activity);
        // initView must run first, because initData and the listener below dereference the views
        // and activity_ct that it assigns; otherwise they would throw NullPointerException.
        initView();
        initData();

        activity_ct.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts the poster download; the share itself happens later, in target's
                // callback.
                loadImageSimpleTarget(sharePhotoUrl);
            }
        });
    }

    private void initData() {
        String shareUrl = "http://app.example/shareto?user=" + Preferences.getUserAccount();
        sharePhotoUrl = "http://api.example/GetPoster?userId=" + Preferences.getUserAccount();
        // The time parameter is the current millisecond count, so this URL is never the same
        // twice, and a loader cache keyed on the URL cannot serve an earlier QR image.
        showUrl = "http://api.example/QrCode?userId=" + Preferences.getUserAccount()+ "&text="+shareUrl + "&time=" + System.currentTimeMillis();
        LogUtil.i(TAG, "http://api.example/QrCode?userId=" + Preferences.getUserAccount() + "&text="+shareUrl + "?" +System.currentTimeMillis());
        ImageLoader.loadImage(ContextUtil.getContext(), showUrl, qr_code_iv, R.drawable.default_photo);

        setAvatar();
        // When the stored nickname is empty, the text view keeps whatever the layout set.
        if(StringUtil.isNotEmpty(Preferences.getKeyUserNickName())){
            my_nickname_tv.setText(""+Preferences.getKeyUserNickName());
        }

        if(StringUtil.isNotEmpty(Preferences.getUserAccount())){
            my_number_tv.setText("ID:"+Preferences.getUserAccount());
        }

        // If the user service returns null, the method returns here and the gender icon stays as
        // laid out.
        NimUserInfo myinfo = NIMClient.getService(UserService.class).getUserInfo(Preferences.getUserAccount());
        if (myinfo == null) {
            return;
        }
        GenderEnum gender = myinfo.getGenderEnum();
        // Values 0 and 1 both show the boy icon and 2 shows the girl icon; any other value leaves
        // the icon unchanged.
        switch (gender.getValue()){
            case 0:
                my_sex_iv.setImageResource(R.drawable.boy);
                break;
            case 1:
                my_sex_iv.setImageResource(R.drawable.boy);
                break;
            case 2:
                my_sex_iv.setImageResource(R.drawable.girl);
                break;
        }
    }

    private void loadImageSimpleTarget(String url){
        // Because the same target instance is passed every time, Glide clears a still-running
        // earlier request on it, so rapid repeated taps lead to one share for the last load.
        Glide.with(ContextUtil.getContext())
                .asBitmap()
                .load(url)
                .into(target);
    }

    /**
     * Only onResourceReady is overridden, so a failed poster download shares nothing and shows no
     * message.
     */
    private SimpleTarget target = new SimpleTarget<Bitmap>(){
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            Log.i(TAG,"下载图片完成");
            doShareToWx(resource);
        }
    };

    /**
     * Creates and registers a fresh API client on every share, then sends the whole bitmap as
     * imageData; no thumbnail is set on msg.
     */
    private void doShareToWx(Bitmap bmp) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WX_APP_ID");
        // 将应用的appId注册到微信
        api.registerApp("YOUR_WX_APP_ID");

        WXImageObject imgObj = new WXImageObject();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // Passing false leaves the bitmap unrecycled, so its lifetime stays with Glide, which
        // supplied it.
        byte[] bytes = bmpToByteArray(bmp,false);
        imgObj.imageData = bytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = SendMessageToWX.Req.WXSceneSession;//WXSceneTimeline表示分享到朋友圈，WXSceneSession表示发送给朋友
        req.message = msg;
        api.sendReq(req);
    }

    /**
     * 设置头像到imageview控件
     */
    private void setAvatar(){
        // The avatar from the SDK profile is preferred; the avatar saved in Preferences is the
        // fallback. If neither is non-empty, my_user_iv keeps its layout image.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(Preferences.getUserAccount());
        if(userInfo!=null&&StringUtil.isNotEmpty(userInfo.getAvatar())){
            ImageLoader.loadImage(ContextUtil.getContext(), userInfo.getAvatar(), my_user_iv, R.drawable.default_avatar);
        }else{
            if(StringUtil.isNotEmpty(Preferences.getKeyAvatar())){
                ImageLoader.loadImage(ContextUtil.getContext(), Preferences.getKeyAvatar(), my_user_iv, R.drawable.default_avatar);
            }
        }
    }

    /**
     * Encodes bmp as lossless PNG, where the quality value 100 is ignored. If needRecycle is true,
     * the bitmap is recycled after encoding, so the caller must not use it again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void initView(){
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        // The title bar's left image closes this screen.
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        qr_code_iv = (ImageView) findViewById(R.id.qr_code_iv);
        my_user_iv = (ImageView) findViewById(R.id.my_user_iv);
        my_nickname_tv = (TextView) findViewById(R.id.my_nickname_tv);
        my_sex_iv = (ImageView) findViewById(R.id.my_sex_iv);
        my_number_tv = (TextView) findViewById(R.id.my_number_tv);
        my_ll = findView(R.id.my_ll);
    }
}
