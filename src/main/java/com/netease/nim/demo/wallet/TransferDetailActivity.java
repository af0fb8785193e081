/*
 * Shows a finished transfer from the intent extras revname, money, fromId and msg. onCreate reads
 * the extras, binds the three text views, then fills them, so initData relies on both earlier
 * steps. Whether the viewer sent the transfer is decided by comparing fromId with the logged-in
 * account from Preferences.
 */
package com.netease.nim.demo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.config.preference.Preferences;
import com.netease.nim.demo.user.UpdateUserNickActivity;
import com.sdk.ui.CustomTitlebar;

public class TransferDetailActivity extends Activity {
    private final String TAG = UpdateUserNickActivity.class.getSimpleName();
    private CustomTitlebar activity_ct = null;
    private TextView money_tv;
    private TextView look_money_tv = null;
    private String revname;
    private TextView title_tv;
    private String money;
    private String fromId;
    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tansfer_detail_activity);
        initIntent();
        initView();
        initData();
    }

    private void initData() {
        // A non-empty msg replaces the title; otherwise the sender sees the recipient's name
        // followed by "已收钱", and the recipient sees the bare text.
        if (TextUtils.isEmpty(msg)) {
            if (fromId.equals(Preferences.getUserAccount())) {
                title_tv.setText(revname + "已收钱");
            } else {
                title_tv.setText("已收钱");
            }
        } else {
            title_tv.setText(msg);
        }
        // The amount string is shown as received, with a full-width yuan sign in front.
        money_tv.setText("￥" + money);
        // Only the recipient gets a deep-green link that opens WalletActivity; the sender sees a
        // plain note.
        if (fromId.equals(Preferences.getUserAccount())) {
            look_money_tv.setText("已存入对方零钱");
        } else {
            look_money_tv.setText("查看零钱");
            look_money_tv.setTextColor(getResources().getColor(R.color.theme_color_green_deep));
            look_money_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        revname = intent.getStringExtra("revname");
        money = intent.getStringExtra("money");
        fromId = intent.getStringExtra("fromId");
        msg = intent.getStringExtra("msg");
    }

    private void initView() {
        activity_ct = (CustomTitlebar) findViewById(R.id.activity_ct);
        activity_ct.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_tv = (TextView) findViewById(R.id.title_tv);
        money_tv = (TextView) findViewById(R.id.money_tv);
        look_money_tv = (TextView) findViewById(R.id.look_money_tv);
    }
}
