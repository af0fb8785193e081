/*
 * Shows a user's avatar from the "urlOrPath" intent extra and lets the user replace it with a
 * square-cropped, compressed photo from the camera or the gallery, using the TakePhoto library. A
 * pick flows from takeSuccess to doUpload, which sends the file through FileUploader, then to
 * doSetAvatar, which posts a signed request to "user/UpdateFace". On server code 0 the new URL is
 * written to the NIM user info and Preferences, and a string event is posted on EventBus that
 * receiveLiveEvent catches to reload the image. The lazily built TakePhoto instance must receive
 * this activity's onCreate, onSaveInstanceState, onActivityResult and permission callbacks, and
 * network outcomes reach the UI as MyHandler message codes.
 */
package com.netease.nim.demo.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TResult;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.sdk.ContextUtil;
import com.sdk.FileUploader;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.image.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LookUserAvatarActivity extends Activity implements TakePhoto.TakeResultListener, com.jph.takephoto.permission.InvokeListener {
    private final String TAG = LookUserAvatarActivity.class.getSimpleName();
    private CustomTitlebar activity_ct = null;
    /**
     * Image source for the first preview, set once in initIntent; it is null when the extra is
     * absent.
     */
    private String urlOrPath = "";
    private ImageView showImage_iv;
    private TextView take_camera_tv, photo_album_tv;
    private View select_content_ll;
    private View photo_selete_ll;
    /**
     * Created during field initialisation while the activity is being constructed on the main
     * thread, so its messages run there and the toasts show even though the HTTP callbacks post
     * them.
     */
    private MyHandler myHandler = new MyHandler();
    /**
     * Built lazily by getTakePhoto; the click listeners use the field directly and rely on
     * onCreate having created it.
     */
    private TakePhoto takePhoto;
    /**
     * Holds the "msg" of the last server response; the code-0 toast in MyHandler appends it.
     */
    private String descMsg = "";
    /**
     * Kept only when a permission check answers WAIT, so onRequestPermissionsResult can hand the
     * pending call back to TakePhoto.
     */
    private InvokeParam invokeParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before anything else so the instance exists and can restore its own saved state
        // from the bundle.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_user_avatar_activity);
        initIntent();
        initView();
        // The instance already exists by now, so this call just returns the cached object.
        getTakePhoto();
        // Paired with the unregister in onDestroy; this activity also posts the event it listens
        // for.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Lets TakePhoto store its own state alongside the activity's before the bundle is
        // written.
        getTakePhoto().onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera, gallery and crop results go to TakePhoto first, which reports back through
        // takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initIntent() {
        urlOrPath = getIntent().getStringExtra("urlOrPath");
        LogUtil.e(TAG, "urlOrPath:" + urlOrPath);
    }

    private void initView() {
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        showImage_iv = (ImageView) findViewById(R.id.showImage_iv);
        // This first preview comes from the extra; after a successful update, setAvatar replaces
        // it.
        Glide.with(ContextUtil.getContext()).load(urlOrPath).into(showImage_iv);
        // The listener reads select_content_ll only when clicked, after it has been assigned a few
        // lines below.
        activity_ct.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_content_ll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pop_enter_anim));
                photo_selete_ll.setVisibility(View.VISIBLE);
            }
        });
        select_content_ll = findViewById(R.id.select_content_ll);
        photo_selete_ll = findViewById(R.id.photo_selete_ll);
        // Tapping the panel backdrop slides the content out and hides the chooser.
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
                // A 1:1 aspect makes the crop square, and setWithOwnCrop selects the library's own
                // crop screen.
                com.jph.takephoto.model.CropOptions config = new com.jph.takephoto.model.CropOptions.Builder().setAspectX(1)
                        .setAspectY(1)
                        .setWithOwnCrop(true)
                        .create();
                // The name joins "/yx/android", the current millis and ".jpg" (for example millis
                // 12345 gives yx/android12345.jpg under external storage), so picks in different
                // milliseconds get different files; the parent "yx" directory is created on first
                // use.
                File file = new File(Environment.getExternalStorageDirectory(), "/yx/android" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                // Caps output at 102400 bytes (100 KB) and a max pixel value of 800; with
                // reserve-raw off, the uncompressed file is not kept.
                com.jph.takephoto.compress.CompressConfig options = new com.jph.takephoto.compress.CompressConfig.Builder().setMaxSize(102400).setMaxPixel(800).create();
                options.enableReserveRaw(false);
                takePhoto.onEnableCompress(options, false);
                Uri imageUri = Uri.fromFile(file);
                takePhoto.onPickFromCaptureWithCrop(imageUri, config);
                photo_selete_ll.setVisibility(View.GONE);
            }
        });
        photo_album_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.jph.takephoto.model.CropOptions config = new com.jph.takephoto.model.CropOptions.Builder().setAspectX(1)
                        .setAspectY(1)
                        .setWithOwnCrop(true)
                        .create();
                File file = new File(Environment.getExternalStorageDirectory(), "/yx/android" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                com.jph.takephoto.compress.CompressConfig options = new com.jph.takephoto.compress.CompressConfig.Builder().setMaxSize(102400).setMaxPixel(800).create();
                options.enableReserveRaw(false);
                // Unlike the camera path, pixel compression is switched on explicitly here.
                options.enablePixelCompress(true);
                takePhoto.onEnableCompress(options, false);
                takePhoto.onPickFromGalleryWithCrop(imageUri, config);
                photo_selete_ll.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void takeSuccess(TResult result) {
        LogUtil2.info(TAG, "takeSuccess:" + result.getImage().getOriginalPath());
        // The original path is the one uploaded.
        String outPath = result.getImage().getOriginalPath();
        LogUtil2.error(TAG, "path:" + outPath);
        doUpload(outPath);
    }

    private void doUpload(String path) {
        // Type 1 and the account id go with the file; only a successful upload, which yields the
        // remote URL, leads on to the server update.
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

    private void doSetAvatar(final String urlPath) {
        // Insertion order is kept, so the signature covers userId, token and face in that order;
        // "sign" and "PATH" are added after signing and so are not part of it.
        LinkedHashMap params = new LinkedHashMap<>();
        params.put("userId", Preferences.getUserAccount());
        params.put("token", Preferences.getUserToken());
        params.put("face", urlPath);
        params.put("sign", "" + SignUtil.sign(params, "YOUR_SIGN_KEY"));
        params.put("PATH", "user/UpdateFace");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T response) {
                // The instanceof test already rules out null; other response types are silently
                // ignored.
                if (response != null && response instanceof JSONObject) {
                    JSONObject resultJ = (JSONObject) response;
                    LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                    descMsg = resultJ.optString("msg");
                    // optInt yields 0 when "code" is missing, so such a response also takes the
                    // success branch; every non-zero code goes to 2016.
                    switch (resultJ.optInt("code")) {
                        case 0:
                            Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
                            // "data" carries the new avatar URL, which is pushed to NIM and cached
                            // in Preferences for setAvatar's fallback.
                            fields.put(UserInfoFieldEnum.AVATAR, resultJ.optString("data"));
                            NIMClient.getService(UserService.class).updateUserInfo(fields);
                            Preferences.setKeyAvatar(resultJ.optString("data"));
                            // Delivered to receiveLiveEvent on the main thread, which reloads the
                            // preview.
                            EventBus.getDefault().post("UPDATE_AVATAR_SUCCESS");
                            // Shows the success toast but leaves the activity open.
                            myHandler.sendEmptyMessage(1012);
                            break;

                        default:
                            myHandler.sendEmptyMessage(2016);
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info(TAG, "" + e.toString());
                // A transport failure shows the code-0 toast, whose text uses descMsg from an
                // earlier response, or "" if none came.
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * MAIN mode ensures the ImageView is touched on the UI thread even though the post comes from
     * the HTTP callback; any String event arrives here, but only one topic is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveEvent(String topic) {
        switch (topic) {
            case "UPDATE_AVATAR_SUCCESS":
                Log.i(TAG, "收到头像更新请求");
                setAvatar();
                break;
        }
    }

    private void setAvatar() {
        // Prefers NIM's cached user info; falls back to the avatar kept in Preferences, and leaves
        // the view unchanged if both are empty.
        NimUserInfo userInfo = NIMClient.getService(UserService.class)
                .getUserInfo(Preferences.getUserAccount());
        if (userInfo != null && StringUtil.isNotEmpty(userInfo.getAvatar())) {
            ImageLoader.loadImage(ContextUtil.getContext(), userInfo.getAvatar(), showImage_iv, R.drawable.default_avatar);
        } else if (StringUtil.isNotEmpty(Preferences.getKeyAvatar())) {
            ImageLoader.loadImage(ContextUtil.getContext(), Preferences.getKeyAvatar(), showImage_iv, R.drawable.default_avatar);
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        LogUtil2.info(TAG, "takeFail");

    }

    @Override
    public void takeCancel() {
        LogUtil2.info(TAG, "takeCancel");
    }

    @Override
    public com.jph.takephoto.permission.PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // The TakePhoto proxy calls this before a guarded method; on WAIT the parameter is
        // remembered so the call can be replayed after the user answers.
        com.jph.takephoto.permission.PermissionManager.TPermissionType permissionState = com.jph.takephoto.permission.PermissionManager.checkPermission(com.jph.takephoto.model.TContextWrap.of(this), invokeParam.getMethod());
        if (com.jph.takephoto.permission.PermissionManager.TPermissionType.WAIT.equals(permissionState)) {
            this.invokeParam = invokeParam;
        }
        return permissionState;
    }

    /**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Wrapping TakePhotoImpl in the invocation-handler proxy routes calls through invoke
            // for permission checks; the activity serves as both context and result listener.
            takePhoto = (TakePhoto) com.jph.takephoto.permission.TakePhotoInvocationHandler.of(this).bind(new com.jph.takephoto.app.TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //处理动态权限请求结果
        com.jph.takephoto.permission.PermissionManager.handlePermissionsResult(this, com.jph.takephoto.permission.PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
    }

    /**
     * Turns message codes into toasts: 2016 for a server rejection, 0 for a request error, 1012
     * for success; code 1 also closes the activity.
     */
    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            // Runs the normal dispatch first, then the switch adds the toast for the code.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 2016:
                    ToastUtil.show(getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT);
                    break;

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

                case 1054:
                    ToastUtil.show(getApplicationContext(), "更改成功", Toast.LENGTH_SHORT);
                    break;

                default:
                    break;
            }
        }
    }
}
