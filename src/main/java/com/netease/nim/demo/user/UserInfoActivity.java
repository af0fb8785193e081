/*
 * Shows the signed-in user's profile and lets the user change the avatar and the gender. The
 * avatar comes from the NIM user cache, with Preferences as the fallback. Nickname, phone and
 * account id come from Preferences, and gender comes from the NIM cache. An avatar change runs
 * takeSuccess → doUpload → doSetAvatar; when the server returns code 0, the NIM profile and
 * Preferences are updated and an UPDATE_AVATAR_SUCCESS string is posted on EventBus, which this
 * activity receives to redraw the image. Gender changes go through doRequest in the same way with
 * UPDATE_SEX_SUCCESS, and both network paths report through myHandler.
 */
package com.netease.nim.demo.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.netease.nim.demo.R;
import com.netease.nim.demo.common.bean.SexBean;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sdk.ContextUtil;
import com.sdk.FileUploader;
import com.sdk.GreyImageView;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.LoadingDialog;
import com.sdk.ui.image.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements TakeResultListener to receive the picked or captured image, and InvokeListener so the
 * TakePhoto proxy can check permissions before each call.
 */
public class UserInfoActivity extends UI implements TakePhoto.TakeResultListener, InvokeListener {

    private final String TAG = UserInfoActivity.class.getSimpleName();
    private TextView user_sex_tv;
    private TextView nick_name_tv;
    private TextView mobile_tv;
    private LinearLayout sex_ll;
    private LinearLayout my_qr_code_ll;
    private TextView user_id_tv;
    private LinearLayout user_nick_ll;
    private CustomTitlebar customTitlebar;
    private GreyImageView show_user_avatar_iv;
    private LinearLayout user_avatar_ll;


    /**
     * Animated content panel inside the photo_selete_ll overlay; the two are shown and hidden
     * together.
     */
    private View select_content_ll;
    private View photo_selete_ll;
    private TextView take_camera_tv;
    private TextView photo_album_tv;


    private TakePhoto takePhoto;
    /**
     * The TakePhoto call that is waiting for a permission answer, kept by invoke and replayed in
     * onRequestPermissionsResult.
     */
    private InvokeParam invokeParam;

    private TextView boy_tv;
    private TextView girl_tv;
    private View sex_select_ll;
    private View select_sex_ll;
    /**
     * Shown only by doRequest and closed by MyHandler on every message it dispatches.
     */
    private LoadingDialog myProgressDialog;
    /**
     * URL handed to LookUserAvatarActivity; set only by setAvatar, so it stays null if no avatar
     * was ever found.
     */
    private String avatarUrl;

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses the instance already at the top of the task instead of
     * stacking a second profile screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Called by TakePhoto after a capture or gallery pick; it starts the upload chain with the
     * image's original path.
     */
    @Override
    public void takeSuccess(TResult result) {
        LogUtil2.info(TAG, "takeSuccess:" + result.getImage().getOriginalPath());
        String path = result.getImage().getOriginalPath();
        LogUtil2.error(TAG, "path:" + path);
        doUpload(path);
    }

