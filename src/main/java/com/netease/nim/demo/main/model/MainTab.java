/*
 * Table of the main screen's tabs. Declaration order sets the tab bar order and each tab's index
 * in MainActivity's arrays.
 */
package com.netease.nim.demo.main.model;

import com.netease.nim.demo.R;
import com.netease.nim.demo.main.fragment.FindFragment;
import com.netease.nim.demo.main.fragment.MainTabFragment;
import com.netease.nim.demo.main.fragment.MineFragment;

/**
 * The main screen's tabs: the title on the tab bar, the fragment, the view that holds it and the
 * layout it shows.
 */
public enum MainTab {
    FIND("发现", FindFragment.class, R.id.find_tab_fragment, R.layout.main_tab_find),
    MINE("我的", MineFragment.class, R.id.mine_tab_fragment, R.layout.main_tab_mine);

    public final String title;
    public final Class<? extends MainTabFragment> clazz;
    public final int fragmentId;
    public final int layoutId;

    MainTab(String title, Class<? extends MainTabFragment> clazz, int fragmentId, int layoutId) {
        this.title = title;
        this.clazz = clazz;
        this.fragmentId = fragmentId;
        this.layoutId = layoutId;
    }

    /**
     * Linear search by container id that returns null when no tab owns the id. fragmentId values
     * must stay distinct, or the first match may be the wrong tab.
     */
    public static MainTab fromFragmentId(int fragmentId) {
        for (MainTab tab : values()) {
            if (tab.fragmentId == fragmentId) {
                return tab;
            }
        }
        return null;
    }
}
