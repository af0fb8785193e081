/*
 * Hosts one fragment per MainTab and builds the tab bar from the same enum. onCreate reuses
 * fragments the FragmentManager already holds in each container, adds the missing ones in one
 * transaction, and then selects FIND. Switching tabs toggles the containers' visibility rather
 * than replacing fragments, so each fragment and its view live as long as the activity.
 */
package com.netease.nim.demo.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.demo.R;
import com.netease.nim.demo.main.fragment.MainTabFragment;
import com.netease.nim.demo.main.model.MainTab;

/**
 * The start screen: the Find and Mine tabs over a tab bar.
 */
public class MainActivity extends FragmentActivity {

    private final MainTabFragment[] fragments = new MainTabFragment[MainTab.values().length];

    private final TextView[] tabViews = new TextView[MainTab.values().length];

    public static void start(Context context, Intent extras) {
        Intent intent = new Intent(context, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // If a MainActivity is already in the task, the activities above it are closed and that
        // instance receives the Intent instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (final MainTab tab : MainTab.values()) {
            // After recreation the restored fragments are already in their containers, and adding
            // new ones would put a second fragment in the same container.
            MainTabFragment fragment = (MainTabFragment) manager.findFragmentById(tab.fragmentId);
            if (fragment == null) {
                try {
                    // Needs a public no-argument constructor; any failure here ends onCreate with
                    // an IllegalStateException.
                    fragment = tab.clazz.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                transaction.add(tab.fragmentId, fragment);
            }
            fragments[tab.ordinal()] = fragment;
            TextView tabView = (TextView) getLayoutInflater().inflate(R.layout.main_tab_item, tabBar, false);
            tabView.setText(tab.title);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tab);
                }
            });
            tabBar.addView(tabView);
            tabViews[tab.ordinal()] = tabView;
        }
        // Runs the transaction synchronously, so every added fragment is attached before select is
        // called.
        transaction.commitNow();
        select(MainTab.FIND);
    }

    private void select(MainTab current) {
        for (MainTab tab : MainTab.values()) {
            boolean selected = tab == current;
            findViewById(tab.fragmentId).setVisibility(selected ? View.VISIBLE : View.GONE);
            tabViews[tab.ordinal()].setSelected(selected);
        }
        // If the fragment's view does not exist yet, onCurrent only marks it current, and its
        // onActivityCreated does the first init later.
        fragments[current.ordinal()].onCurrent();
    }
}
