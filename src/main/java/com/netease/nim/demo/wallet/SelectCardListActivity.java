/*
 * Lists the user's bank cards, marks the one whose id came in as the selectCardId extra, and
 * publishes a tapped card on EventBus. onCreate registers on the bus, reads the extra, builds the
 * views, then loads cards through doGetData, a signed request whose callbacks fill mList and send
 * codes to myHandler. Message 1 binds a new adapter; message 0 shows a toast and ends the footer,
 * and afterwards the handler dismisses any progress dialog. A tap updates selectCardId and redraws
 * the list, so the mark moves without a reload; an "ADD_CARD_SUCCESS" string on the bus reloads
 * the list.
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
import android.widget.ImageView;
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

public class SelectCardListActivity extends Activity{
    private final String TAG = SelectCardListActivity.class.getSimpleName();
    private CustomListAdapter customListAdapter = null;
    private ListView share_trade_detail_lv = null;
    public List<BankCard> mList = null;
    private CustomTitlebar activity_ct;
    private  SmartRefreshLayout smartRefreshLayout;
    /**
     * Id of the marked card; it is 0 when the extra is absent, and then only a card whose id is 0
     * is marked.
     */
    private long selectCardId = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_card_list_activity);
        // Registered in onCreate and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        initIntent();
        initView();
        initData();
    }

    private void initIntent() {
        selectCardId = getIntent().getLongExtra("selectCardId",0);
    }


    /**
     * Reloads for "ADD_CARD_SUCCESS" and ignores any other String; the mark survives the reload
     * because selectCardId is not reset.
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
     * flag is not read: every call resets mList, and no progress dialog is shown here, though
     * myHandler still dismisses one that is showing.
     */
    private void doGetData(int flag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        mList = new ArrayList<BankCard>();
        params.put("userId",Preferences.getUserAccount());
        params.put("token",Preferences.getUserToken());
        params.put("t",SignUtil.getTimestamp()+"");
        // The sign covers userId, token and t in insertion order; PATH is added afterwards and is
        // not part of it.
        params.put("sign",SignUtil.sign(params, "YOUR_SIGN_KEY")+"");
        params.put("PATH","Bank/UserBank");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, params, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T result) {
                if (result!=null&&result instanceof  JSONObject){
                    JSONObject resultJ = (JSONObject) result;
                    Log.i(TAG, "code:" + resultJ.optInt("code"));

                    JSONArray jsonArray;
                    // Code 0 turns each data element into a BankCard and sends 1 even for an empty
                    // or absent array, which binds an empty list; any other code sends 0.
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
                // A network error ends in the same toast as a non-zero code.
                myHandler.sendEmptyMessage(0);
            }
        });

    }


    //初始化视图
    private void initView() {
        activity_ct = (CustomTitlebar)findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The title's right text opens AddCardActivity; the list refreshes afterwards only through
        // the "ADD_CARD_SUCCESS" event.
        activity_ct.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AddCardActivity.class);
                startActivity(intent);
            }
        });
        share_trade_detail_lv = (ListView) findViewById(R.id.myListMsg);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_ly);
        // With both gestures disabled, a pull never triggers the footer or its empty listener.
        smartRefreshLayout.setEnableLoadMore(false);//禁止上拉加载更多
        smartRefreshLayout.setEnableRefresh(false);//禁用下拉刷新

        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getApplicationContext()));
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {

            }
        });
    }

    /**
     * Builds a new adapter over the current mList on each load and ends the footer.
     */
    private void inResult() {
        customListAdapter = new CustomListAdapter(getApplicationContext(), mList);
        share_trade_detail_lv.setAdapter(customListAdapter);
        smartRefreshLayout.finishLoadMore();
    }

    /**
     * Created at field initialisation on the main thread, so messages sent from the HTTP callbacks
     * run here on the main looper. The switch runs first, and the dialog is dismissed after it.
     */
    private Handler myHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    inResult();
                    break;
                case 0:
                    // Message 0 covers both a non-zero code and a network error, and both show the
                    // same toast.
                    ToastUtil.show(getApplicationContext(), "暂无更多交易记录", Toast.LENGTH_SHORT);
                    smartRefreshLayout.finishLoadMore();
                    break;
            }
            if (DialogMaker.isShowing()) {
                DialogMaker.dismissProgressDialog();
            }
        }
    };


    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public TextView bank_name_tv,bank_num_tv;
        public ImageView bank_iv,select_iv;
        public LinearLayout bank_ll;
    }






    /**
     * Shares the list it is given by reference; a null list becomes an empty one.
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

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled row reuses its holder; the mark, texts, icon and click listener are all
         * rebound for the card at this position.
         */
        public View getView(int position, View view, ViewGroup arg2) {
            if (getCount() == 0) {
                return null;
            }
            ViewHolder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.select_card_item, null);
                holder = new ViewHolder();
                holder.bank_iv = (ImageView) view.findViewById(R.id.bank_iv);
                holder.bank_name_tv = (TextView) view.findViewById(R.id.bank_name_tv);
                holder.bank_num_tv = (TextView) view.findViewById(R.id.bank_num_tv);
                holder.select_iv = (ImageView) view.findViewById(R.id.select_iv);
                holder.bank_ll = (LinearLayout) view.findViewById(R.id.bank_ll);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            BankCard clueItem = mList.get(position);
            // Compares against the current selectCardId on every bind, so notifyDataSetChanged
            // after a tap moves the mark; INVISIBLE keeps the mark's layout space in unmarked
            // rows.
            if (clueItem.getId() == selectCardId){
                holder.select_iv.setVisibility(View.VISIBLE);
            }else{
                holder.select_iv.setVisibility(View.INVISIBLE);
            }
            holder.bank_name_tv.setText(""+clueItem.getBank());
            // Built from "尾号", then HideDataUtil.hideBankLastFour of the card code, then the card
            // type.
            holder.bank_num_tv.setText("尾号"+HideDataUtil.hideBankLastFour(clueItem.getBankCode())+clueItem.getCardType());
            holder.bank_iv.setImageResource(HideDataUtil.getBankIv(clueItem.getBank()));
            // A new listener per bind captures this position's card, so a recycled row selects the
            // card it now shows.
            holder.bank_ll.setOnClickListener(new ClickListener(clueItem));

            return view;
        }
    }


    private class ClickListener implements View.OnClickListener {
        private BankCard bankCard;

        public ClickListener(BankCard bankCard) {
            this.bankCard = bankCard;
        }
        @Override
        public void onClick(View view) {
            // Updates the shared id first so the rebind triggered next marks this card. The
            // activity stays open after posting, and bus subscribers receive the BankCard object
            // itself.
            selectCardId = bankCard.getId();
            customListAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(bankCard);
        }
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
        // Pairs with the register in onCreate so the bus keeps no reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }



}
