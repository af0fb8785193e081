/*
 * Shows the user's red-packet claim records as a paged list, 20 per page, from
 * Pay/MoneyPackageUserRecord. onCreate loads the first page through doGetData(0), and each pull-up
 * on the SmartRefreshLayout footer asks for the next page while pageIndex is below the pageCount
 * from the server. Rows from each reply are appended to mList, the same list the adapter holds.
 * The HTTP callback then sends message 1 to redraw or message 0 to show a "no more" toast and
 * close the footer.
 */
package com.netease.nim.demo.redpacket;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.wallet.MoneyDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.net.ToastUtil;
import com.sdk.ui.CustomTitlebar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红包领取记录
 */
public class RedPackHisActivity extends Activity {
    private final String TAG = MoneyDetailActivity.class.getSimpleName();
    private CustomTitlebar activity_ct;
    private CustomListAdapter customListAdapter = null;
    private ListView share_trade_detail_lv = null;    //记录列表
    /**
     * Replaced by a new list on each fresh load and appended to on each load-more; the adapter is
     * given this same reference, so notifyDataSetChanged picks up new rows.
     */
    public List<RedPackRecord> mList = null;
    private SmartRefreshLayout smartRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_detail_activity);
        initIntent();
        initView();
        initData();
    }

    private void initIntent() {
    }

    /**
     * Message 1 shows the rows collected so far. Message 0 covers an empty page, a non-zero code
     * and a network error alike, and it also stops the load-more footer.
     */
    private Handler myHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    //显示列表
                    inResult();
                    break;
                case 0:
                    ToastUtil.show(getApplicationContext(), "暂无更多交易记录", Toast.LENGTH_SHORT);
                    smartRefreshLayout.finishLoadMore();
                    break;
            }
        }
    };

    private void initData() {
        doGetData(0);
    }

    /**
     * pageCount starts at 1, so a pull-up before the first reply is refused: the load-more test
     * needs 1 < pageCount.
     */
    private int pageIndex = 1;
    private int pageCount = 1;

    /**
     * m == 0 restarts from page 1 with a fresh list. Any other value increments pageIndex before
     * building the request, so the first load-more asks for page 2; a failed load-more takes the
     * increment back, so the next one asks for the same page.
     */
    private void doGetData(int m) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (m == 0) {
            pageIndex = 1;
            mList = new ArrayList<>();
        } else {
            pageIndex++;
        }

        map.put("userId", Preferences.getUserAccount());
        map.put("token", Preferences.getUserToken());
        map.put("page", "" + pageIndex);
        // Page size is fixed at 20 records.
        map.put("pageSize", "20");
        // Only userId, token, page and pageSize are signed, in insertion order; sign and PATH are
        // added afterwards.
        String mSign = SignUtil.sign(map, "YOUR_SIGN_KEY");
        map.put("sign", "" + mSign);
        map.put("PATH", "Pay/MoneyPackageUserRecord");

        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, map, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T t) {
                if (t != null && t instanceof JSONObject) {
                    JSONObject resultJ = (JSONObject) t;
                    Log.i(TAG, "" + resultJ.toString());

                    switch (resultJ.optInt("code")) {
                        case 0:
                            JSONObject dataJ = resultJ.optJSONObject("data");
                            // Updated from every successful page, so the load-more limit follows
                            // the latest server count.
                            pageCount = dataJ.optInt("pageCount");
                            JSONArray listJ = dataJ.optJSONArray("list");
                            // An empty page sends message 0, which leaves the shown list as it
                            // was.
                            if (listJ != null && listJ.length() > 0) {
                                for (int i = 0; i < listJ.length(); i++) {
                                    JSONObject json = listJ.optJSONObject(i);
                                    RedPackRecord record = new RedPackRecord();
                                    record.setId(json.optString("id"));
                                    record.setFromUserId(json.optString("fromUserId"));
                                    record.setIntoDate(json.optString("intoDate"));
                                    record.setMoney(json.optString("money"));
                                    record.setPackageId(json.optString("packageId"));
                                    record.setUserId(json.optString("userId"));
                                    record.setNickName(json.optString("nickName"));
                                    // Records are appended in server order after the rows already
                                    // loaded.
                                    mList.add(record);
                                }
                                myHandler.sendEmptyMessage(1);
                            } else {
                                myHandler.sendEmptyMessage(0);
                            }
                            break;
                        default:
                            if (m != 0) pageIndex--;
                            myHandler.sendEmptyMessage(0);
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (m != 0) pageIndex--;
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    private void initView() {
        activity_ct = (CustomTitlebar)

                findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        activity_ct.setTitle("领取记录");
        share_trade_detail_lv = (ListView)

                findViewById(R.id.myListMsg);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_ly);
        // Only pull-up loading is enabled; pull-down refresh is off, so the list resets only when
        // the activity is created again.
        smartRefreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        smartRefreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getApplicationContext()));
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                LogUtil2.info("加載更多", "加載更多");
                // With pageCount 3: at pageIndex 1 a pull-up asks for page 2, at 2 it asks for
                // page 3, and at 3 it is refused with a toast.
                if (pageIndex > 0 && pageIndex < pageCount) {
                    doGetData(1);
                } else {
                    smartRefreshLayout.finishLoadMore();
                    Toast.makeText(getApplicationContext(), "没有更多数据啦", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void inResult() {

        // A new adapter is built for the first page or if none exists yet; later pages only
        // notify, which keeps the scroll position.
        if (customListAdapter == null || pageIndex == 1) {
            customListAdapter = new CustomListAdapter(getApplicationContext(), mList);
            share_trade_detail_lv.setAdapter(customListAdapter);
        } else {
            customListAdapter.notifyDataSetChanged();
        }
        // Closes the footer's loading indicator after each redraw.
        smartRefreshLayout.finishLoadMore();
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
    }


    private class CustomListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        public List<RedPackRecord> mList = null;

        public CustomListAdapter(Context context, List<RedPackRecord> groups) {
            mInflater = LayoutInflater.from(context);
            // A null list is replaced by an empty one, so getCount never has to check for null.
            if (groups != null)
                mList = groups;
            else
                mList = new ArrayList<RedPackRecord>();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (getCount() == 0) {

            } else {
                ViewHolder mHolder = null;

                // A new row is inflated only when there is no recycled view; its child views are
                // kept in a ViewHolder on the tag so recycled rows skip findViewById.
                if (convertView == null) {
                    view = mInflater.inflate(R.layout.jrmf_rp_item_rp_detail, null);
                    mHolder = new ViewHolder();

                    mHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                    mHolder.tv_amount = (TextView) view.findViewById(R.id.tv_amount);
                    mHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                    mHolder.tv_best = (TextView) view.findViewById(R.id.tv_best);
                    mHolder.ll = (RelativeLayout) view.findViewById(R.id.ll);
                    mHolder.line = view.findViewById(R.id.line);

                    view.setTag(mHolder);
                } else {
                    view = convertView;
                    mHolder = (ViewHolder) view.getTag();
                }
                RedPackRecord record = mList.get(position);
                // Shows the sender's nickname with "的红包" appended and the amount with "元"
                // appended; the time is shown as the server sent it.
                mHolder.tv_name.setText(record.getNickName() + "的红包");
                mHolder.tv_amount.setText(record.getMoney() + "元");
                mHolder.tv_time.setText(record.getIntoDate());
                // These are set on every bind, so a recycled row carries nothing over from its
                // previous record.
                mHolder.tv_best.setVisibility(View.GONE);
                mHolder.ll.setBackgroundColor(getResources().getColor(R.color.white));
                mHolder.line.setBackgroundColor(getResources().getColor(R.color.linenColor));
            }
            return view;
        }
    }

    /**
     * Holds the child views of one row so getView can refill a recycled row directly.
     */
    public class ViewHolder {
        public TextView tv_name;
        public TextView tv_amount;
        public TextView tv_time;
        public TextView tv_best;
        public RelativeLayout ll;
        public View line;
    }
}
