/*
 * Lets the user pick phone contacts and invite them by SMS. In onCreate, device contacts are read
 * synchronously into commentBeans, sorted by pinyin and shown with a letter header at the start of
 * each group. A side bar jumps to a letter, and typing in the search bar shows a filtered, sorted
 * copy held in mSortList. Tapping a row flips the selection flag on its shared CommentBean and
 * updates the count bar. The send bar opens the SMS composer addressed to every selected number.
 */
package com.netease.nim.demo.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.common.bean.CommentBean;
import com.netease.nim.demo.common.util.Tool;
import com.netease.nim.demo.contact.helper.PinYinComparator;
import com.netease.nim.demo.contact.helper.SideBar;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.sdk.ContextUtil;
import com.sdk.ui.CustomTitlebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitePhoneContactListActivity extends Activity {
    private final String TAG = InvitePhoneContactListActivity.class.getSimpleName();


    private ListView mListView;
    private SideBar slideBar;



    private CustomTitlebar activity_ct = null;


    private Map<String, Boolean> selectPhones = new HashMap<>();

    private LinearLayout send_msg_ll;

    private TextView number_tv;


    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses the activity if it is already at the top of the task instead
     * of stacking a second copy.
     */
    public static void start(Context mContext) {
        Intent mIntent = new Intent();
        mIntent.setClass(mContext, InvitePhoneContactListActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_phone_contacts);

        // initView must run first, because initData ends in initResult, which sets the adapter on
        // mListView.
        initView();
        initData();
    }

    private void initView() {
        send_msg_ll = (LinearLayout) findViewById(R.id.send_msg_ll);
        send_msg_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSendMsg();
            }
        });
        number_tv = (TextView) findViewById(R.id.number_tv);


        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.myListMsg);
        slideBar = (SideBar) findViewById(R.id.slideBar);
        slideBar.setVisibility(View.VISIBLE);
        // Scans commentBeans for the first entry whose first pinyin letter matches the tapped
        // letter, ignoring case, and scrolls to it. The indices match the rows only while the
        // adapter shows the full list.
        slideBar.setOnStrSelectCallBack(new SideBar.ISideBarSelectCallBack() {
            @Override
            public void onSelectStr(int index, String selectStr) {

                if (commentBeans != null) {
                    for (int i = 0; i < commentBeans.size(); i++) {

                        if (selectStr.equalsIgnoreCase(commentBeans.get(i)
                                .getFirstPinYin())) {
                            mListView.setSelection(i);
                            return;
                        }
                    }
                }
            }
        });
        // Enters search mode: the search field takes focus, the title bar is swapped for the
        // search bar and divider, and the soft keyboard is toggled.
        activity_ct.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sear_input_et.setFocusable(true);
                sear_input_et.setFocusableInTouchMode(true);
                sear_input_et.requestFocus();
                activity_ct.setVisibility(View.GONE);
                sear_ll.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);

                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        sear_ll = (LinearLayout) findViewById(R.id.sear_ll);
        sear_close_iv = (ImageView) findViewById(R.id.sear_close_iv);
        sear_input_et = (EditText) findViewById(R.id.sear_input_et);
        sear_input_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters the full commentBeans list from scratch.
                searchData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        clear_iv = (ImageView) findViewById(R.id.clear_iv);
        line = findViewById(R.id.line);
        sear_close_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSear();
            }
        });
        clear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which makes
                // searchData restore the full list.
                sear_input_et.setText("");
            }
        });


    }

    /**
     * These views are assigned in initView after the rightImage listener is registered; that
     * listener reads them only when clicked, by which time they are set.
     */
    private LinearLayout sear_ll;
    private ImageView sear_close_iv;
    private EditText sear_input_et;
    private ImageView clear_iv;

    private View line;


    /**
     * A contact matches if the query is a substring of its name or mobile, or a prefix of its
     * name's pinyin, all compared in upper case. Example: with name "张三", a query of "ZH" matches
     * through the pinyin "zhangsan". An empty query reuses commentBeans itself rather than a copy.
     */
    private void searchData(String str) {

        mSortList = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            mSortList = commentBeans;
        } else {
            for (int i = 0; i < commentBeans.size(); i++) {
                CommentBean sc = commentBeans.get(i);

                String name = sc.getPhoneName();


                if (name.toUpperCase().indexOf(str.toString().toUpperCase()) != -1
                        || Tool.getPinYin(name).toUpperCase().startsWith(str.toString().toUpperCase()) ||
                        sc.getMobile().toUpperCase().indexOf(str.toString().toUpperCase()) != -1) {
                    // This records the row's index in commentBeans.
                    sc.setOriPosition(i);
                    mSortList.add(sc);
                }


            }
        }

        // The matches are re-sorted so the letter headers in getView stay grouped.
        Collections.sort(mSortList, new PinYinComparator());
        customListAdapter.updateListView(mSortList);


    }

    /**
     * The selected numbers go into the smsto: URI, and the invitation text, which includes the app
     * name, is passed in the sms_body extra.
     */
    private void doSendMsg() {
        String number = getStringToList();
        Log.d("InviteContact", "number===========" + number);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:"+number));
        intent.putExtra("sms_body", "我正在使用" + getResources().getString(R.string
                .app_name)+ "，一款为有共同兴趣爱好用户打造的聊天交友工具。http://app.example/ShareTo");
        startActivity(intent);
    }

    /**
     * Joins the mobiles of selected beans in list order with ';'. Example: selected "123" and
     * "456" give "123;456", and no selection gives an empty string.
     */
    private String getStringToList() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < commentBeans.size(); i++) {
            CommentBean cb = commentBeans.get(i);
            if (cb.isSelect()) {
                stringBuilder.append(cb.getMobile());
                stringBuilder.append(";");

            }
        }
        // Removes the separator left after the last number.
        if(stringBuilder.toString().endsWith(";")){
            stringBuilder.deleteCharAt(stringBuilder.toString().length()-1);
        }
        return stringBuilder.toString();
    }


    private void initData() {

        // The dialog is dismissed in initResult once getContacts has finished on this same thread.
        DialogMaker.showProgressDialog(InvitePhoneContactListActivity.this, "加载中", true);
        getContacts();
    }


    private List<String> phones = new ArrayList<>();
    /**
     * Keyed by number, so when two contacts share a number the name read last wins.
     */
    private Map<String, String> phonesKey = new HashMap<>();
    private List<CommentBean> commentBeans = new ArrayList<>();


    private void getContacts() {

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; //获取通信录《Phone.CONTENT_URI：此Uri从联系人部分返回关于联系人的信息》

        // Only these two columns are fetched, in this order, so index 0 is the name and index 1 is
        // the number below.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};

//运行查询，获得结果的游标返回。

        Cursor cs = getContentResolver().query(uri, projection, null,null, null);  //contentResolver为上下文中的方法；
        try {
            Log.i("Contact-C", "count : " + cs.getCount());
            String namearr[] = new String[cs.getCount()];   //定义一个字符数组；

            int i = 0;
            // On an empty cursor isAfterLast is already true, so the loop body never runs and the
            // list stays empty.
            cs.moveToFirst();
            while (!cs.isAfterLast()) {    //利用游标取出数据源，并对数据进行拼接，循环输出
                String name = cs.getString(0);
                String sub = cs.getString(1);

                Log.i("Contact-C", name + " : " + sub + " ---------------  index = " + i);

                namearr[i] = name + " : " + sub;
                phones.add(sub);
                phonesKey.put(sub, name);

                CommentBean commentBean = new CommentBean();
                commentBean.setPhoneName(name);
                commentBean.setMobile(sub);
                commentBeans.add(commentBean);

                i++;

                cs.moveToNext();

            }

        } finally {

            // The finally block closes the cursor even if reading a row throws.
            cs.close();
        }

        // Rows are loaded synchronously and sorted before the adapter is built. initResult then
        // dismisses the progress dialog opened in initData.
        Collections.sort(commentBeans, new PinYinComparator());
        initResult();

    }


    /**
     * Created once, in initResult; later calls only refresh it.
     */
    private CustomListAdapter customListAdapter;

    /**
     * Stays null until the first searchData call; ItemClick uses it to tell whether a search has
     * run.
     */
    private List<CommentBean> mSortList;

    private void initResult() {
        if (customListAdapter == null) {
            // The adapter holds the commentBeans list object itself, so later changes to that list
            // show on the next refresh.
            customListAdapter = new CustomListAdapter(ContextUtil.getContext(), commentBeans);
            mListView.setAdapter(customListAdapter);
        } else {

            customListAdapter.notifyDataSetChanged();

        }
        if (DialogMaker.isShowing()) {
            DialogMaker.dismissProgressDialog();
        }
    }


    /**
     * mList is either commentBeans or the current search result, and getView, getCount and
     * ItemClick positions all refer to it.
     */
    private class CustomListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public List<CommentBean> mList;

        public CustomListAdapter(Context context, List<CommentBean> objects) {
            mInflater = LayoutInflater.from(context);
            if (objects != null) {
                this.mList = objects;
            } else {
                this.mList = new ArrayList<CommentBean>();
            }
        }

        /**
         * Swaps the list reference without copying, then redraws.
         */
        public void updateListView(List<CommentBean> objects) {
            this.mList = objects;
            notifyDataSetChanged();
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

        /**
         * Uses the ViewHolder stored as the row's tag so recycled rows skip findViewById. Every
         * field is reset on each bind because a recycled row keeps its old state. Example: first
         * letters A, A, B put headers on positions 0 and 2 only.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (getCount() == 0) {
                view = null;
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.contact_item, null);
                    holder = new ViewHolder();
                    holder.letter_tv = (TextView) convertView.findViewById(R.id.letter_tv);
                    holder.item_ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
                    holder.im_pic = (ImageView) convertView.findViewById(R.id.im_pic);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    holder.addFriend_tv = (TextView) convertView.findViewById(R.id.addFriend_tv);
                    holder.select_iv = (ImageView)convertView.findViewById(R.id.select_iv);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final CommentBean mContent = mList.get(position);
                int section = getPositionForSection(mContent.getFirstPinYin());
                if (position == section) {
                    holder.letter_tv.setVisibility(View.VISIBLE);
                    holder.letter_tv.setText(mContent.getFirstPinYin().toUpperCase());
                } else {
                    holder.letter_tv.setVisibility(View.GONE);
                }
                holder.im_pic.setVisibility(View.GONE);
                holder.addFriend_tv.setVisibility(View.GONE);


                holder.tv_name.setText(mContent.getPhoneName());
                holder.tv_content.setText("" + mContent.getMobile());


                // A fresh listener per bind captures this row's bean and its position within the
                // current mList.
                holder.item_ll.setOnClickListener(new ItemClick(mContent, position));

                if(mContent.isSelect()){
                    holder.select_iv.setImageResource(R.drawable.ic_add_black_person_press);
                }else {
                    holder.select_iv.setImageResource(R.drawable.ic_add_black_person);
                }
                holder.select_iv.setVisibility(View.VISIBLE);

                view = convertView;

            }
            return view;
        }


        /**
         * 返回首字母与给定值相同的第一项的位置，没有则返回 -1
         */
        private int getPositionForSection(String firstPinYin) {


            // This runs once per getView call, so the cost of binding a row grows with the length
            // of the list.
            for (int i = 0; i < mList.size(); i++) {
                String sortStr = mList.get(i).getFirstPinYin();
                if (firstPinYin.equalsIgnoreCase(sortStr)) {
                    return i;
                }
            }

            return -1;
        }
    }


    /**
     * Caches the child views of one inflated contact_item row.
     */
    public class ViewHolder {
        public LinearLayout item_ll;
        public ImageView im_pic;
        public TextView tv_name;
        public TextView tv_content;
        public TextView addFriend_tv;
        public ImageView select_iv;
        public TextView letter_tv;
    }


    /**
     * Toggles selection on the captured bean; because that bean is the same object held in
     * commentBeans, the flag survives leaving the search.
     */
    private class ItemClick implements View.OnClickListener {
        private CommentBean commentBean;
        private int position;

        public ItemClick(CommentBean bean, int position) {
            this.commentBean = bean;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if(commentBean.isSelect()){
                commentBean.setSelect(false);
            }else {
                commentBean.setSelect(true);
            }


            // Once any search has run, mSortList stays non-null. A tap then writes back at the
            // bean's own index (oriPosition is set only on rows a search matched), shows the full
            // list again and closes the search bar.
            if (mSortList != null && mSortList.size() > 0) {
                commentBeans.set(commentBeans.indexOf(commentBean), commentBean);
                if (customListAdapter != null) {
                    customListAdapter.updateListView(commentBeans);
                }
                exitSear();
            } else {
                // With no search result in play, mList is commentBeans, so position indexes it
                // directly.
                commentBeans.set(position, commentBean);

                if (customListAdapter != null) {
                    customListAdapter.notifyDataSetChanged();
                }
            }
            // Counts are taken over the full list, so matches hidden by a search still count.
            checkSelect();

        }


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Back with the search bar open only leaves search mode; super is skipped, so the
                // activity stays open.
                if (sear_ll.getVisibility() == View.VISIBLE) {

                    exitSear();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Only visibility and the keyboard change here; the query text and the list the adapter shows
     * stay as they are.
     */
    private void exitSear() {

        activity_ct.setVisibility(View.VISIBLE);
        sear_ll.setVisibility(View.GONE);
        line.setVisibility(View.GONE);

        InputMethodManager m = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(sear_input_et.getWindowToken(), 0);
    }


    private void checkSelect(){
        // With an empty contact list, neither the bar nor the count is touched.
        if(commentBeans!=null&&commentBeans.size()>0){
            int selectNum = 0;
            for(int i =0 ; i<commentBeans.size(); i++){
                if(commentBeans.get(i).isSelect()){
                    selectNum++;
                }
            }
            // The send bar shows only while at least one contact is selected, and number_tv shows
            // how many are selected.
            if(selectNum>0){
                send_msg_ll.setVisibility(View.VISIBLE);
                number_tv.setText(String.valueOf(selectNum));
            }else {
                number_tv.setText("0");
                send_msg_ll.setVisibility(View.GONE);
            }

        }
    }
}
