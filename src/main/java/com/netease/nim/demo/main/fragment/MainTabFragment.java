/*
 * Base for the main screen's tabs. It picks its layout by matching its container id to a MainTab.
 * It defers subclass setup until the tab has been made current and its view exists. Because
 * onCurrent and onActivityCreated both check these, onInit runs at most once, as soon as both have
 * happened, whichever order they come in.
 */
package com.netease.nim.demo.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.demo.main.model.MainTab;

/**
 * A tab of the main screen: shows its tab's layout and runs onInit the first time it is current.
 */
public abstract class MainTabFragment extends Fragment {

    /**
     * Must equal a MainTab fragmentId before onCreateView runs; an unmatched id, including the
     * default 0, makes fromFragmentId return null there.
     */
    private int containerId;

    private boolean current;

    private boolean inited;

    public int getContainerId() {
        return containerId;
    }

    protected void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(MainTab.fromFragmentId(containerId).layoutId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (current) {
            onCurrent();
        }
    }

    protected abstract void onInit();

    protected <T extends View> T findView(int resId) {
        // Unchecked cast, so the caller's type must match the view; getView is null before
        // onCreateView.
        return (T) getView().findViewById(resId);
    }

    /** Called when the tab becomes the current one; the first time its view is there, onInit runs. */
    public void onCurrent() {
        current = true;
        if (!inited && getView() != null) {
            inited = true;
            onInit();
        }
    }
}
