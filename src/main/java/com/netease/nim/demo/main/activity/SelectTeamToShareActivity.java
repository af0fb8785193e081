/*
 * Lists the user's teams of one type and sends a card, named by sentId, to the team the user taps.
 * start passes the list type and sentId, and onCreate reads them, builds a ContactDataAdapter with
 * one label section, loads it and registers the team observer. A "LOADGEOUPSUCCESS" string on
 * EventBus hides the empty view and replaces a footer showing the row count. A tap on a team row
 * posts a signed request through HttpHelper, and its callback reports back through myHandler,
 * which shows a toast and closes the screen on success. EventBus and the team observer are
 * registered in onCreate and released in onDestroy.
 */
package com.netease.nim.demo.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.demo.R;
import com.netease.nim.demo.team.BindGroupInfoActivity;
import com.netease.nim.demo.team.TeamCreateHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.LabelItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.viewholder.ContactHolder;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.sdk.net.HttpHelper;
import com.sdk.net.LogUtil2;
import com.sdk.net.SignUtil;
import com.sdk.ui.CustomTitlebar;

import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SelectTeamToShareActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Key for the int extra that selects the contact data type. onCreate uses ADVANCED_TEAM when
     * the extra is absent.
     */
    private static final String EXTRA_DATA_ITEM_TYPES = "EXTRA_DATA_ITEM_TYPES";

    private ContactDataAdapter adapter;
    private ListView lvContacts;
    /**
     * Holds the last footer that was added, so the next load event can remove it before adding a
     * new one.
     */
    private View footView;
    private int itemType;
    /**
     * Read from the "sentId" extra and sent unchanged. Because it is sent as "" + sentId, a
     * missing extra goes out as the text "null".
     */
    private String sentId;
    /**
     * Written by the HTTP callback from the response's "msg" field and read by myHandler in the
     * failure toast.
     */
    private String descMsg;
    private View nodata_layout_ll;

    /**
     * 启动本界面
     */
    public static final void start(Context context, int itemTypes, String sentId) {
        // Both extras written here are read back in onCreate under the same keys.
        Intent intent = new Intent();
        intent.setClass(context, SelectTeamToShareActivity.class);
        intent.putExtra(EXTRA_DATA_ITEM_TYPES, itemTypes);
        intent.putExtra("sentId", sentId);
        context.startActivity(intent);
    }

    /**
     * To show the keyboard with no focused view it forces a toggle. Hiding needs a focused view's
     * window token, so with no focus it does nothing.
     */
    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before any load event can be posted, or receiveLiveEvent misses
        // it. onDestroy undoes it.
        EventBus.getDefault().register(this);
        itemType = getIntent().getIntExtra(EXTRA_DATA_ITEM_TYPES, ContactDataProvider.ADVANCED_TEAM); // 得到启动该Activity的类型
        sentId = getIntent().getStringExtra("sentId");
        setContentView(R.layout.group_list_activity2);
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.activity_ct);
        titlebar.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title text opens BindGroupInfoActivity and leaves this screen on the back
        // stack.
        titlebar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectTeamToShareActivity.this, BindGroupInfoActivity.class));
            }
        });

        lvContacts = (ListView) findViewById(R.id.group_list);
        // GroupStrategy puts every team row under its single "?" label.
        GroupStrategy strategy = new GroupStrategy();
        ContactDataProvider provider = new ContactDataProvider(itemType);
        adapter = new ContactDataAdapter(this, strategy, provider) {

            @Override
            protected List<AbsContactItem> onNonDataItems() {
                return null;// 增加额外的非数据项(如：高级群、讨论组等)
            }

            @Override
            protected void onPreReady() {
                // 数据初始化之前，比如：开启等待Loading

            }

            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all) {
                // 数据加载完成，比如：关闭等待Loading

            }
        };
        // The adapter needs a view holder for each item type it yields. Here those are the label
        // rows and the TEAM rows.
        adapter.addViewHolder(LabelItem.TYPE, LabelHolder.class); // 分组标签
        adapter.addViewHolder(ContactDataProvider.TEAM, ContactHolder.class); // 联系人定制
        lvContacts.setAdapter(adapter);
        lvContacts.setOnItemClickListener(this);
        // Any change in scroll state hides the soft keyboard.
        lvContacts.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        nodata_layout_ll = findViewById(R.id.nodata_layout_ll);
        // 131074: 高级群, 131073: 普通群
        int teamCount = NIMClient.getService(TeamService.class).queryTeamCountByTypeBlock(itemType == ContactDataProvider.ADVANCED_TEAM ? TeamTypeEnum.Advanced : TeamTypeEnum.Normal);
        // The count is taken once, at creation. The toast appears only for the two known types,
        // while the empty view shows for any type with no teams until a load brings some.
        if (teamCount == 0) {
            if (itemType == ContactDataProvider.ADVANCED_TEAM) {
                Toast.makeText(this, R.string.no_team, Toast.LENGTH_SHORT).show();
            } else if (itemType == 131073) {
                Toast.makeText(this, R.string.no_normal_team, Toast.LENGTH_SHORT).show();
            }
            nodata_layout_ll.setVisibility(View.VISIBLE);
        }
        // The load runs after the initial empty check. The empty view is hidden only later, in
        // receiveLiveEvent.
        adapter.load(true);
        // Pairs with registerTeamUpdateObserver(false) in onDestroy.
        registerTeamUpdateObserver(true);
    }

    /**
     * Runs on the main thread because it changes views. Only "LOADGEOUPSUCCESS" is handled, so
     * other strings, such as the "SEND_CARD_SUCCESS" this class posts, fall through.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLiveEvent(String event) {

        switch (event) {
            case "LOADGEOUPSUCCESS":
                // With a count of 5, for example, the footer reads "5个群聊". A count of 0 leaves the
                // empty view and any old footer as they are.
                if (adapter.getCount() > 0) {
                    nodata_layout_ll.setVisibility(View.GONE);
                    // Removing the previous footer first keeps exactly one footer after repeated
                    // loads.
                    if (footView != null)
                        lvContacts.removeFooterView(footView);
                    Log.i("添加底部布局", "添加底部布局");
                    footView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottom_v, null);
                    TextView letter_tv = (TextView) footView.findViewById(R.id.letter_tv);
                    letter_tv.setText(adapter.getCount() + "个群聊");
                    // Passing false for isSelectable makes the footer rows not clickable, so taps
                    // on them don't reach onItemClick.
                    lvContacts.addFooterView(footView, null, false);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The result carries member accounts under "RESULT_DATA" and their names under
            // "RESULT_DATA_NAMES", and both lists go to createAdvancedTeam.
            case REQUEST_CODE_ADVANCED:
                TeamCreateHelper.createAdvancedTeam(this, data.getStringArrayListExtra("RESULT_DATA"), data.getStringArrayListExtra("RESULT_DATA_NAMES"));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registrations made in onCreate, so this activity stops getting events and
        // team updates after it is destroyed.
        EventBus.getDefault().unregister(this);
        registerTeamUpdateObserver(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header views, so the position indexes the adapter directly. Label rows
        // reach the default case and do nothing.
        final AbsContactItem contactItem = (AbsContactItem) adapter.getItem(position);
        switch (contactItem.getItemType()) {
            case ContactDataProvider.TEAM:
                // The team's contact ID becomes the request's toId.
                final String contactId = ((ContactItem) contactItem).getContact().getContactId();
                doSendSpecialCard(contactId);
                break;
            default:
                break;
        }
    }


    // ****************************** 固定分组 ***********************
    private static class GroupStrategy extends ContactGroupStrategy {
        /**
         * Defines the single "?" section. belongs puts TEAM items in it and returns null for every
         * other type.
         */
        GroupStrategy() {
            add("?", 0, "");
        }

        @Override
        public String belongs(AbsContactItem item) {
            switch (item.getItemType()) {
                case ContactDataProvider.TEAM:
                    return "?";
            }

            return null;
        }

    }

    private static final int REQUEST_CODE_ADVANCED = 2;

    /**
     * Any team update or removal reloads the whole list.
     */
    TeamDataChangedObserver teamDataChangedObserver = new TeamDataChangedObserver() {
        @Override
        public void onUpdateTeams(List<Team> teams) {
            adapter.load(true);
        }

        @Override
        public void onRemoveTeam(Team team) {
            adapter.load(true);
        }
    };

    private void registerTeamUpdateObserver(boolean register) {
        NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, register);
    }

    /**
     * Created as a field while the activity is built, so it dispatches on the main thread, and the
     * HTTP callback uses it to reach the UI. what 0 shows the failure toast with descMsg, and what
     * 1 shows success and finishes. The progress dialog is dismissed before either.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (DialogMaker.isShowing())
                DialogMaker.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    Toast.makeText(SelectTeamToShareActivity.this, "失败" + descMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(SelectTeamToShareActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /*****************************
     * 发送名片信息
     ******************************/
    private void doSendSpecialCard(String toId) {
        // myHandler dismisses this dialog when either message arrives.
        DialogMaker.showProgressDialog(SelectTeamToShareActivity.this, "发送中...", true);
        // A LinkedHashMap keeps insertion order, so the entries reach SignUtil.sign in the order
        // they are put. The token is null when no "token" preference is saved.
        LinkedHashMap<String, String> parmaMap = new LinkedHashMap<>();
        parmaMap.put("userId", NimUIKit.getAccount());
        parmaMap.put("token", getApplicationContext().getSharedPreferences("Demo", MODE_PRIVATE).getString("token", null));
        parmaMap.put("sentId", "" + sentId);
        parmaMap.put("toType", "1");
        parmaMap.put("toId", toId);
        parmaMap.put("t", "" + SignUtil.getTimestamp());
        // The signature covers only the six entries added before this line, so "PATH" is not
        // signed.
        parmaMap.put("sign", "" + SignUtil.sign(parmaMap, "YOUR_SIGN_KEY"));
        parmaMap.put("PATH", "User/SentUserCard");//接口自己的路径
        HttpHelper.executeAsync(HttpHelper.HttpMethod.POST, parmaMap, new HttpHelper.Callback<JSONObject>() {

            @Override
            public <T> void onSuccess(T result) {
                // A null or non-JSONObject result returns here, before any message reaches
                // myHandler.
                if (result == null || !(result instanceof JSONObject))
                    return;
                /**成功*/
                JSONObject resultJ = (JSONObject) result;
                LogUtil2.info("", "resultJ" + resultJ.toString());
                // descMsg is set before the handler message is sent, so the failure toast shows
                // this response's "msg".
                descMsg = resultJ.optString("msg");
                // optInt returns 0 when "code" is missing or not numeric, so such a response takes
                // the success branch.
                switch (resultJ.optInt("code")) {
                    case 0:
                        // Sent to EventBus for other subscribers. This class's own
                        // receiveLiveEvent ignores it.
                        EventBus.getDefault().post("SEND_CARD_SUCCESS");
                        myHandler.sendEmptyMessage(1);
                        break;
                    default:
                        myHandler.sendEmptyMessage(0);
                        break;
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil2.info("", "" + e.toString());
                // descMsg is not updated on this path, so the toast shows the last response's
                // message, or null if there was none.
                myHandler.sendEmptyMessage(0);
            }
        });
    }

}
