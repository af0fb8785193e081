/*
 * Lets a user pick and compress an avatar photo and set a nickname, then sends both to the server
 * before opening the main screen. Image selection returns through onActivityResult into
 * doCompress, which stores the compressed file's path in avatarFilePath. The confirm button runs a
 * chain: doUpload sends the file, and doSetAvatar registers the uploaded path with the server and
 * the chat SDK. A 1012 message on myHandler then starts doRequest for the nickname. Network
 * callbacks record server text in descMsg and post codes to myHandler, which does the UI work on
 * the main thread.
 */
package com.netease.nim.demo.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.main.activity.MainActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.widget.ClearableEditTextWithIcon;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.sdk.ContextUtil;
import com.sdk.FileUploader;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.image.ImageLoader;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class BindNickNameActivity extends Activity {


    private final String TAG = BindNickNameActivity.class.getSimpleName();
    private CustomTitlebar activity_ct = null;
    private boolean isFromRegister = false;
    private ClearableEditTextWithIcon edit_login_account;
    private TextView confirm_bt2;
    private ImageView to_upload_iv;
    private static final int REQUEST_IMAGE = 1002;

    /**
     * Local path of the compressed avatar. It is empty until doCompress succeeds, and the confirm
     * handler will not proceed while it is empty.
     */
    private String avatarFilePath = "";
    /**
     * Holds the last "msg" text from a server response, or the message of a request error.
     * MyHandler reads it when showing a failure toast.
     */
    private String descMsg;

    /**
     * It is created during activity construction with the no-argument Handler constructor, so it
     * is bound to the main looper. Its messages therefore run on the UI thread even when network
     * callbacks post them.
     */
    private MyHandler myHandler = new MyHandler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_nickname_activity);
        initIntent();
        initView();
    }


    private void initIntent() {
        // The value defaults to false when the starting intent carries no "isFromRegister" extra.
        isFromRegister = getIntent().getBooleanExtra("isFromRegister", false);
    }


    private void initView() {
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);

        to_upload_iv = (ImageView) findViewById(R.id.to_upload_iv);
        to_upload_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a single-choice picker with a camera option. The chosen path comes back to
                // onActivityResult under REQUEST_IMAGE.
                MultiImageSelector.create()
                        .showCamera(true)
                        .count(1)
                        .single()
                        .start(BindNickNameActivity.this, REQUEST_IMAGE);
            }
        });


        confirm_bt2 = (TextView) findViewById(R.id.confirm_bt2);
        edit_login_account = (ClearableEditTextWithIcon) findViewById(R.id.edit_login_account);
        edit_login_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm button is usable only while the nickname has at least one character,
                // and its text is dimmed otherwise. The click handler still checks both inputs
                // again.
                if (s.length() > 0) {
                    confirm_bt2.setEnabled(true);
                    confirm_bt2.setTextColor(getResources().getColor(R.color.white));
                } else {
                    confirm_bt2.setEnabled(false);
                    confirm_bt2.setTextColor(getResources().getColor(R.color.white_30));
                }
            }
        });

        confirm_bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are required before any network work. An empty nickname or a missing
                // compressed avatar stops here with a toast and no dialog.
                if (TextUtils.isEmpty(edit_login_account.getText().toString())) {
                    ToastUtil.show(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(avatarFilePath)) {
                    ToastUtil.show(getApplicationContext(), "请上传头像", Toast.LENGTH_SHORT);
                    return;
                }

                // The progress dialog shown here stays up through the upload. MyHandler dismisses
                // it on the first message it receives.
                DialogMaker.showProgressDialog(BindNickNameActivity.this, "请求中", true);
                doUpload();

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Get the result list of select image paths
            // The "select_result" list may be null or empty. The dialog and the compression start
            // only when it has at least one path.
            List<String> path = data.getStringArrayListExtra("select_result");
            if (path != null && path.size() > 0) {
                DialogMaker.showProgressDialog(BindNickNameActivity.this, "处理中...", true);
                // Only the first path is used, which matches the picker's single-selection mode.
                String fp = path.get(0);
                doCompress(fp);
            }
        }
    }


    private void doCompress(String filePath) {
        Luban.Builder builder = Luban.with(ContextUtil.getContext());

        builder.load(new File(filePath));
        builder.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {

                URI uri = file.toURI();

                // drop the "file" scheme and keep the plain path
                String[] newFilePathT = uri.toString().split(":");
                Log.e(TAG, uri + "????????????" + newFilePathT[1]);
                // For a URI string such as file:/storage/x.jpg, the split yields ["file",
                // "/storage/x.jpg"], so index 1 is the plain path. If the path itself contains
                // another colon, it is cut at that point.
                avatarFilePath = newFilePathT[1];
                // The dialog opened in onActivityResult is closed here on success and in onError
                // on failure.
                DialogMaker.dismissProgressDialog();
                ImageLoader.loadImage(ContextUtil.getContext(), avatarFilePath, to_upload_iv, R.drawable.upload_bg_iv);
            }

            @Override
            public void onError(Throwable e) {
                // On failure avatarFilePath keeps its earlier value, so an image compressed
                // earlier remains the one that will be uploaded.
                DialogMaker.dismissProgressDialog();
                Log.i(TAG, "压缩出现问题:" + e.toString());
            }
        });
        builder.launch();

    }


    /**
     * Runs for every posted message. It first dismisses any open progress dialog, then acts on
     * msg.what: 0 shows the failure text, 1 opens the main screen and closes this one, and 1012
     * continues with the nickname request. Other codes, such as 2016, only dismiss the dialog.
     */
    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }
            switch (msg.what) {
                case 0:
                    // descMsg holds the server "msg" of the failed response, or the error's message.
                    Toast.makeText(getApplicationContext(), "请求失败:" + descMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "完善成功", Toast.LENGTH_SHORT).show();
                    MainActivity.start(BindNickNameActivity.this, null);
                    BindNickNameActivity.this.finish();
                    break;

                case 1012:
                    // This is reached only after the avatar update returns code 0, so the nickname
                    // is always sent second. The dialog was already dismissed above, and doRequest
                    // does not reopen it.
                    doRequest();
                    break;
            }
        }
    }


    private void doUpload() {
        LogUtil2.debug(TAG, "上传的图片路径:" + avatarFilePath);

        // Uploads the compressed file for the current account. The success callback passes the
        // server file path it receives on to doSetAvatar.
        FileUploader.upload(avatarFilePath, FileUploader.UPLOAD_URL, 1, Preferences.getUserAccount(), new FileUploader.UploadCallback() {
            @Override
            public void suceess(String filePath) {
                LogUtil2.debug(TAG, "上传成功" + filePath);

                doSetAvatar(filePath);
            }

            @Override
            public void fail() {
                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                // 2016 matches no case in MyHandler, so this message only closes the progress
                // dialog.
                myHandler.sendEmptyMessage(2016);
            }
        });


    }


    private void doSetAvatar(String localAvatarPath) {
        LinkedHashMap<String, String> params1 = new LinkedHashMap<>();
        params1.put("userId", Preferences.getUserAccount());
        params1.put("token", Preferences.getUserToken());
        params1.put("face", localAvatarPath);
        params1.put("t", "" + SignUtil.getTimestamp());
        // When SignUtil.sign is called, the map holds userId, token, face and t, in that insertion
        // order. PATH is added afterwards.
        params1.put("sign", "" + SignUtil.sign(params1, "YOUR_SIGN_SECRET"));
        params1.put("PATH", "user/UpdateFace");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params1, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T object) {
                // A null or non-JSON result is ignored and posts no message to myHandler.
                if (object != null && object instanceof JSONObject) {

                    JSONObject resultJ = (JSONObject) object;

                    LogUtil2.debug(TAG, "resultJ" + resultJ.toString());
                    descMsg = resultJ.optString("msg");
                    // Code 0 means the update was accepted. The "data" field carries the avatar
                    // address, which is pushed to the chat SDK profile, saved in Preferences and
                    // broadcast as UPDATE_AVATAR_SUCCESS before 1012 triggers the nickname step.
                    // Any other code leads to a toast showing descMsg.
                    switch (resultJ.optInt("code")) {
                        case 0:
                            Map<UserInfoFieldEnum, Object> fields = new HashMap<>(1);
                            fields.put(UserInfoFieldEnum.AVATAR, resultJ.optString("data"));
                            NIMClient.getService(UserService.class).updateUserInfo(fields);
                            Preferences.setKeyAvatar(resultJ.optString("data"));
                            EventBus.getDefault().post("UPDATE_AVATAR_SUCCESS");
                            myHandler.sendEmptyMessage(1012);
                            break;
                        default:
                            myHandler.sendEmptyMessage(0);
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                LogUtil2.debug(TAG, "" + error.toString());
                // getMessage may return null. In that case the failure toast ends with the text
                // "null".
                descMsg = error.getMessage();
                myHandler.sendEmptyMessage(0);
            }
        });

    }


    private void doRequest() {
        // The nickname field is read again at send time, so any edits made during the upload are
        // what get saved.
        final String nikename = edit_login_account.getText().toString();
        if (TextUtils.isEmpty(nikename)) {
            ToastUtil.show(getApplicationContext(), "请输入昵称", Toast.LENGTH_SHORT);
            return;
        } else {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("userId", Preferences.getUserAccount());
            params.put("token", Preferences.getUserToken());
            params.put("t", "" + SignUtil.getTimestamp());
            // At this call the map holds only userId, token and t. nickName and PATH are inserted
            // after the signature.
            params.put("sign", "" + SignUtil.sign(params, "YOUR_SIGN_SECRET"));
            params.put("nickName", nikename);
            params.put("PATH", "user/UpdateUserInfo");
            HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
                @Override
                public <T> void onSuccess(T object) {
                    if (object != null && object instanceof JSONObject) {

                        JSONObject resultJ = (JSONObject) object;

                        LogUtil2.debug(TAG, "resultJ" + resultJ.toString());
                        descMsg = resultJ.optString("msg");
                        switch (resultJ.optInt("code")) {
                            case 0:
                                // The nickname is stored locally only after the server answers
                                // with code 0. Message 1 then moves on to MainActivity.
                                Preferences.setKeyUserNickName(nikename);
                                myHandler.sendEmptyMessage(1);
                                break;
                            default:
                                myHandler.sendEmptyMessage(0);
                                break;
                        }
                    }
                }

                @Override
                public void onError(Exception error) {
                    LogUtil2.debug(TAG, "" + error.toString());
                    descMsg = error.getMessage();
                    myHandler.sendEmptyMessage(0);
                }
            });
        }


    }

}
