/*
 * Lets the user create a group from a typed name and a chosen avatar picture. Tapping the
 * placeholder image opens a camera/album panel, and TakePhoto returns a square-cropped, compressed
 * image that takeSuccess stores and previews. The confirm button runs a chain of asynchronous
 * steps: doRequest creates the group on the server, doUpload sends the picture under the new team
 * id, and doSetAvatar posts the returned URL back. Every step reports through MyHandler, which
 * either shows a failure toast or opens the team info page and closes this screen. The chain
 * relies on shared fields (teamId, teamPhotoUrl, descMsg) being set before the next step reads
 * them.
 */
package com.netease.nim.demo.team;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamInfoActivity;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.common.media.picker.activity.CropImageActivity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.sdk.ContextUtil;
import com.sdk.FileUploader;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.image.ImageLoader;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.net.ToastUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class BindGroupInfoActivity extends Activity implements TakePhoto.TakeResultListener, InvokeListener {
    private final String TAG = BindGroupInfoActivity.class.getSimpleName();

    private static final int REQUEST_CODE_CONTACT_SELECT = 103;
    private static final int REQUEST_IMAGE = 1002;

    private static final int REQUEST_CODE_CROP = 3;

    private CustomTitlebar activity_ct = null;

    /**
     * Local path of the chosen avatar; stays empty until takeSuccess (or doCompress) sets it, and
     * the confirm button refuses to proceed while it is empty.
     */
    private String avatarFilePath = "";

    private ImageView to_upload_iv;

    /**
     * URL returned by the file upload, sent as iconUrl by doSetAvatar.
     */
    private String teamPhotoUrl = "";

    private View select_content_ll;

    private View photo_selete_ll;

    private TextView take_camera_tv;

    private TextView photo_album_tv;
    private String descMsg;

    private TextView confirm_bt2;

    private EditText edit_login_account;//群名

    private Team team; // 群
    private TakePhoto takePhoto;
    /**
     * Held only while TakePhoto waits for a runtime permission, so onRequestPermissionsResult can
     * resume the pending call.
     */
    private InvokeParam invokeParam;
    /**
     * Empty until the Group/Create reply supplies the new team id; doUpload and doSetAvatar both
     * read it afterwards.
     */
    private String teamId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_bind_info_activity);
        initIntent();
        initView();
        // Called here so the takePhoto field is already set when the camera and album handlers
        // read it directly instead of through getTakePhoto().
        getTakePhoto();
    }

    @Override
    public void takeSuccess(TResult result) {
        // The image path comes from the compressed and cropped result configured in the camera and
        // album handlers, and it replaces any earlier choice.
        LogUtil2.debug(TAG, "takeSuccess:" + result.getImage().getOriginalPath());
        avatarFilePath = result.getImage().getOriginalPath();
        LogUtil2.info(TAG, "path:" + avatarFilePath);
        ImageLoader.loadImage(ContextUtil.getContext(), avatarFilePath, to_upload_iv, R.drawable.upload_bg_iv);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        LogUtil2.debug(TAG, "takeFail");
    }

    @Override
    public void takeCancel() {
        LogUtil2.debug(TAG, "takeCancel");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Asks TakePhoto's PermissionManager whether the method about to run has its permissions;
        // a WAIT answer means a system request is under way and the call must be replayed later.
        PermissionManager.TPermissionType permissionType = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(permissionType)) {
            this.invokeParam = invokeParam;
        }
        return permissionType;
    }

    public TakePhoto getTakePhoto() {
        // Created lazily once; the TakePhotoImpl is wrapped in a proxy bound to this listener so
        // each TakePhoto call passes through invoke() for its permission check first.
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant result and the saved invokeParam back to TakePhoto, which continues or
        // drops the pending capture or pick.
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this);
    }

    private void initIntent() {

    }

    private void initView() {
        select_content_ll = findViewById(R.id.select_content_ll);
        photo_selete_ll = findViewById(R.id.photo_selete_ll);
        // Tapping the panel background plays the exit animation and hides the panel.
        photo_selete_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_content_ll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.pop_exit_anim));
                photo_selete_ll.setVisibility(View.GONE);
            }
        });
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {//返回页面
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        to_upload_iv = (ImageView) findViewById(R.id.to_upload_iv);
        to_upload_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the camera/album panel with an enter animation.
                select_content_ll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.pop_enter_anim));
                photo_selete_ll.setVisibility(View.VISIBLE);
            }
        });

        confirm_bt2 = (TextView) findViewById(R.id.confirm_bt2);
        edit_login_account = (EditText) findViewById(R.id.edit_login_account);
        edit_login_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled, with full white text, only while the name field holds at
                // least one character; with no text it is disabled and dimmed to white_30.
                if (s.length() > 0) {
                    confirm_bt2.setEnabled(true);
                    confirm_bt2.setTextColor(getResources().getColor(R.color.white));
                } else {
                    confirm_bt2.setEnabled(false);
                    confirm_bt2.setTextColor(getResources().getColor(R.color.white_30));
                }

            }
        });

        confirm_bt2.setOnClickListener(new View.OnClickListener() {//绑定群
            @Override
            public void onClick(View v) {
                // The name is checked before the avatar, so with both missing only the name prompt
                // appears; the progress dialog shown on success is dismissed when the create reply
                // arrives.
                if (TextUtils.isEmpty(edit_login_account.getText().toString())) {

                    ToastUtil.show(getApplicationContext(), "请输入群名称", Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(avatarFilePath)) {
                    ToastUtil.show(getApplicationContext(), "请上传头像", Toast.LENGTH_SHORT);

                } else {
                    DialogMaker.showProgressDialog(BindGroupInfoActivity.this, "请求中", true);
                    doRequest();
                }

            }
        });

        take_camera_tv = (TextView) findViewById(R.id.take_camera_tv);
        photo_album_tv = (TextView) findViewById(R.id.photo_album_tv);

        take_camera_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1:1 aspect ratio with TakePhoto's own crop screen, so the avatar always comes
                // back square.
                CropOptions tOption = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
                // The output goes under external storage as yx/android plus the current
                // milliseconds, e.g. yx/android1234.jpg, so each capture gets a new name; the yx
                // folder is created first if absent.
                File file = new File(Environment.getExternalStorageDirectory(),
                        "/yx/android" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                TakePhoto mTakePhoto = takePhoto;
                // Compression caps the file at 102400 bytes (100 KB) and the longer side at 800
                // px; the raw image is not kept, and false turns off TakePhoto's compress progress
                // dialog.
                CompressConfig mCompressConfig = new CompressConfig.Builder()
                        .setMaxSize(102400).setMaxPixel(800).create();
                mCompressConfig.enableReserveRaw(false);
                mCompressConfig.enablePixelCompress(true);
                mTakePhoto.onEnableCompress(mCompressConfig, false);
                mTakePhoto.onPickFromCaptureWithCrop(imageUri, tOption);
                photo_selete_ll.setVisibility(View.GONE);
            }
        });

        photo_album_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same crop, file and compression setup as the camera handler, but the source is
                // the gallery.
                CropOptions tOption = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
                File file = new File(Environment.getExternalStorageDirectory(),
                        "/yx/android" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                TakePhoto mTakePhoto = takePhoto;
                CompressConfig mCompressConfig = new CompressConfig.Builder()
                        .setMaxSize(102400).setMaxPixel(800).create();
                mCompressConfig.enableReserveRaw(false);
                mCompressConfig.enablePixelCompress(true);
                mTakePhoto.onEnableCompress(mCompressConfig, false);
                mTakePhoto.onPickFromGalleryWithCrop(imageUri, tOption);
                photo_selete_ll.setVisibility(View.GONE);
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto save its pending state before the activity state is written, so a result
        // arriving after recreation can still be handled.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; anything else is dropped without reaching
        // TakePhoto.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CONTACT_SELECT:
                    // The contact picker returns account ids under RESULT_DATA; a null or empty
                    // list invites nobody.
                    ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
                    if (selected == null || selected.isEmpty()) {
                    } else {
                        inviteMembers(selected);
                    }
                    break;
                default:
                    // Every other request code, including the crop request, is passed to
                    // TakePhoto, which ends in takeSuccess, takeFail or takeCancel.
                    getTakePhoto().onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    /**
     * The handler is created by a field initializer while the activity is constructed, so messages
     * from the network callbacks run their toasts and navigation on the main looper.
     */
    private class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0://创建失败
                    if (DialogMaker.isShowing()) {
                        DialogMaker.dismissProgressDialog();
                    }
                    // descMsg holds the "msg" of the last server reply, or the create request's
                    // error. doSetAvatar's onError sends 0 without updating it, so an older text
                    // can appear here.
                    Toast.makeText(getApplicationContext(), "创建失败:" + descMsg, Toast.LENGTH_SHORT).show();
                    break;
                // Sent only after the icon URL is saved; the progress dialog is closed if still
                // open, and the new team's info page replaces this screen.
                case 1012://上传成功
                    if (DialogMaker.isShowing()) {
                        DialogMaker.dismissProgressDialog();
                    }
                    Toast.makeText(getApplicationContext(), "创建成功", Toast.LENGTH_SHORT).show();
                    AdvancedTeamInfoActivity.start(BindGroupInfoActivity.this, teamId);


                    finish();

                    break;

                default:
                    break;
            }
        }
    }

    private void doCompress(final String path) {//压缩图片
        Luban.Builder ba = Luban.with(ContextUtil.getContext());
        ba.load(new File(path));
        ba.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                // File URIs look like file:/storage/x.jpg, so splitting on ':' and taking index 1
                // gives /storage/x.jpg as the new avatar path.
                URI outUri = file.toURI();
                String filePath = outUri.toString();
                String[] plish = filePath.split(":");
                Log.e(TAG, outUri + "================" + plish[1]);
                avatarFilePath = plish[1];
                DialogMaker.dismissProgressDialog();

		/* 裁剪页面跳转 */
                Intent intent = getIntent();
                // Crop size and type come from the extras of the intent that started this
                // activity, defaulting to 0 when absent; the crop result returns with
                // REQUEST_CODE_CROP (3).
                int width = intent.getIntExtra("outputX", 0);
                int height = intent.getIntExtra("outputY", 0);
                String type = intent.getStringExtra("file_path");
                CropImageActivity.startForFile(BindGroupInfoActivity.this, avatarFilePath, width, height, type, REQUEST_CODE_CROP);


            }

            @Override
            public void onError(Throwable e) {
                // error occur
                DialogMaker.dismissProgressDialog();
                // On failure the dialog is closed and avatarFilePath keeps its earlier value.
                Log.i(TAG, "压缩出现问题:" + e.toString());
            }
        });
        ba.launch();

    }

    /* 上传 */
    private void doUpload() {
        LogUtil2.debug(TAG, "上传的图片路径:" + avatarFilePath);
        // Runs only after doRequest has set teamId, which is sent with the picture; on success the
        // returned string becomes teamPhotoUrl and doSetAvatar continues the chain.
        FileUploader.upload(avatarFilePath, FileUploader.UPLOAD_URL,
                2, teamId, new FileUploader.UploadCallback() {
                    @Override
                    public void suceess(String s) {
                        LogUtil2.debug(TAG, "上传成功" + s);
                        teamPhotoUrl = s;
                        doSetAvatar();
                    }

                    @Override
                    public void fail() {
                        Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                        myHandler.sendEmptyMessage(2016);
                    }
                });
    }

    /* 创建群后修改群头像 */
    private void doSetAvatar() {

        LinkedHashMap<String, String> mParamsHashMap = new LinkedHashMap<>();
        // tid, iconUrl and t are in the map when the signature is computed; PATH is added
        // afterwards, so it is not among the signed entries.
        mParamsHashMap.put("tid", "" + teamId);
        mParamsHashMap.put("iconUrl", teamPhotoUrl);
        mParamsHashMap.put("t", SignUtil.getTimestamp() + "");
        mParamsHashMap.put("sign", SignUtil.sign(mParamsHashMap, "YOUR_SIGN_KEY") + "");
        mParamsHashMap.put("PATH", "Group/UpdateIconUrl");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, mParamsHashMap, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T obJ) {
                // A null or non-JSON reply ends the chain silently, with no handler message.
                if (obJ == null || !(obJ instanceof JSONObject)) {
                    return;
                }

                JSONObject result = (JSONObject) obJ;
                LogUtil2.debug(TAG, "resultJ" + result.toString());
                // The server's msg is kept so a failure toast can show it.
                descMsg = result.optString("msg");
                switch (result.optInt("code")) {
                    case 0:// 创建成功
                        // Broadcasts a plain String event on the default EventBus so String
                        // subscribers can refresh the avatar before this screen closes.
                        EventBus.getDefault().post("UPDATE_GUIDE_AVATAR_SUCCESS");

                        myHandler.sendEmptyMessage(1012);


                        break;

                    default:
                        myHandler.sendEmptyMessage(0);
                        break;
                }


            }

            @Override
            public void onError(Exception e) {
                LogUtil2.debug(TAG, e.toString() + "");
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    private MyHandler myHandler = new MyHandler();

    private void doRequest() {

        String gName = edit_login_account.getText().toString();//群名

        LinkedHashMap<String, String> mParamsHashMap = new LinkedHashMap<>();
        // Only owner and t are present when SignUtil.sign runs, because tname and PATH are put
        // into the map after the signature.
        mParamsHashMap.put("owner", Preferences.getUserAccount());
        mParamsHashMap.put("t", SignUtil.getTimestamp() + "");
        mParamsHashMap.put("sign", SignUtil.sign(mParamsHashMap, "YOUR_SIGN_KEY") + "");
        mParamsHashMap.put("tname", gName);
        mParamsHashMap.put("PATH", "Group/Create");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, mParamsHashMap, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T obJ) {
                DialogMaker.dismissProgressDialog();
                // The dialog is already closed at this point, so a null or non-JSON reply just
                // stops the flow without any message.
                if (obJ == null || !(obJ instanceof JSONObject)) {
                    return;
                }

                JSONObject result = (JSONObject) obJ;
                Log.i("请求结果:", result.toString());
                descMsg = result.optString("msg");
                switch (result.optInt("code")) {
                    case 0:// 创建成功
                        DialogMaker.dismissProgressDialog();
                        // On code 0, data holds the new team id; the team is looked up from the
                        // UIKit cache with it and teamId is set before doUpload reads it.
                        team = NimUIKit.getTeamProvider().getTeamById(result.optString("data"));
                        teamId = result.optString("data");
                        doUpload();


                        break;

                    default:
                        myHandler.sendEmptyMessage(0);
                        break;
                }
            }

            @Override
            public void onError(Exception e) {
                System.out.println(e.toString());
                DialogMaker.dismissProgressDialog();
                // The exception text becomes descMsg so the failure toast can show why the create
                // call failed.
                descMsg = e.getMessage();
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    private void inviteMembers(ArrayList<String> members) {//邀请群成员
        // Teams whose invite mode is NoAuth return here without adding anyone.
        if (team.getTeamBeInviteMode() == TeamBeInviteModeEnum.NoAuth) {
            return;
        }

        NIMClient.getService(TeamService.class).addMembers(team.getId(), members).setCallback(new RequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> failedAccounts) {
                // Success with a non-empty failedAccounts list means some accounts were not added;
                // TeamHelper reports those to the user.
                if (failedAccounts == null || failedAccounts.isEmpty()) {
                    Toast.makeText(BindGroupInfoActivity.this, "添加群成员成功", Toast.LENGTH_SHORT).show();
                } else {
                    TeamHelper.onMemberTeamNumOverrun(failedAccounts, BindGroupInfoActivity.this);
                }
            }

            @Override
            public void onFailed(int code) {
                // Code 810 shows the team_invite_members_success text; any other code is shown and
                // logged as a failure.
                if (code == 810) {
                    Toast.makeText(BindGroupInfoActivity.this, R.string.team_invite_members_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BindGroupInfoActivity.this, "invite members failed, code=" + code, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "invite members failed, code=" + code);
                }
            }

            @Override
            public void onException(Throwable exception) {

            }
        });

    }

}
