/*
 * Shows the detail screen of one red packet. The launching Intent supplies the packet id, sender
 * name, avatar, blessing text, type and target account; these are shown at once, and then a signed
 * POST asks for the packet's claim record. The HTTP callback stores the package object and the
 * claim list in fields and posts message 1 to a handler. The handler runs initResultData, which
 * fills the summary line and the claim list. Claims become RedPackRecord objects, shown through
 * the inner adapter that reuses rows via ViewHolder.
 */
package com.netease.nim.demo.redpacket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.ui.CustomTitlebar;
import com.sdk.ui.image.ImageLoader;
import com.sdk.view.NoScrollListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvelopeInfoActivity extends Activity{

    private final String TAG = EnvelopeInfoActivity.class.getSimpleName();

    private CustomTitlebar activity_ct = null;

    private String rpId = null;

    private ImageView iv_avatar;
    private TextView tv_bless,tv_username,tv_rp_num,tv_rec_amount,tip;
    private NoScrollListView record_list_nlv;
    private String avatar;
    private String nickName;
    private String content;

    private String descMsg;
    private int type;
    private String toAccount;

    /**
     * The order matters: initIntent must fill the fields before initView finds the views, and
     * initData needs both because it writes intent values into those views and uses rpId in the
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jrmf_rp_header_rp_detail);
        initIntent();
        initView();
        initData();
    }

    /**
     * Puts the sender's avatar, blessing and name on screen before the request returns. tv_bless
     * is later overwritten with the server's own msg field once the record arrives.
     */
    private void initData(){
        ImageLoader.loadImage(
                getApplicationContext(),
                avatar,
                iv_avatar,
                R.drawable.jrmf_default_portrait);
        tv_bless.setText("" + content);
        tv_username.setText("" + nickName);
        doRequest();

    }
    /**
     * A missing "type" extra defaults to 0, which selects the one-packet branch in initResultData.
     * Missing string extras stay null.
     */
    private void initIntent() {
        Intent intent = getIntent();
        rpId = intent.getStringExtra("rpId");
        nickName = intent.getStringExtra("nickName");
        avatar = intent.getStringExtra("avatar");
        content = intent.getStringExtra("content");
        type = intent.getIntExtra("type",0);
        toAccount = intent.getStringExtra("toAccount");
    }
    /**
     * This handler is built during activity construction on the main thread, so initResultData
     * runs where view updates are allowed. Only what == 1 does anything; the 0 messages from
     * failed or non-zero responses fall through the switch with no effect.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case 1:
                    initResultData();
                    break;
            }
        }
    };

    /**
     * The title bar's left image closes the screen, and its right text opens the red packet
     * history screen.
     */
    private void initView(){
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        activity_ct.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RedPackHisActivity.class);
                startActivity(intent);
            }
        });

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_username = (TextView) findViewById(R.id.tv_username);
        tv_bless = (TextView) findViewById(R.id.tv_bless);
        tv_rec_amount = (TextView) findViewById(R.id.tv_rec_amount);
        tv_rp_num = (TextView) findViewById(R.id.tv_rp_num);
        record_list_nlv = (NoScrollListView) findViewById(R.id.record_list_nlv);
        tip = (TextView) findViewById(R.id.tip_ll);

    }
    /**
     * Written on the HTTP callback and read in initResultData once message 1 is handled; they hold
     * the "package" object and the "list" array from the response's "data".
     */
    private JSONObject resultD;
    private JSONArray resultList;
    /**
     * The body carries the packet id and its signature. PATH names the server route
     * "Pay/MoneyPackageRecord". The response is expected as JSON with "code", "msg" and "data".
     */
    private void doRequest(){
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("id", rpId);
        // the signature covers the parameters added before it
        params.put("sign", "" + SignUtil.sign(params, "YOUR_SIGN_SECRET"));
        params.put("PATH", "Pay/MoneyPackageRecord");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T resultJ) {
                // The instanceof test also rejects null. Any other result type is dropped without
                // a message to the handler.
                if (resultJ == null || !(resultJ instanceof JSONObject)){
                    return;
                }else{

                    JSONObject jsonObject = (JSONObject)resultJ;
                    LogUtil2.info(TAG, "resultJ" + jsonObject.toString());
                    // descMsg keeps the server message for every response code.
                    descMsg = jsonObject.optString("msg");
                    // Only code 0 leads to the screen being filled; every other code, like
                    // onError, sends message 0.
                    switch (jsonObject.optInt("code")){
                        case 0:
                            resultD = jsonObject.optJSONObject("data").optJSONObject("package");
                            resultList = jsonObject.optJSONObject("data").optJSONArray("list");
                            myHandler.sendEmptyMessage(1);
                            break;
                        default:
                            myHandler.sendEmptyMessage(0);
                            break;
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
     * Fills the summary from the package fields, then builds the claim list. For each claim whose
     * userId equals the logged-in account, the amount that user received is shown and the tip is
     * made visible.
     */
    private void initResultData(){

        String money = resultD.optString("money");
        String remainMoney = resultD.optString("remainMoney");
        int count = resultD.optInt("count");
        int remainCount = resultD.optInt("remainCount");
        String userId = resultD.optString("userId");

        String msg = resultD.optString("msg");

        tv_bless.setText(msg);

        // Type 0 is handled as a single packet. The received amount and tip start hidden and
        // reappear only if the current user is among the claimants.
        if (type == 0) {
            tip.setVisibility(View.INVISIBLE);
            tv_rec_amount.setVisibility(View.INVISIBLE);
            // remainCount 0 means the one packet was taken. Otherwise the summary adds a note that
            // the other side has not claimed it yet.
            if (remainCount == 0) {
                tv_rp_num.setText("1个红包，共" + money + "元");
            } else {
                tv_rp_num.setText("1个红包，共" + money + "元，等待对方领取");
            }
        if (resultList != null && resultList.length() > 0) {
            for (int i = 0; i < resultList.length(); i++) {
                JSONObject ob = resultList.optJSONObject(i);
                RedPackRecord rpr = new RedPackRecord();
                rpr.setId(ob.optString("id"));
                rpr.setFromUserId(ob.optString("fromUserId"));
                rpr.setIntoDate(ob.optString("intoDate"));
                rpr.setMoney(ob.optString("money"));
                rpr.setPackageId(ob.optString("packageId"));
                rpr.setUserId(ob.optString("userId"));
                rpr.setNickName(ob.optString("nickName"));
                // The current user's own row is renamed to the first-person label instead of the
                // server nickname.
                if (Preferences.getUserAccount().equals(ob.optString("userId"))) {
                    rpr.setNickName("我");
                    tip.setVisibility(View.VISIBLE);
                    tv_rec_amount.setText(ob.optString("money") + "元");
                    tv_rec_amount.setVisibility(View.VISIBLE);
                }
                redPackRecords.add(rpr);

            }
            // The adapter gets the same redPackRecords list object that was just filled.
            record_list_nlv.setAdapter(new CustomListAdapter(getApplicationContext(), redPackRecords));

        }
        }else{
            tv_rec_amount.setVisibility(View.INVISIBLE);
            tip.setVisibility(View.INVISIBLE);
            if (remainCount == 0){
                tv_rp_num.setText(count-remainCount + "/" + count + "个红包被领取完,共" + money + "元");
            }else{
                // Only when the packet's userId is the logged-in account, meaning the viewer sent
                // it, is the unclaimed remainMoney added to the summary.
                if (Preferences.getUserAccount().equals(userId)) {
                    tv_rp_num.setText(count-remainCount + "/" + count + "个红包被领取,共" + money + "元，还剩" + remainMoney + "元未被领取");
                }else{
                tv_rp_num.setText(count-remainCount + "/" + count + "个红包被领取");
                }
            }
            tv_rp_num.setVisibility(View.VISIBLE);
            if (resultList != null && resultList.length() > 0) {
                for (int i = 0; i < resultList.length(); i++) {
                    JSONObject ob = resultList.optJSONObject(i);
                    RedPackRecord rpr = new RedPackRecord();
                    rpr.setId(ob.optString("id"));
                    rpr.setFromUserId(ob.optString("fromUserId"));
                    rpr.setIntoDate(ob.optString("intoDate"));
                    rpr.setMoney(ob.optString("money"));
                    rpr.setPackageId(ob.optString("packageId"));
                    rpr.setUserId(ob.optString("userId"));
                    // Names here come from TeamHelper, using toAccount and the claimant's userId,
                    // rather than from the response. The result is also stored in the nickName
                    // field.
                    nickName = TeamHelper.getTeamMemberDisplayName(toAccount, ob.optString("userId"));
                    rpr.setNickName(nickName);
                    if (Preferences.getUserAccount().equals(ob.optString("userId"))) {
                        tv_rec_amount.setText(ob.optString("money") + "元");
                        tv_rec_amount.setVisibility(View.VISIBLE);
                        tip.setVisibility(View.VISIBLE);
                    }
                    redPackRecords.add(rpr);

                }
                record_list_nlv.setAdapter(new CustomListAdapter(getApplicationContext(), redPackRecords));

            }
        }
    }

    /**
     * Records from each initResultData run are appended here and handed to the list adapter.
     */
    private List<RedPackRecord> redPackRecords = new ArrayList<RedPackRecord>();

    /**
     * Caches one row's views so a recycled row skips repeated findViewById calls.
     */
    public class ViewHolder{
        public TextView tv_name;
        public TextView tv_amount;
        public TextView tv_time;
        public TextView tv_best;
    }

    /**
     * Shows each claim as a row: name, amount with the unit suffix, and the claim time.
     */
    private class CustomListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public List<RedPackRecord> mList;

        /**
         * A null list is swapped for an empty one so getCount and getItem need no null checks.
         */
        public CustomListAdapter(Context context,List<RedPackRecord> list){
            mInflater=LayoutInflater.from(context);
            if (list!=null) {
                mList=list;
            }else{
                mList=new ArrayList<RedPackRecord>();
            }
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * The position doubles as the id, because records carry no numeric key used here.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // With no records there is nothing to bind, so null is returned instead of a row.
            if (getCount()==0) {
                return null;
            }else {
                // A new row is inflated and tagged with its holder only when no recycled view is
                // offered; otherwise the holder stored in the tag is reused.
                if (convertView == null) {
                    convertView=mInflater.inflate(R.layout.jrmf_rp_item_rp_detail, null);
                    holder=new ViewHolder();
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tv_amount  = (TextView) convertView.findViewById(R.id.tv_amount);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tv_best = (TextView) convertView.findViewById(R.id.tv_best);
                    convertView.setTag(holder);
                }else{
                    holder=(ViewHolder) convertView.getTag();
                }

                RedPackRecord rpr = mList.get(position);
                holder.tv_name.setText("" + rpr.getNickName());
                holder.tv_amount.setText(rpr.getMoney() + "元");
                holder.tv_time.setText(rpr.getIntoDate());

                // The best-luck marker is hidden on every row, including recycled ones that might
                // hold an earlier visibility state.
                holder.tv_best.setVisibility(View.GONE);

            }
            return convertView;
        }

    }

}
