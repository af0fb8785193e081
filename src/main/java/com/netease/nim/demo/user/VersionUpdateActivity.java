/*
 * Presents an available app update, then downloads and installs the APK. Update details come from
 * the launching Intent: an UpdateAppBean extra if present, otherwise the JSON string extra
 * updateInfo, which alone can mark the update as forced. Tapping update starts a download into the
 * external cache dir. Progress travels as UpdateInfo events over EventBus and comes back on the
 * main thread in receiveLiveEvent, which drives the seek bar and, once downloaded bytes equal
 * total bytes, triggers checkInstall. From Android O on, the install first passes the
 * unknown-sources permission screen (request 1002); then installApk opens the package installer
 * and finishes the activity.
 */
package com.netease.nim.demo.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.core.DownloadManager;
import com.downloader.core.DownloadRequest;
import com.downloader.core.DownloadStatusListener;
import com.downloader.core.RetryPolicy;
import com.huawei.updatesdk.service.otaupdate.AppUpdateActivity;
import com.netease.nim.demo.R;
import com.netease.nim.demo.common.bean.UpdateAppBean;
import com.netease.nim.demo.common.bean.UpdateInfo;
import com.pgyersdk.update.UpdateManagerListener;
import com.sdk.net.LogUtil2;
import com.sdk.net.ToastUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VersionUpdateActivity extends Activity {
    private final String TAG = AppUpdateActivity.class.getSimpleName();
    private TextView version_tv = null;
    private TextView tips = null;
    private LinearLayout layout_seekbar = null;
    private SeekBar progresss = null;
    private TextView tv_exit = null;
    private TextView tv_update = null;
    private View divide_v = null;
    /**
     * isDownloadSuccess is set by receiveLiveEvent and makes the next update tap go straight to
     * installing. isDownloading blocks a second download and is cleared only on failure.
     */
    private boolean isDownloadSuccess = false;
    private boolean isDownloading = false;
    private ViewClick viewClick = new ViewClick();
    /**
     * Assigned when a download starts and read by installApk; it stays empty until then.
     */
    private String downloadPath = "";
    private String updateInfo = "";
    private String downloadUrl = "";
    private String updateTip = "";
    private String versionName = "";
    /**
     * A value of 1 means a forced update: the exit button and divider are hidden and Back is
     * swallowed. Only the JSON path sets it, so with an appBean it stays 0.
     */
    private int isForceup = 0;

    private UpdateAppBean appBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_update_activity);

        // initContext must come before initData, because it registers for EventBus and fills the
        // strings that initData displays; initView must also precede initData, which writes into
        // the views.
        initContext();
        initView();
        initData();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            // During a forced update Back is consumed, and since the exit button is hidden,
            // updating is the only way forward.
            if(isForceup == 1){
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void doUpdate(){
        if(isDownloadSuccess){
            checkInstall();
        }else{
            // With an empty downloadUrl, or while a download is running, the tap does nothing.
            if(!isDownloading && !TextUtils.isEmpty(downloadUrl)){
                isDownloading = true;
                Uri downloadUri = Uri.parse(downloadUrl);

                // The millisecond timestamp gives each attempt a new file, named like
                // yxhy<millis>.apk, in the app's external cache dir.
                downloadPath = getExternalCacheDir().toString() + "/yxhy" + System.currentTimeMillis() + ".apk";
                Uri destinationUri = Uri.parse(downloadPath);
                DownloadRequest downloadRequest = new DownloadRequest(downloadUri);

                downloadRequest.setRetryPolicy(new RetryPolicy());
                //下载文件路径
                downloadRequest.setDestinationURI(destinationUri);
                downloadRequest.setPriority(DownloadRequest.Priority.HIGH);

                //下载状态回调
                DownloadStatusListener downloadStatusListener = new DownloadStatusListener() {
                    @Override
                    public void onDownloadComplete(int id) {

                    }

                    @Override
                    public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                        // Clearing the flag lets the user retry by tapping update again.
                        isDownloading = false;
                        ToastUtil.show(getApplicationContext(),"下载失败", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                        UpdateInfo ui = new UpdateInfo();
                        ui.setDownlaodedBytes(downloadedBytes);
                        ui.setProgress(progress);
                        ui.setTotalBytes(totalBytes);
                        EventBus.getDefault().post(ui);
                    }
                };
                downloadRequest.setStatusListener(downloadStatusListener);
                DownloadManager downloadManager = new DownloadManager();
                downloadManager.add(downloadRequest);
            }
        }
    }

    private void initData(){
        // The release note is parsed as HTML but turned back into a plain string by the
        // concatenation, so its markup is removed but its styling is lost.
        tips.setText(""+Html.fromHtml(""+updateTip));
        version_tv.setText("版本号："+versionName);

        if(isForceup ==1){
            tv_exit.setVisibility(View.GONE);
            divide_v.setVisibility(View.GONE);
        }
    }


    private void initContext(){
        EventBus.getDefault().register(this);//注册事件总线
        updateInfo = getIntent().getStringExtra("updateInfo");
        LogUtil2.info(TAG,"updateInfo:" + updateInfo);

        appBean = (UpdateAppBean) getIntent().getSerializableExtra("appBean");

        try{
            if(appBean!=null){
                downloadUrl = appBean.getDownloadURL();
                updateTip = appBean.getReleaseNote();
                versionName = appBean.getVersionName();
            }else{
                // Without a bean or a valid updateInfo JSON string, the constructor throws; the
                // catch then leaves every field at its default, and an empty downloadUrl makes
                // updating a no-op.
                JSONObject jsonObject = new JSONObject(updateInfo);
                downloadUrl = jsonObject.optString("apkUrl");
                updateTip = jsonObject.optString("content");
                // The version gets a V prefix, so for example "2.1" is shown as "V2.1".
                versionName = "V"+jsonObject.optString("version");
                isForceup = jsonObject.optInt("isUpdate");//1:强制更新
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initView(){
        version_tv  = (TextView) findViewById(R.id.version_tv);
        tips  = (TextView) findViewById(R.id.tips);
        layout_seekbar  = (LinearLayout) findViewById(R.id.layout_seekbar);
        progresss  = (SeekBar) findViewById(R.id.progresss);
        tv_exit = (TextView) findViewById(R.id.tv_exit);
        tv_update = (TextView) findViewById(R.id.tv_update);
        // Both buttons share one listener that dispatches on the view id.
        tv_exit.setOnClickListener(viewClick);
        tv_update.setOnClickListener(viewClick);
        divide_v = findViewById(R.id.divide_v);
    }

    private class ViewClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.tv_exit:
                    finish();
                    break;
                case R.id.tv_update:
                    doUpdate();
                    break;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initContext, so progress events no longer reach a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it touches views. For example, 5,000,000 of 10,000,000
     * bytes sets the bar and keeps it visible; 10,000,000 of 10,000,000 marks success, hides the
     * bar and starts checkInstall.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveEvent(UpdateInfo updateInfo) {


        if(updateInfo.getDownlaodedBytes()==updateInfo.getTotalBytes()){
            isDownloadSuccess = true;
            layout_seekbar.setVisibility(View.GONE);
            ToastUtil.show(getApplicationContext(),"下载成功", Toast.LENGTH_SHORT);
            UpdateManagerListener.updateLocalBuildNumber("success");
            checkInstall();
        }else{
            progresss.setProgress(updateInfo.getProgress());
            layout_seekbar.setVisibility(View.VISIBLE);
        }
    }

    private void checkInstall(){
        // From Android O, the user must allow this app as an install source. If that is not yet
        // allowed, the settings screen opens and the install resumes in onActivityResult under
        // request code 1002.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            boolean b = getPackageManager().canRequestPackageInstalls();
            Log.i(TAG,"b:"+b);
            if(!b){
                Uri packageURI = Uri.parse("package:" + getApplicationContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
                startActivityForResult(intent,1002);
                return;
            }
        }
        installApk();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1002:
                // The permission is checked again rather than relying on resultCode, so the
                // outcome reflects the actual setting after returning from settings.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    boolean b = getPackageManager().canRequestPackageInstalls();
                    if(b){
                        installApk();
                    }else{
                        Toast.makeText(getApplicationContext(),"由于您拒绝了安装权限,升级失败",Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            default:
                break;
        }
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N, a file URI cannot be handed to another app, so the APK is exposed
        // through FileProvider with read permission granted. The authority processName +
        // ".fileProvider" must match a provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            LogUtil2.info(TAG, "" + getApplicationContext().getApplicationInfo().processName);
            Uri contentUri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    getApplicationContext().getApplicationInfo().processName + ".fileProvider",
                    new File(downloadPath));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // Below N, the raw file URI is used directly, along with the NEW_TASK flag.
            intent.setDataAndType(Uri.fromFile(new File(downloadPath)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        // The update screen closes once the installer has been launched.
        finish();
    }

}
