/*
 * Pages through the wallet record endpoint into an in-memory list shown by a plain ListView
 * adapter. The first page loads in onCreate; later pages load only through the load-more footer,
 * because pull-to-refresh is off. The network callback parses the reply on whatever thread it runs
 * on. It changes mList, pageIndex and pageCount only inside a Runnable posted to myHandler, so all
 * list state changes on the main thread before the adapter is told. Records are appended and never
 * cleared, so pages pile up in order.
 */
package com.netease.nim.demo.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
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
 * 零钱明细: the wallet's records (top-ups, withdrawals, transfers, red packets), 20 a page,
 * more pages by pulling the list up.
 */
public class MoneyDetailActivity extends Activity {
    private final String TAG = MoneyDetailActivity.class.getSimpleName();
    private ListView share_trade_detail_lv = null;
    private BaseAdapter customListAdapter = null;
    private List<JSONObject> mList = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * The last page that was successfully added; it stays 1 until the first reply arrives.
     */
    private int pageIndex = 1;
    /**
     * The page total the server reports; because it starts at 1, a pull made before the first
     * reply finds no next page.
     */
    private int pageCount = 1;

    /**
     * Every message it dispatches, posted Runnables included, ends the footer animation after it
     * runs; what 1 refreshes the list and any other value shows the no-records toast.
     */
    private Handler myHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            smartRefreshLayout.finishLoadMore();
            if (msg.what == 1) {
                customListAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(getApplicationContext(), "暂无更多交易记录", Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.money_detail_activity);
        CustomTitlebar activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        share_trade_detail_lv = (ListView) findViewById(R.id.myListMsg);
        customListAdapter = new CustomListAdapter();
        share_trade_detail_lv.setAdapter(customListAdapter);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_ly);
        smartRefreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        smartRefreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        smartRefreshLayout.setRefreshFooter(new ClassicsFooter(getApplicationContext()));
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: after page 2 of 5 has loaded, the next pull asks for page 3; once
                // pageIndex equals pageCount, the footer closes with a toast instead.
                if (pageIndex < pageCount) {
                    doGetData(pageIndex + 1);
                } else {
                    smartRefreshLayout.finishLoadMore();
                    Toast.makeText(getApplicationContext(), "没有更多数据啦", Toast.LENGTH_SHORT).show();
                }
            }
        });
        doGetData(1);
    }

    private void doGetData(final int page) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userId", Preferences.getUserAccount());
        map.put("token", Preferences.getUserToken());
        // page is 1-based and pageSize is fixed at 20; both go into the signature, while PATH is
        // added after signing.
        map.put("page", "" + page);
        map.put("pageSize", "20");
        map.put("sign", "" + SignUtil.sign(map, "YOUR_SIGN_KEY"));
        map.put("PATH", "Pay/MoneyRecord");
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, map, new HttpHelper.Callback<JSONObject>() {
            @Override
            public <T> void onSuccess(T t) {
                // Anything other than a JSON object with code 0 leaves dataJ null, and that is
                // treated like an empty page; a missing code reads as 0.
                JSONObject dataJ = t instanceof JSONObject && ((JSONObject) t).optInt("code") == 0 ? ((JSONObject) t).optJSONObject("data") : null;
                JSONArray listJ = dataJ == null ? null : dataJ.optJSONArray("list");
                // An empty or absent list takes the same path as an error: no paging state
                // changes, and only message 0 is sent.
                if (listJ == null || listJ.length() == 0) {
                    myHandler.sendEmptyMessage(0);
                    return;
                }
                LogUtil2.info(TAG, dataJ.toString());
                final List<JSONObject> records = new ArrayList<>();
                for (int i = 0; i < listJ.length(); i++) {
                    records.add(listJ.optJSONObject(i));
                }
                // A missing pageCount reads as 0, so pageIndex is never less than it and no
                // further page is requested.
                final int count = dataJ.optInt("pageCount");
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex advances only after a page with records arrives, so a failed
                        // pull can be retried for the same page.
                        pageIndex = page;
                        pageCount = count;
                        mList.addAll(records);
                        // This is sent after the state changes and through the same queue, so the
                        // adapter is notified only once the records are in mList.
                        myHandler.sendEmptyMessage(1);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                myHandler.sendEmptyMessage(0);
            }
        });
    }

    private class CustomListAdapter extends BaseAdapter {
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
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Inflated without a parent and reused through convertView; every field is set
                // again below, so a recycled row shows no stale text.
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.jrmf_rp_item_rp_detail, null);
            }
            JSONObject record = mList.get(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(record.optString("title"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(record.optString("intoDate"));
            ((TextView) view.findViewById(R.id.tv_amount)).setText(record.optString("money") + "元");
            return view;
        }
    }
}
