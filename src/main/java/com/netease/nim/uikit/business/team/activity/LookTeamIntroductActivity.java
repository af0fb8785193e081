/*
 * Read-only screen that shows text handed in through the launching intent: the integer extra
 * "type" picks the title and the "content" extra fills the text view.
 */
package com.netease.nim.uikit.business.team.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

public class LookTeamIntroductActivity extends UI {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_team_introduct);
        NimToolBarOptions options = new NimToolBarOptions();
        setToolBar(R.id.toolbar, options);
        Intent intent = getIntent();
        // A missing type extra defaults to 0, so every value other than 1 gets the second title.
        int type =intent.getIntExtra("type",0);
        if(type == 1){
            setTitle("群公告");
        }else{
            setTitle("群介绍");
        }
        String content = intent.getStringExtra("content");
        // Null or empty content leaves the layout's own text in place.
        if(!TextUtils.isEmpty(content)){
            TextView contentTv = findView(R.id.content_tv);
            contentTv.setText(content);
        }
    }
}
