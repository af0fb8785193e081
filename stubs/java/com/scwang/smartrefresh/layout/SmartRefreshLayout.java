/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves:
 * wraps a list; when load-more is on, pulling the list up past its end shows the footer and calls
 * the load-more listener, and finishLoadMore hides the footer again. Pull-down refresh is only
 * switched, as no screen listens for it.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final float loadDistance;
    private boolean enableLoadMore = true;
    private boolean enableRefresh = true;
    private boolean loading;
    private boolean pulling;
    private float downY;
    private ClassicsFooter footer;
    private OnLoadMoreListener loadMoreListener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(ClassicsFooter footer) {
        if (this.footer != null) removeView(this.footer);
        this.footer = footer;
        footer.setVisibility(GONE);
        // The footer overlays the list's bottom and the list never moves; SmartRefreshLayout puts
        // the footer below the content and slides the content up with the pull.
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        // Hides the footer at once; SmartRefreshLayout first shows a finished state, then slides
        // the footer away.
        loading = false;
        if (footer != null) footer.setVisibility(GONE);
        return this;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != footer) return getChildAt(i);
        }
        return null;
    }

    /** True when load-more is on, idle, and the list is already at its end. */
    private boolean canPull() {
        View content = content();
        return enableLoadMore && !loading && loadMoreListener != null
                && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull() && downY - ev.getY() > touchSlop) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float pull = downY - ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && canPull() && pull > touchSlop) pulling = true;
                if (pulling && footer != null) {
                    footer.setVisibility(VISIBLE);
                    footer.setText(pull >= loadDistance ? "释放立即加载" : "上拉加载更多");
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!pulling) return false;
                pulling = false;
                // Only a release pulled 60 dp or more loads; SmartRefreshLayout's default auto
                // load-more also loads when the list just scrolls to its end.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull >= loadDistance) {
                    loading = true;
                    if (footer != null) footer.setText("正在加载...");
                    loadMoreListener.onLoadMore(this);
                } else if (footer != null) {
                    footer.setVisibility(GONE);
                }
                return true;
        }
        return false;
    }
}