    /**
     * Second step of the avatar change: it records the uploaded file's URL on the server and, on
     * success, spreads the stored URL to NIM, Preferences and any EventBus listeners.
     */
    private void doSetAvatar(String url) {
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        maps.put("userId", Preferences.getUserAccount());
        maps.put("token", Preferences.getUserToken());
        maps.put("face", url);
        // The sign covers only the entries already in the map (userId, token, face, in
        // LinkedHashMap insertion order); PATH is added afterwards and is not part of it.
        maps.put("sign", "" + SignUtil.sign(maps, "YOUR_SIGN_KEY"));
        maps.put("PATH", "user/UpdateFace");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, maps, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T resultJ) {
                if (resultJ != null) {
                    if (resultJ instanceof JSONObject) {
                        JSONObject result = (JSONObject) resultJ;
                        LogUtil2.info(TAG, "resultJ" + result.toString());
                        // Stored before the code check so that a later failure toast can show the
                        // server's own message.
                        descMsg = result.optString("msg");
                        int code = result.optInt("code");
                        switch (code) {
                            case 0:
                                Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
                                // The server's "data" value, not the uploaded url, becomes the
                                // avatar in the NIM profile and in Preferences.
                                fields.put(UserInfoFieldEnum.AVATAR, result.optString("data"));
                                NIMClient.getService(UserService.class).updateUserInfo(fields);
                                Preferences.setKeyAvatar(result.optString("data"));
                                // Delivered back to receiveLiveEvent(String) here, which calls
                                // setAvatar; the NIM cache is read first there.
                                EventBus.getDefault().post("UPDATE_AVATAR_SUCCESS");
                                myHandler.sendEmptyMessage(1012);
                                break;
                            default:
                                // A non-zero server code maps to the upload-failure toast, code
                                // 2016, rather than the generic 0.
                                myHandler.sendEmptyMessage(2016);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info(TAG, "" + e.toString());
                // descMsg is not reset here, so the toast shows the message from the last server
                // reply, or nothing if none came yet.
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * The uploader's success hands the file URL on to doSetAvatar. Failure only shows a toast,
     * because no loading dialog is open on this path.
     */
    private void doUpload(final String path) {
        FileUploader.upload(path, FileUploader.UPLOAD_URL, 1, Preferences.getUserAccount(), new FileUploader.UploadCallback() {
            @Override
            public void suceess(String url) {
                doSetAvatar(url);
            }

            @Override
            public void fail() {
                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Nothing is shown before picking, so failure and cancel have nothing to close and only log.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        LogUtil2.info(TAG, "takeFail");
    }

    @Override
    public void takeCancel() {
        LogUtil2.info(TAG, "takeCancel");
    }

    /**
     * checkPermission returns WAIT when it has to ask the user. The call is then saved so it can
     * run once the answer arrives.
     */
    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    /**
     * Lazily builds TakePhoto wrapped in a proxy that routes each call through invoke for the
     * permission check; later calls return the same instance.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * Hands the grant result to PermissionManager, which resumes or drops the saved invokeParam
     * call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // TakePhoto is created and restores its saved state before super.onCreate, so a capture
        // interrupted by process death can still deliver its result.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.userinfo_layout);
        initView();
        // Returns the instance built above; no second TakePhoto is created.
        getTakePhoto();
        initData();
    }

    /**
     * Values 0 and 1 both show the male label and 2 the female label; any other value leaves the
     * label unchanged. The same mapping is used in initData and on UPDATE_SEX_SUCCESS.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveEvent(SexBean sexBean) {
        switch (sexBean.sex) {
            case 0:
                user_sex_tv.setText("男");
                break;
            case 1:
                user_sex_tv.setText("男");
                break;
            case 2:
                user_sex_tv.setText("女");
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveEvent(String s) {
        switch (s) {
            case "UPDATE_AVATAR_SUCCESS":
                Log.i(TAG, "收到头像更新请求");
                setAvatar();
                break;
            case "UPDATE_NICKNAME_SUCCESS":
                // The nickname screen stores the new nickname in Preferences before posting, so
                // this only re-reads it.
                doUpdateUserNick();
                break;
            case "UPDATE_SEX_SUCCESS":
                // Reads back from the NIM cache, which doRequest updated just before posting. The
                // cache may not hold the profile yet; the label then keeps the tapped sex.
                NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(Preferences.getUserAccount());
                if (userInfo == null) break;
                switch (userInfo.getGenderEnum().getValue()) {
                    case 0:
                        user_sex_tv.setText("男");
                        break;
                    case 1:
                        user_sex_tv.setText("男");
                        break;
                    case 2:
                        user_sex_tv.setText("女");
                        break;
                }
                break;
        }
    }

    private void doUpdateUserNick() {
        nick_name_tv.setText(Preferences.getKeyUserNickName());
    }

    @Override
    protected void onDestroy() {
        // Balances the register in onCreate; without it EventBus would keep delivering events to
        // the destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Prefers the NIM cached avatar and falls back to the one in Preferences. If both are empty,
     * neither the image nor avatarUrl is touched.
     */
    private void setAvatar() {
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(Preferences.getUserAccount());
        if (userInfo != null && StringUtil.isNotEmpty(userInfo.getAvatar())) {
            avatarUrl = userInfo.getAvatar();
            ImageLoader.loadImage(ContextUtil.getContext(), userInfo.getAvatar(), show_user_avatar_iv, R.drawable.default_avatar);
        } else if (StringUtil.isNotEmpty(Preferences.getKeyAvatar())) {
            avatarUrl = Preferences.getKeyAvatar();
            ImageLoader.loadImage(ContextUtil.getContext(), Preferences.getKeyAvatar(), show_user_avatar_iv, R.drawable.default_avatar);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto save its pending capture target before the activity state is written.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards camera, gallery and crop results to TakePhoto, which then calls takeSuccess,
        // takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        myProgressDialog = new LoadingDialog(this);
        boy_tv = findView(R.id.boy_tv);
        girl_tv = findView(R.id.girl_tv);
        user_nick_ll = findView(R.id.user_nick_ll);
        user_sex_tv = findView(R.id.user_sex_tv);
        mobile_tv = findView(R.id.mobile_tv);
        nick_name_tv = findView(R.id.nick_name_tv);
        user_id_tv = findView(R.id.user_id_tv);
        my_qr_code_ll = findView(R.id.my_qr_code_ll);
        show_user_avatar_iv = findView(R.id.show_user_avatar_iv);
        customTitlebar = findView(R.id.activity_ct);
        // The title bar's left image closes the screen.
        customTitlebar.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        user_avatar_ll = findView(R.id.user_avatar_ll);
        user_avatar_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the camera/album chooser overlay with the enter animation;
                // select_content_ll is assigned below, which works because the listener reads it
                // only when clicked.
                select_content_ll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_enter_anim));
                photo_selete_ll.setVisibility(View.VISIBLE);
            }
        });
        select_content_ll = findView(R.id.select_content_ll);
        photo_selete_ll = findView(R.id.photo_selete_ll);
        // Tapping the dimmed overlay outside the panel closes the chooser.
        photo_selete_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_content_ll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_exit_anim));
                photo_selete_ll.setVisibility(View.GONE);

            }
        });
        take_camera_tv = findView(R.id.take_camera_tv);
        photo_album_tv = findView(R.id.photo_album_tv);
        take_camera_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces a square crop done by TakePhoto's own cropper.
                CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
                // The timestamp gives each capture its own file name. The yx folder under external
                // storage is created first if it is missing.
                File imageFile = new File(Environment.getExternalStorageDirectory(), "/yx/android" + System.currentTimeMillis() + ".jpg");
                if (!imageFile.getParentFile().exists()) {
                    imageFile.getParentFile().mkdirs();
                }
                Uri imageUri = Uri.fromFile(imageFile);
                // Compression is capped at a size of 102400 and a pixel limit of 800, with pixel
                // compression on and no raw copy kept.
                CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(102400).setMaxPixel(800).create();
                compressConfig.enableReserveRaw(false);
                compressConfig.enablePixelCompress(true);
                takePhoto.onEnableCompress(compressConfig, false);
                takePhoto.onPickFromCaptureWithCrop(imageUri, cropOptions);
                // The overlay is hidden at once; the result arrives later through
                // onActivityResult.
                photo_selete_ll.setVisibility(View.GONE);

            }
        });
        photo_album_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same crop, file and compression setup as the camera button, but the image is
                // picked from the gallery.
                CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
                File imageFile = new File(Environment.getExternalStorageDirectory(), "/yx/android" + System.currentTimeMillis() + ".jpg");
                if (!imageFile.getParentFile().exists()) {
                    imageFile.getParentFile().mkdirs();
                }
                Uri imageUri = Uri.fromFile(imageFile);
                CompressConfig compressConfig = new CompressConfig.Builder().setMaxSize(102400).setMaxPixel(800).create();
                compressConfig.enableReserveRaw(false);
                compressConfig.enablePixelCompress(true);
                takePhoto.onEnableCompress(compressConfig, false);
                takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
                photo_selete_ll.setVisibility(View.GONE);
            }
        });
        // Opens the full-size viewer; avatarUrl may still be null if setAvatar found no avatar.
        show_user_avatar_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), LookUserAvatarActivity.class);
                intent.putExtra("urlOrPath", avatarUrl);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // Read only for the gender label; setAvatar fetches the cached profile again on its own.
        NimUserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(Preferences.getUserAccount());
        setAvatar();
        mobile_tv.setText(Preferences.getKeyUserMobile());
        nick_name_tv.setText(Preferences.getKeyUserNickName());
        user_id_tv.setText(Preferences.getUserAccount());
        // the local cache may not hold the user's info yet
        if (userInfo != null) {
            switch (userInfo.getGenderEnum().getValue()) {
                case 0:
                    user_sex_tv.setText("男");
                    break;
                case 1:
                    user_sex_tv.setText("男");
                    break;
                case 2:
                    user_sex_tv.setText("女");
                    break;
            }
        }
        my_qr_code_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserQrCodeActivity.class);
                startActivity(intent);
            }
        });
        user_nick_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UpdateUserNickActivity.class);
                startActivity(intent);
            }
        });
        // These two views belong to an inline sex picker that this code only ever hides, after
        // boy_tv or girl_tv is tapped.
        sex_select_ll = findView(R.id.sex_select_ll);
        select_sex_ll = findView(R.id.select_sex_ll);

        sex_ll = findView(R.id.sex_ll);
        sex_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing sex on that screen is handled there; this one only reacts to the
                // SexBean and UPDATE_SEX_SUCCESS events.
                startActivity(new Intent(getApplicationContext(), SelectSexActivity.class));
            }
        });
        boy_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends gender 1 and sets the male label right away, without waiting for the
                // server reply; a failed request leaves the label showing the new value.
                doRequest(1);
                user_sex_tv.setText("男");
                select_sex_ll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_exit_anim));
                sex_select_ll.setVisibility(View.GONE);
            }
        });
        girl_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends gender 2; the label is set the same way, before the server replies.
                doRequest(2);
                select_sex_ll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_exit_anim));
                sex_select_ll.setVisibility(View.GONE);
                user_sex_tv.setText("女");
            }
        });
    }

    /**
     * Sends the new gender to the server and mirrors it into the NIM profile on success. sex 1
     * becomes MALE and any other value becomes FEMALE.
     */
    private void doRequest(final int sex) {
        myProgressDialog.showDialog("请求中");
        LinkedHashMap<String, String> maps = new LinkedHashMap<>();
        maps.put("userId", Preferences.getUserAccount());
        maps.put("token", Preferences.getUserToken());
        // The sign covers userId and token only, since sex and PATH are put into the map after it.
        maps.put("sign", "" + SignUtil.sign(maps, "YOUR_SIGN_KEY"));
        maps.put("sex", String.valueOf(sex));
        maps.put("PATH", "user/UpdateUserInfo");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, maps, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T resultJ) {
                if (resultJ != null) {
                    if (resultJ instanceof JSONObject) {
                        JSONObject result = (JSONObject) resultJ;
                        LogUtil2.info(TAG, "resultJ" + result.toString());
                        descMsg = result.optString("msg");
                        int code = result.optInt("code");
                        switch (code) {
                            case 0:
                                Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
                                if (sex == 1) {
                                    fields.put(UserInfoFieldEnum.GENDER, GenderEnum.MALE);
                                } else {
                                    fields.put(UserInfoFieldEnum.GENDER, GenderEnum.FEMALE);
                                }
                                NIMClient.getService(UserService.class).updateUserInfo(fields);
                                // Makes receiveLiveEvent re-read the gender from the NIM cache
                                // just updated above.
                                EventBus.getDefault().post("UPDATE_SEX_SUCCESS");
                                myHandler.sendEmptyMessage(1054);
                                break;
                            default:
                                // Any non-zero code shows the generic failure toast together with
                                // the server's msg.
                                myHandler.sendEmptyMessage(0);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info(TAG, "" + e.toString());
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Created during field initialisation, which runs on the main thread, so its messages are
     * dispatched on the main Looper. Network callbacks post here to touch dialogs and show toasts.
     */
    private MyHandler myHandler = new MyHandler();
    /**
     * Last msg from either server call, read by the code 0 failure toast.
     */
    private String descMsg = "";

    /**
     * Turns result codes from the network callbacks into UI feedback: 0 failure with descMsg, 1
     * success and close, 1054 gender changed, 1012 avatar set, 2016 avatar upload failed.
     */
    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Runs for every message, including those from doSetAvatar where no dialog was opened;
            // isShowing keeps that harmless.
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismissDialog();
            }
            switch (msg.what) {
                case 0:
                    ToastUtil.show(getApplicationContext(), "设置失败:" + descMsg, Toast.LENGTH_SHORT);
                    break;
                case 1:
                    ToastUtil.show(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT);
                    // Code 1 is the only message that closes the screen.
                    finish();
                    break;
                case 1054:
                    ToastUtil.show(getApplicationContext(), "更改成功", Toast.LENGTH_SHORT);
                    break;
                case 1012:
                    ToastUtil.show(getApplicationContext(), "设置头像成功", Toast.LENGTH_SHORT);
                    break;
                case 2016:
                    ToastUtil.show(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT);

                    break;
            }
        }
    }
}
