/*
 * Runs the screen for writing a square post: optional text plus up to nine images, shown in a
 * three-column grid that can be reordered by dragging and whose last cell is always an "add"
 * placeholder. Tapping the placeholder opens a multi-image picker. The picked files are compressed
 * one at a time and inserted before the placeholder. Tapping the title bar's right text uploads
 * the images one after another, collects the returned URLs, and then posts the signed request.
 * Network and compression callbacks report back through MyHandler messages (0 failure, 1 grid
 * redraw, 1080 success), which act on the main thread. originImages and dragImages are updated at
 * the same index by the code here, so a grid position can be looked up in originImages.
 */
package com.netease.nim.demo.square;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.hys.utils.AppUtils;
import com.hys.utils.FileUtils;
import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.square.adapter.PostArticleImgAdapter;
import com.netease.nim.demo.square.listener.OnRecyclerItemClickListener;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.sdk.ContextUtil;
import com.sdk.FileUploader;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.ui.CustomTitlebar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class SquareReleaseActivity extends Activity {
    /**
     * Request code passed to the image selector and matched again in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 1002;
    private final String TAG = SquareReleaseActivity.class.getSimpleName();
    private PostArticleImgAdapter postArticleImgAdapter;
    /**
     * The placeholder path is always the last entry, so with nine images this list holds ten
     * items.
     */
    private ArrayList<String> originImages;//原始图片路径，包含占位图片
    private LinearLayout mLinearLayout;
    private ArrayList<String> dragImages;//拖动使用
    private RecyclerView rcvImg;
    private TextView tv;
    private ItemTouchHelper itemTouchHelper;
    private Context mContext;
    public static final String FILE_DIR_NAME = "com.";
    public static final String FILE_IMG_NAME = "images";
    /**
     * Maximum number of real images. The selector's count and the upload stop test in multiUpload
     * are both derived from it.
     */
    public static final int IMAGE_SIZE = 9;
    private CustomTitlebar activity_ct=null;
    private EditText et_content=null;
    /**
     * Read from the "type" extra with a default of 1. It is sent as "range", and the value 0
     * selects the friend-circle success event.
     */
    private int type = 1;//发布类型
    /**
     * Set by cancelling the progress dialog or by an upload failure, and checked before each next
     * upload.
     */
    private boolean isCancleUpload=false;//是否取消上传
    /**
     * Index into originImages of the next file to upload. Each successful upload advances it by
     * one.
     */
    private int loadPhotoPostion=0;//当前图片上传到那一位
    /**
     * Stays null until a release with images starts. doRelase uses a non-empty list to choose
     * contentType 1.
     */
    private List<String> uploadUrls=null;//上传返回的图片路径集合
    private List<String> compress ;//待压缩图片
    /**
     * Index into compress of the file now being compressed. It is reset to 0 for each picker
     * result.
     */
    private int compressPosition =0;//压缩到哪一个位置


    /**
     * No "type" extra is set here, so screens opened this way post with the default type 1.
     */
    public static void startPostActivity(Context context,ArrayList<String> images) {
        Intent intent = new Intent(context, SquareReleaseActivity.class);
        intent.putStringArrayListExtra("img", images);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_images);

        // initData must run before initView, because initRcv hands dragImages and originImages to
        // the adapter and the drag callback. Message 1 sent from initData is handled only after
        // onCreate returns, so the adapter it refreshes exists by then.
        initInent();//获取intent 数据
        initData();// 初始化图片存储 路径 以及 残留文件处理
        initView();
        // Registered here and unregistered in onDestroy, so receiveEvent only fires while the
        // screen exists.
        EventBus.getDefault().register(this);//初始化 注册eventbus

    }


    private void initInent() {
        type = getIntent().getIntExtra("type",1);

    }

    private void initData() {
        originImages = getIntent().getStringArrayListExtra("img");
        // An activity started without the "img" extra begins with an empty list, which then holds
        // just the placeholder.
        if (originImages == null) {
            originImages = new ArrayList<>();
        }
        mContext = this.getApplicationContext();

        FileUtils fileUtils = new FileUtils();
        // Directory work happens only when external storage is mounted. The parent "com." folder
        // is created first because mkdir does not create missing parents.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (!new File(fileUtils.rootPath + FILE_DIR_NAME).exists()){
                new File(fileUtils.rootPath + FILE_DIR_NAME).mkdir();
            }

            //文件处理
            String imgPath = fileUtils.rootPath + FILE_DIR_NAME + "/" + FILE_IMG_NAME;
            //文件存在
            if (new File(imgPath).exists()) {
                //文件夹存在 决定怎么删除
                File file = new File(fileUtils.rootPath + FILE_DIR_NAME + "/" + FILE_IMG_NAME);
                // Whatever sits at the images path, whether a file or a folder, is removed and
                // then recreated as an empty folder. This clears leftovers from earlier sessions.
                if (file.exists()) {
                    if (file.isFile()){
                        FileUtils.deleteFile(fileUtils.rootPath + FILE_DIR_NAME + "/" + FILE_IMG_NAME);
                    }else {
                        FileUtils.deleteDir(fileUtils.rootPath + FILE_DIR_NAME + "/" + FILE_IMG_NAME);
                    }
                }
            }

            File newFile = new File(fileUtils.rootPath + FILE_DIR_NAME + "/" + FILE_IMG_NAME);
            if (!newFile.exists()) {
                newFile.mkdir();
            }
        }


        // The placeholder path starts with the glide_plus_icon_string resource. The click handler
        // in initRcv detects the placeholder by that same prefix.
        String cameraPath = getString(R.string.glide_plus_icon_string)
                + AppUtils.getAppInfo(mContext).packageName + "/drawable/" + R.drawable.ic_add_circle_green_96;

        dragImages = new ArrayList<>();
        // The placeholder is appended after the passed images, which keeps it at the end of the
        // grid. The long-click rule in initRcv relies on this.
        originImages.add(cameraPath);//添加占位布局
        dragImages.addAll(originImages);//填充原始图片地址至拖动地址

        Message msg = new Message();
        msg.what=1;
        // Message 1 makes the handler refresh the adapter and recompute the layout offset.
        myHandler.sendMessage(msg);

    }

    private void initView() {
        et_content = (EditText) findViewById(R.id.et_content);
        rcvImg = (RecyclerView) findViewById(R.id.rcv_img);
        tv = (TextView) findViewById(R.id.tv);

        initRcv();
        mLinearLayout = (LinearLayout) findViewById(R.id.ll);

        activity_ct=(CustomTitlebar)findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves without posting. Nothing typed or picked is kept.
                SquareReleaseActivity.this.finish();
            }
        });
        activity_ct.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                doReleaseSquareMsg();

            }

        });
    }

    private void doReleaseSquareMsg() {
        //显示进度条
        DialogMaker.showProgressDialog(SquareReleaseActivity.this, "请求中", true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isCancleUpload=true;
            }
        });
        //先开始图片上传
        if (originImages!=null&&originImages.size()>1) {
            uploadUrls=new ArrayList<String>();
            isCancleUpload = false;
            loadPhotoPostion=0;//当前upload 为0开始
            multiUpload();
        }else{
            doRelase();//发布
        }



    }

    private void doRelase() {
        // A LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("userId", Preferences.getUserAccount());
        params.put("token", Preferences.getUserToken());
        params.put("range",""+type);//发布类型
        if (uploadUrls!=null&&uploadUrls.size()>0){

            params.put("contentType","1");//文章类型 1-图文 0-纯文字
        }else{
            params.put("contentType","0");//文章类型 1-图文 0-纯文字
        }

        // The signature covers only the four entries added so far. content, title and PATH are put
        // into the map after it.
        String sign = SignUtil.sign(params, "YOUR_SIGN_KEY");
        params.put("sign", ""+sign);


        //内容
        if (uploadUrls!=null&&uploadUrls.size()>0){//图片
            try {
                JSONObject imgObj=new JSONObject();
                // The URL list is stored as a JSON string inside the object. For URLs a and b,
                // content becomes {"imageList":"[\"a\",\"b\"]"}.
                imgObj.put("imageList", JSON.toJSONString(uploadUrls));
                params.put("content",""+imgObj.toString());
            }catch (Exception ex){
                // If building the JSON fails, no content entry is added and the request is still
                // sent.
                ex.printStackTrace();
            }

        }else{//无图片
            params.put("content","");
        }




        String title = et_content.getText().toString();
        // An empty text field leaves out the title key altogether.
        if (StringUtil.isNotEmpty(title)) {//标题
            params.put("title", title);
        }



        params.put("PATH", "Square/Add");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
            @Override
            public void onError(Exception e) {

                LogUtil2.info(TAG, "" + e.toString());
                // Message 0 dismisses the dialog and shows the failure toast with descMsg. That
                // value may still hold a message from an earlier response.
                myHandler.sendEmptyMessage(0);
            }


            @Override
            public <T> void onSuccess(T result) {

                if (result != null && result instanceof JSONObject) {
                    JSONObject resultJ = (JSONObject) result;
                    LogUtil2.info(TAG, "resultJ" + resultJ.toString());
                    // The server message is saved before dispatching, so the failure toast in
                    // MyHandler can show it.
                    descMsg=resultJ.optString("msg");
                    // Only code 0 counts as success. Any other code sends message 0. A null or
                    // non-JSONObject result sends no message at all.
                    switch (resultJ.optInt("code")){
                        case 0:{
                            myHandler.sendEmptyMessage(1080);
                        }
                        break;
                        default:myHandler.sendEmptyMessage(0);
                        break;
                    }

                }

            }
        });



    }

    private String descMsg;

    /**
     * Drives the sequential upload. Each successful upload calls back into this method, which
     * either uploads the next file or stops and releases.
     */
    private void multiUpload() {
        if (isCancleUpload){//取消掉

            // On cancel, only the dialog is closed. URLs already uploaded stay in uploadUrls and
            // are not posted.
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }
        }else {//继续上传
            Log.i(TAG, "originImages.size():" + originImages.size());
            Log.i(TAG, "loadPhotoPostion:" + loadPhotoPostion);
            // Stop test that excludes the placeholder. With nine images there are ten entries, so
            // release happens after nine URLs. With four images there are five entries, and after
            // four URLs 5 == 4 + 1 triggers release. The placeholder index is therefore never
            // uploaded.
            if (originImages.size() == (IMAGE_SIZE + 1) && uploadUrls.size() == IMAGE_SIZE) {//9张照片 那个位置不要
                doRelase();// 发布文章
            } else if (originImages.size() < (IMAGE_SIZE + 1) && originImages.size() == uploadUrls.size() + 1) {
                doRelase();// 发布文章
            } else {
                //先上传第一张 原始图片路径下的
                doUpload(originImages.get(loadPhotoPostion));
            }
        }
    }

    private void doUpload(String imagePath) {
        LogUtil2.info(TAG,"上传的图片路径:"+imagePath);

        FileUploader.upload(imagePath, FileUploader.UPLOAD_URL, 0, Preferences.getUserAccount(), new FileUploader.UploadCallback() {
            @Override
            public void suceess(String url) {
                LogUtil2.info(TAG, "上传成功"+url);
                // The position advances and the URL is added before the recursive call, so the
                // stop test in multiUpload sees the updated count.
                loadPhotoPostion+=1;
                uploadUrls.add(url);
                multiUpload();
            }

            @Override
            public void fail() {
                Toast.makeText(SquareReleaseActivity.this.getApplicationContext(),"上传失败", Toast.LENGTH_SHORT).show();
                // Setting the flag stops the upload chain. handleMessage dismisses the progress
                // dialog for every message it receives, this one included.
                isCancleUpload=true;
                myHandler.sendEmptyMessage(2016);
            }
        });

    }


    /**
     * An inner Handler holding a weak reference to the activity. Work in the switch runs only
     * while the activity can still be reached.
     */
    private class MyHandler extends Handler {
        private WeakReference<Activity> reference;


        public MyHandler(Activity activity) {
            reference = new WeakReference(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so every message, handled or not, closes the progress
            // dialog.
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }
            SquareReleaseActivity referenceActivity = (SquareReleaseActivity) reference.get();
            if (referenceActivity != null) {
                switch (msg.what) {
                    case 0:{
                        Toast.makeText(ContextUtil.getContext(),"发布失败:"+descMsg,Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case 1:{
                        // Redraws the grid after the lists change and resizes the space it
                        // occupies.
                        referenceActivity.postArticleImgAdapter.notifyDataSetChanged();
                        referenceActivity.refreshLayout();
                    }
                    break;
                    case 1080:{
                        Toast.makeText(ContextUtil.getContext(),"发布成功",Toast.LENGTH_SHORT).show();
                        // Posts a different string event depending on the post type, for
                        // subscribers elsewhere. The screen then closes.
                        if (type==0){
                            EventBus.getDefault().post("RELEASE_FRIEND_CIRCLE_SUCCESS");
                        }else{
                            EventBus.getDefault().post("RELEASE_ARTICLE_SUCCESS");
                        }

                        SquareReleaseActivity.this.finish();
                    }
                    break;


                }
            }

        }



    }
    /**
     * Created during activity construction on the main thread, so its messages are handled on the
     * main looper. As a field initializer it exists before onCreate sends message 1.
     */
    private MyHandler myHandler = new MyHandler(this);


    //显示 文章内容 图片 部分
    private void initRcv() {
        postArticleImgAdapter = new PostArticleImgAdapter(mContext, dragImages);

        // Three columns, which matches the divide-by-three row count in refreshLayout.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rcvImg.setLayoutManager(staggeredGridLayoutManager);
        rcvImg.setAdapter(postArticleImgAdapter);
        MyCallBack myCallBack=new MyCallBack(postArticleImgAdapter, dragImages, originImages);
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(rcvImg);
        rcvImg.addOnItemTouchListener(new OnRecyclerItemClickListener(rcvImg) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                // The adapter shows dragImages, but the item is read from originImages at the same
                // position. This relies on both lists keeping the same order.
                String s = originImages.get(viewHolder.getAdapterPosition());
                if (s.contains(getString(R.string.glide_plus_icon_string))) {// 点击了占位图片  出发 跳转到  图片选择
                    MultiImageSelector instance = MultiImageSelector.create();
                    instance.showCamera(true);//是否显示照相
                    // Remaining free slots, counting the placeholder entry as free. With three
                    // images the list has four entries, giving 9 - 4 + 1 = 6.
                    instance.count(IMAGE_SIZE-originImages.size()+1);//最大选择张数
                    instance.multi();//多选还是单选
                    Activity activity=SquareReleaseActivity.this;
                    // Without the read permission the selector only toasts mis_error_no_permission.
                    instance.start(activity, REQUEST_IMAGE);
                } else {//点击了 图片  加载一个 页面  能放大缩小的 那种
                    startPreviewActivity(viewHolder.getAdapterPosition(),originImages.get(viewHolder.getAdapterPosition()));
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
                // The last layout position is the placeholder, so it cannot be dragged.
                if (viewHolder.getLayoutPosition()!=dragImages.size()-1){//占位不可拖拽
                    itemTouchHelper.startDrag(viewHolder);
                }
            }
        });
        myCallBack.setDragListener(new MyCallBack.DragListener() {
            @Override
            public void deleteState(boolean delete) {

                // Switches the strip's text and colour between its two states, for when a dragged
                // item is over the delete area and when it is not.
                if (delete) {
                    tv.setBackgroundResource(R.color.holo_red_dark);
                    tv.setText(getResources().getString(R.string.post_delete_tv_s));
                } else {
                    tv.setText(getResources().getString(R.string.post_delete_tv_d));
                    tv.setBackgroundResource(R.color.holo_red_light);
                }
            }

            @Override
            public void dragState(boolean start) {
                // The strip is visible only while a drag is in progress.
                if (start) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void clearView() {
                // Recomputes the grid height after a drag ends, since the item count may have
                // changed.
                refreshLayout();
            }
        });


    }

    private void startPreviewActivity(int adapterPosition, String s) {
        // Sends the grid position along with the path. receiveEvent later removes entries by a
        // position carried in DeletePhotoEventMsg.
        Intent intent=new Intent(this.getApplicationContext(), SquarePhotoDeleteActivity.class);
        intent.putExtra("position",adapterPosition);
        intent.putExtra("urlOrPath",s);
        startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Only a RESULT_OK reply with a non-empty "select_result" list starts compression.
                // Otherwise nothing changes.
                compress = data.getStringArrayListExtra("select_result");
                //图片压缩
                if (compress!=null&&compress.size()>0){
                    DialogMaker.showProgressDialog(SquareReleaseActivity.this, "处理中...", true);
                    compressPosition=0;//从第一个开始
                    doMultiCompress();
                }
            }
        }
    }

    /**
     * The target index is the placeholder's current slot, so each new image lands just before it.
     * For example, [a, b, P] gives last = 2, and the result is [a, b, new, P].
     */
    private void doDealPressResult(int position, String imagePath, ArrayList<String> originImages, ArrayList<String> dragImages, boolean isCompression) {
        //插入到占位图片之前
        int last = originImages.size() - 1;
        if (!isCompression) {
            //图片对象 集合里面有  替换
            compress.set(position, imagePath);

        } else {
            dragImages.add(last, imagePath);
            originImages.add(last, imagePath);
        }

    }
    private void doMultiCompress() {
        Log.i(TAG,"compressPosition:"+ compressPosition);
        Log.i(TAG,"compress:"+ compress.size());
        // Images are compressed one at a time. Each onSuccess, or onError (which leaves that image
        // out), advances compressPosition and calls back here. Once all are done, message 1
        // redraws the grid.
        if (compressPosition>=compress.size()) {
            Message msg = new Message();
            msg.what=1;
            myHandler.sendMessage(msg);
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }
        }else{
            doCompress(compress.get(compressPosition));
        }
    }
    /**
     * Luban compresses one file asynchronously. Both callbacks advance compressPosition and call
     * doMultiCompress, which chains the files one after another.
     */
    private void doCompress(String imagePath) {//压缩
        Luban.Builder lb = Luban.with(ContextUtil.getContext()).load(new File(imagePath));
        lb.setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                URI fileUri = file.toURI();
                // The file URI text is split on ":", and the part after the scheme is used as the
                // path. For example, "file:/sdcard/x.jpg" gives "/sdcard/x.jpg".
                String[] split = fileUri.toString().split(":");
                Log.e(TAG,fileUri+"????????????"+split[1]);

                // Compressed files are always inserted into both lists, before the placeholder.
                doDealPressResult(compressPosition,split[1],originImages,dragImages,true);
                //这里判断 循环处理 压缩部分
                compressPosition+=1;
                doMultiCompress();
            }

            @Override
            public void onError(Throwable e) {
                Log.i(TAG,"压缩出现问题:"+e.toString());
                compressPosition+=1;
                doMultiCompress();
            }
        }).launch();
    }

    private void refreshLayout() {
        // Row count is the item count divided by three, rounded up. For example, five items give 1
        // with remainder 2, so 2 rows.
        int n = postArticleImgAdapter.getItemCount() / 3;
        if (postArticleImgAdapter.getItemCount() % 3 != 0) {
            n++;
        }
        // Only ten items (nine images plus the placeholder) produce four rows. That case is held
        // at three rows of height.
        if (4 == n) {
            n = 3;//防止出现 4排
        }
        int dimension = getResources().getDimensionPixelSize(R.dimen.article_img_dimens);
        int margin = getResources().getDimensionPixelSize(R.dimen.article_img_margin_top);

        int led = dimension + margin;//一行的总高度
        int et = getResources().getDimensionPixelSize(R.dimen.article_post_et_h);//edittext高度
        // The top margin is the rows times (image size + row margin), plus the text box height,
        // plus 10 pixels. This pushes mLinearLayout below the grid.
        int ll = n * led + et + 10;//n行图片高度加edittext

        // The cast requires mLinearLayout's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) mLinearLayout.getLayoutParams();//获取原始上下左右模式
        llParams.setMargins(0, ll, 0, 0);//设置线性布局高度
        mLinearLayout.setLayoutParams(llParams);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so none are handled after the screen is gone.
        myHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it changes the lists and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(DeletePhotoEventMsg event) {
        if (event!=null) {
            // The same position is removed from both lists so they stay aligned. The grid height
            // is then recomputed.
            originImages.remove(event.getPosition());
            dragImages.remove(event.getPosition());
            postArticleImgAdapter.notifyDataSetChanged();
            refreshLayout();//刷新图片列表
        }
    }

}
