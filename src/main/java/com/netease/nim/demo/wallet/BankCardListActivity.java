/*
 * Shows the signed-in user's bank cards. A long press on a card asks for confirmation and then
 * removes it, and a list footer opens AddCardActivity. onCreate registers on EventBus, builds the
 * views, then loads cards through doGetData, which posts a signed request and fills mList from the
 * JSON reply. The HTTP callbacks never touch views; they send codes to myHandler, which binds a
 * new adapter, ends the load-more footer or, after a delete, reloads. A long press stores the card
 * id in wantToDeleteId, and the overlay's confirm button reads it in doDelete, so both share that
 * field.
 */
package com.netease.nim.demo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.common.bean.BankCard;
import com.netease.nim.demo.common.util.HideDataUtil;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.ToastUtil;
import com.sdk.net.SignUtil;
import com.sdk.ui.CustomTitlebar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class BankCardListActivity extends Activity{
    private final String TAG = BankCardListActivity.class.getSimpleName();
    private CustomListAdapter customListAdapter = null;
    private ListView share_trade_detail_lv = null;
    /**
     * Replaced with a new list at the start of each load and handed by reference to the adapter;
     * the network callback appends to it before message 1 binds it.
     */
    public List<BankCard> mList = null;
    private CustomTitlebar activity_ct;
    /**
     * Confirmation overlay, shown by a long press on a card and hidden by a tap on itself or on
     * confirm_delete_tv.
     */
    private LinearLayout confirm_ll;
    private TextView desc_tv,confirm_delete_tv;
    private  SmartRefreshLayout smartRefreshLayout;
    private View nodata_layout_ll;
    private String descMsg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_list_activity);
        initIntent();
        initView();
        initData();
    }

    private void initIntent() {
        // Registered in onCreate and paired with the unregister in onDestroy; EventBus needs the
        // @Subscribe method below to exist or register throws.
        EventBus.getDefault().register(this);
    }


    /**
     * Runs on the main thread for any String posted on the default bus; only "ADD_CARD_SUCCESS"
     * acts, reloading the whole list, and other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveEvent(String msg) {
        switch (msg) {
            case "ADD_CARD_SUCCESS":
                initData();
                break;
        }
    }

    //初始化数据
    private void initData() {
        doGetData(0);
    }


    /**
     * The only caller passes 0, which starts a fresh list and shows a progress dialog; any other
     * flag would append to the current mList with no dialog.
     */
    private void doGetData(int flag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if (flag==0) {
            mList = new ArrayList<BankCard>();
            DialogMaker.showProgressDialog(BankCardListActivity.this, "请求中", true);
        }
        params.put("userId",Preferences.getUserAccount());
        params.put("token",Preferences.getUserToken());
        // The sign is computed over the map as it stands, so it covers userId, token and t in the
        // insertion order a LinkedHashMap keeps; PATH is put afterwards and stays outside the
        // signed content.
        params.put("t",SignUtil.getTimestamp()+"");
        params.put("sign",SignUtil.sign(params, "YOUR_SIGN_KEY")+"");
        params.put("PATH","Bank/UserBank");
        // The callbacks only parse and send message codes; all view work happens in myHandler.
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T result) {
                if (result!=null&&result instanceof  JSONObject){
                    JSONObject resultJ = (JSONObject) result;
                    Log.i(TAG, "code:" + resultJ.optInt("code"));

                    JSONArray jsonArray;
                    // Code 0 is success: each data element becomes a BankCard, absent fields
                    // taking the opt defaults. An absent or empty data array still sends 1 and
                    // binds an empty list. Any other code sends 0.
                    switch (resultJ.optInt("code")) {
                        case 0:
                            jsonArray = resultJ.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    BankCard clueItem = new BankCard();

                                    clueItem.setId(jsonObject.optLong("id"));
                                    clueItem.setBank(jsonObject.optString("bank"));//名称
                                    clueItem.setBankCode(jsonObject.optString("bankCode"));//帐号
                                    clueItem.setCardType(jsonObject.optString("cardType"));//帐号类型
                                    clueItem.setName(jsonObject.optString("name"));//名称
                                    clueItem.setLogo(jsonObject.optString("logo"));
                                    clueItem.setNature(jsonObject.optString("nature"));
                                    clueItem.setIntoDate(jsonObject.optString("intoDate"));
                                    clueItem.setUserId(jsonObject.optLong("userId"));
                                    mList.add(clueItem);
                                }
                            }
                            myHandler.sendEmptyMessage(1);
                            break;
                        default:
                            myHandler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
              myHandler.sendEmptyMessage(0);
            }
        });
    }


    //初始化视图
    private void initView() {
        confirm_ll = (LinearLayout)findViewById(R.id.confirm_ll);
        // Tapping the overlay itself cancels the delete without sending any request.
        confirm_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm_ll.setVisibility(View.GONE);
            }
        });

        desc_tv = (TextView)findViewById(R.id.desc_tv);
        confirm_delete_tv = (TextView)findViewById(R.id.confirm_delete_tv);
        // Hides the overlay first, then deletes the card whose id the last long press stored in
        // wantToDeleteId.
        confirm_delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm_ll.setVisibility(View.GONE);
                doDelete();
            }
        });
        activity_ct = (CustomTitlebar)findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        share_trade_detail_lv = (ListView) findViewById(R.id.myListMsg);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_ly);
        // Load-more is on but its listener below does nothing; the finishLoadMore calls in
        // inResult and for message 0 end any footer animation a pull started.
        smartRefreshLayout.setEnableLoadMore(true);//启用上拉加载更多
        smartRefreshLayout.setEnableRefresh(false);//禁用下拉刷新

        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getApplicationContext()));
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {

            }
        });

        nodata_layout_ll =findViewById(R.id.nodata_layout_ll);

        // Inflated with a null parent and added here, before inResult ever calls setAdapter, an
        // order older platform versions require for ListView footers.
        View footerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.add_card_footer,null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is refreshed after adding only through the "ADD_CARD_SUCCESS" bus
                // event; onResume does not reload.
                Intent intent = new Intent(getApplicationContext(), AddCardActivity.class);
                startActivity(intent);

            }
        });
        share_trade_detail_lv.addFooterView(footerView);
    }

    /**
     * Builds a new adapter over the current mList on every load rather than notifying the old one,
     * then ends the load-more footer and hides the no-data view.
     */
    private void inResult() {
        customListAdapter = new CustomListAdapter(getApplicationContext(), mList);
        share_trade_detail_lv.setAdapter(customListAdapter);
        smartRefreshLayout.finishLoadMore();
        nodata_layout_ll.setVisibility(View.GONE);
    }

    /**
     * Created during field initialisation on the main thread, so messages are handled on the main
     * looper even when the HTTP callbacks post from elsewhere. Message 1 shows the data, 0 ends
     * the refresh after a failure, and 1086 confirms a delete and reloads. Before each message is
     * handled, a progress dialog that is still showing is dismissed, so the reload shows its own.
     */
    private Handler myHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }
            switch (msg.what) {
                case 1:
                    inResult();
                    break;
                case 0:
                    smartRefreshLayout.finishLoadMore();
                    break;
                case 1086:
                    ToastUtil.show(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT);
                    initData();
                    break;
            }
        }
    };


    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView bank_name_tv,bank_num_tv;
        public FrameLayout bank_ll;
    }






    /**
     * Keeps the list it is given by reference, so it shares mList with the activity; a null list
     * becomes an empty one.
     */
    private class CustomListAdapter extends BaseAdapter {
        public List<BankCard> mList;
        private LayoutInflater mInflater;

        public CustomListAdapter(Context context, List<BankCard> list) {
            mInflater = LayoutInflater.from(context);
            if (list != null) {
                mList = list;
            } else {
                mList = new ArrayList<BankCard>();
            }
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * Returns the position as the id; the card's own id is taken from the card captured in
         * ClickListener.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * For example, with three cards the list asks for positions 0 to 2; a recycled row reuses
         * its holder, and only the text, background and long-click listener are rebound.
         */
        public View getView(int position, View view, ViewGroup arg2) {
            if (getCount() == 0) {
                return null;
            }
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.card_item, null);
                holder = new ViewHolder();
                holder.bank_name_tv = (TextView) view.findViewById(R.id.bank_name_tv);
                holder.bank_num_tv = (TextView) view.findViewById(R.id.bank_num_tv);
                holder.bank_ll = (FrameLayout) view.findViewById(R.id.bank_ll);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            BankCard clueItem = mList.get(position);
            holder.bank_num_tv.setText(""+ HideDataUtil.hideCardNo(clueItem.getBankCode()));
            holder.bank_name_tv.setText(""+clueItem.getBank());
            // A new listener per bind captures this position's card, so a recycled row never acts
            // on the card it showed before.
            holder.bank_ll.setOnLongClickListener(new ClickListener(clueItem));
            holder.bank_ll.setBackgroundResource(HideDataUtil.getBankBg(clueItem.getBank()));
            return view;
        }
    }

    /**
     * Set by each long press and read by doDelete; a later long press overwrites it, so the card
     * deleted is the one last shown in the overlay.
     */
    private long wantToDeleteId = 0;
    private class ClickListener implements View.OnLongClickListener {
        private BankCard bankCard;
        public ClickListener(BankCard bankCard) {
            this.bankCard = bankCard;
        }
        @Override
        public boolean onLongClick(View v) {
            desc_tv.setText("确定删除"+bankCard.getBank()+"（"+ HideDataUtil.hideCardNo(bankCard.getBankCode())+"）这张卡么？");
            confirm_ll.setVisibility(View.VISIBLE);
            wantToDeleteId = bankCard.getId();
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    }



    /**
     * Signs userId, token, cardId and t the same way doGetData does. Code 0 sends 1086, which
     * toasts and reloads; any other code or an error sends 0, which only closes the dialog and the
     * footer.
     */
    private void doDelete() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("userId",Preferences.getUserAccount());
        params.put("token",Preferences.getUserToken());
        params.put("cardId",""+wantToDeleteId);
        params.put("t",SignUtil.getTimestamp()+"");
        params.put("sign",SignUtil.sign(params, "YOUR_SIGN_KEY")+"");
        params.put("PATH","Bank/Remove");
        DialogMaker.showProgressDialog(BankCardListActivity.this, "删除中", true);
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T result) {
                if (result!=null&&result instanceof  JSONObject) {
                    JSONObject resultJ = (JSONObject) result;
                    LogUtil2.info(TAG, "code:" + resultJ.optInt("code"));
                    descMsg = resultJ.optString("msg");
                    switch (resultJ.optInt("code")) {
                        case 0:
                            myHandler.sendEmptyMessage(1086);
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




    //生命周期相关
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
        // Pairs with the register in initIntent so the bus keeps no reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }



}
