package com.mideto.base.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * MRecyclerView with a LoadingListener: pull-down refresh and load-more at the bottom, each of
 * which can be switched off. Both are on by default.
 */
public class XRecyclerView extends MRecyclerView {

    private LoadingListener loadingListener;

    private boolean pullRefreshEnabled = true;

    private boolean loadingMoreEnabled = true;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh2() {
                if (loadingListener != null) {
                    loadingListener.onRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (loadingMoreEnabled && loadingListener != null) {
                    loadingListener.onLoadMore();
                } else {
                    // Nobody will report the end of this load, so the list is ready again at once.
                    loadComplete();
                }
            }
        });
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        setRefresh(enabled);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    /**
     * Shows the header as refreshing and calls onRefresh, as a pull would. Does nothing while pull
     * refresh is off or no listener is set.
     */
    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null) {
            onRefresh();
            loadingListener.onRefresh();
        }
    }

    /** 加载更多完成后调用 */
    public void loadMoreComplete() {
        loadComplete();
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}
