/*
 * Runs the discover tab: initView wires tap handlers that open the nearby-people, friend-circle
 * and scanner screens, and one that sends an invite link to a WeChat chat. onInit builds the views
 * and then registers with EventBus, and onDestroy unregisters, so those two calls stay paired.
 * doShareToWx builds a webpage message whose link and title carry the stored account and nickname.
 * It attaches a 150x150 logo thumbnail turned into PNG bytes by bmpToByteArray. The event handler
 * only logs avatar updates.
 */
package com.netease.nim.demo.main.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.friendcircle.FriendCircleActivity;
import com.netease.nim.demo.main.model.MainTab;
import com.netease.nim.demo.user.NearPersonActivity;
import com.netease.nim.demo.user.ScanCodeActivity;
import com.sdk.ContextUtil;
import com.sdk.net.LogUtil2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindFragment extends MainTabFragment {

    /**
     * Replaced with a fresh client on every invite tap; only the latest one is kept.
     */
    private IWXAPI api;
    /**
     * Edge in pixels of the square thumbnail; the logo is stretched to 150x150 whatever its aspect
     * ratio.
     */
    private static final int THUMB_SIZE = 150;
    public FindFragment() {
        // The container id from MainTab.FIND tells the tab host where this fragment's view goes.
        setContainerId(MainTab.FIND.fragmentId);
    }

    @Override
    protected void onInit() {
        initView();
        initData();
        // EventBus rejects a second register of the same subscriber, so this must run once per
        // onDestroy.
        EventBus.getDefault().register(this);
    }
    private void initView(){
        findView(R.id.near_person_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),NearPersonActivity.class));
            }
        });
        findView(R.id.friend_circle_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FriendCircleActivity.class);
                startActivity(intent);
            }
        });
        findView(R.id.scanCode_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission this tap only asks for it with request code 1; the
                // scanner is not opened here, so the user taps again once it is granted.
                if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA},1);
                }else {
                    //您的程序已拥有相应权限
                    Intent intent = new Intent(getActivity(), ScanCodeActivity.class);
                    startActivity(intent);
                }

            }
        });

        findView(R.id.invite_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShareToWx();
            }
        });
    }

    private void initData(){

    }
    private void doShareToWx() {
        // Built and registered from the application context each time, so no client outlives a
        // single share.
        api = WXAPIFactory.createWXAPI(ContextUtil.getContext(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        // The invite link ends with the current account as its user query value.
        webpage.webpageUrl = "http://share.example/shareto?user=" + Preferences.getUserAccount();
        LogUtil2.info("",("webpageUrl:"+webpage.webpageUrl));
        WXMediaMessage msg = new WXMediaMessage(webpage);
        String appName=getResources().getString(R.string.app_name);
        msg.title = Preferences.getKeyUserNickName()+"邀请您加入"+appName+"，一起做兄弟";
        msg.description="点击完成注册邀请";
        // The full-size decoded logo is recycled right after scaling, since only the scaled copy
        // is sent.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        thumb.recycle();
        // Passing true lets bmpToByteArray recycle the scaled bitmap once its bytes are taken.
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the message to a chat session chosen by the user.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
    private String buildTransaction(final String type) {
        // Gives a per-call id such as "webpage" followed by the current millisecond count; a null
        // type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    /**
     * Encodes the bitmap as PNG; the quality argument of 100 has no effect on lossless PNG.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // Bytes are copied out before close; a failure to close is only printed and the result is
        // still returned.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveEvent(String str) {
        // The only event recognised here is the avatar update, and it is only logged; any other
        // string is ignored.
        switch (str) {
            case "UPDATE_AVATAR_SUCCESS":
                Log.i("avatar","收到头像更新请求");
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the destroyed fragment no longer receives events.
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onCurrent() {
        super.onCurrent();
    }
}
