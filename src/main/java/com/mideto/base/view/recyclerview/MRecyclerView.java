/*
 * Extends RecyclerView with pull-to-refresh, extra rows above the data, and load-more when the end
 * is reached. setAdapter wraps the caller's adapter in WrapperAdapter, and getAdapter unwraps it
 * again. The wrapper lays out rows as the refresh header at position 0, head views at 1..n, then
 * the inner adapter's rows. Touches made while the top rows are visible move the RefreshHeader;
 * releasing past its threshold starts refreshing and calls onRefresh2, and refreshComplete stops
 * it. When scrolling settles on the last row, onLoadMore fires once, and later loads wait until
 * loadComplete or setNoMore clears the loading flag.
 */
package com.mideto.base.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mideto.base.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>1、加载更多 <br/> 2、穿插任意数量的HeadView <br/> 3、滚动到底部的时候刷新 <br/> 4、下拉刷新
 */
public class MRecyclerView extends RecyclerView {

    /**
     * These view types sit far above ordinary adapter types so the wrapper can tell its own rows
     * from the inner adapter's; head view types start one past HEAD_VIEW_TYPE.
     */
    private static final int REFRESH_HEADER_TYPE = 100000;
    private static final int REFRESH_FOOTER_TYPE = 100001;
    private static final int HEAD_VIEW_TYPE = 100002;
    private static final int LAYOUT_MANAGER_TYPE_LINEAR = 1;
    private static final int LAYOUT_MANAGER_TYPE_GRID = 2;
    private static final int LAYOUT_MANAGER_TYPE_STAGGERED_GRID = 3;
    /**
     * Next 1-based head slot. Starting at 1 makes the first head view's type HEAD_VIEW_TYPE + 1,
     * the same value getItemViewType gives for position 1.
     */
    private int headPosition = 1;

    /**
     * Maps each head view type to its 1-based index in mHeadViewList.
     */
    private SparseIntArray mHeadViewType;

    private List<View> mHeadViewList;

    /**
     * -1 means no gesture is being tracked; onTouchEvent reseeds it from the next event.
     */
    private float mLastY = -1;

    private LoggingRefreshHeader mRefreshFooter;

    private RefreshHeader mRefreshHeader;

    private OnRefreshListener listener; // 刷新与加载更多监听

    private boolean mLoadMoreEnabled = false; // 是否启用加载更多
    private boolean mLoadingData; // 正在加载数据
    private boolean isNoMore; // 没有更多数据

    /**
     * Stays -1 until the first onScrolled call classifies the layout manager, and is not
     * recomputed after that.
     */
    private int layoutManagerType;

    /**
     * Written in onScrolled and read in onScrollStateChanged to decide whether the end was
     * reached.
     */
    private int mLastVisibleItemPosition;

    /**
     * setRefresh(false) clears it, and onTouchEvent then passes every event straight to
     * RecyclerView.
     */
    private boolean refresh = true;

    public MRecyclerView(Context context) {
        this(context, null);
    }

    public MRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        layoutManagerType = -1;
        init();
    }

    /**
     * Picks the axis the pull runs along: raw X for a horizontal LinearLayoutManager
     * (GridLayoutManager included, since it extends it), and raw Y for everything else.
     */
    private float getRawCoordinateByDirection(MotionEvent event) {
        LayoutManager layout = getLayoutManager();
        if (layout instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layout).getOrientation() == LinearLayoutManager.VERTICAL) {
                return event.getRawY();
            } else if (((LinearLayoutManager) layout).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                return event.getRawX();
            }
        }
        return event.getRawY();
    }

    private void init() {
        setHasFixedSize(true);

        mHeadViewList = new ArrayList<>();
        mHeadViewType = new SparseIntArray();
        // Installs the default vertical header unless the super constructor's setLayoutManager
        // already set one; setLayoutManager may replace it afterwards.
        if (mRefreshHeader == null) setRefreshView(null);

        mRefreshFooter = new LoggingRefreshHeader(getContext());
    }

    /**
     * 添加头部View
     *
     * @param view 单个View
     */
    public void addHeadView(View view) {
        // Each view gets its own type key so onCreateViewHolder can return exactly that view. For
        // example, the second call stores HEAD_VIEW_TYPE + 2 → 2, and onCreateViewHolder fetches
        // index 1. No change notice is sent here.
        mHeadViewList.add(view);
        mHeadViewType.put(HEAD_VIEW_TYPE + headPosition, headPosition);
        headPosition++;
    }

    @Override
    public Adapter getAdapter() {
        // setAdapter stores a WrapperAdapter, so this returns the adapter the caller passed in,
        // and that adapter's own notices then reach the list.
        WrapperAdapter adapter = (WrapperAdapter) super.getAdapter();
        return adapter != null ? adapter.innerAdapter : null;
    }

    public int getHeadViewCount() {
        return mHeadViewList.size();
    }

    /** 加载完成之后调用，还原参数 */
    public void loadComplete() {
        // Re-arms load-more; onScrollStateChanged skips loading while this flag is set.
        if (mLoadingData) mLoadingData = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach, the wrapper counts no head rows until head views are added again.
        mHeadViewList.clear();
    }

    public void onRefresh() {
        // Starts a refresh from code: opens the header to full size and enters the refreshing
        // state without calling onRefresh2.
        mRefreshHeader.animateTo(mRefreshHeader.getHeaderSize());
        mRefreshHeader.startRefreshing();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            final LayoutManager layoutManager = getLayoutManager();
            // Both counts come from the layout manager, so they include the refresh header and
            // head views.
            final int visibleItemCount = layoutManager.getChildCount();
            final int totalItemCount = layoutManager.getItemCount();

            LogUtils.debug(
                    "MRecyclerView",
                    String.format(
                            "visibleItemCount=%d, totalItemCount=%d, mLastVisibleItemPosition=%d",
                            visibleItemCount, totalItemCount, mLastVisibleItemPosition));

            // Example: with a count of 5 from getItemCount() and mLastVisibleItemPosition 3, this returns
            // without loading; so does a list whose rows all fit (last position below getChildCount()).
            if (visibleItemCount <= 0 || mLastVisibleItemPosition < visibleItemCount
                    || mLastVisibleItemPosition < totalItemCount - 1) return;
            if (isNoMore) return;
            if (mLoadingData) return;

            // The flag is set even with no listener attached, so load-more stays blocked until
            // loadComplete or setNoMore.
            mLoadingData = true;
            if (listener != null) {
                LogUtils.debug("MRecyclerView", "加载更多");
                listener.onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        final LayoutManager layoutManager = getLayoutManager();

        // GridLayoutManager extends LinearLayoutManager, so grids match the first branch and are
        // treated as LINEAR; any other manager type throws on the first scroll.
        if (layoutManagerType == -1) {
            if (layoutManager instanceof LinearLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE_LINEAR;
            } else if (layoutManager instanceof GridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE_GRID;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                layoutManagerType = LAYOUT_MANAGER_TYPE_STAGGERED_GRID;
            } else {
                throw new RuntimeException("LayoutManager不符合规范!");
            }
        }

        switch (layoutManagerType) {
            case LAYOUT_MANAGER_TYPE_LINEAR:
                mLastVisibleItemPosition =
                        ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition(); // 得到最后显示的View.
                break;
            case LAYOUT_MANAGER_TYPE_GRID:
                mLastVisibleItemPosition =
                        ((GridLayoutManager) layoutManager).findLastVisibleItemPosition(); // 得到最后显示的View.
                break;
            // Staggered grids never update mLastVisibleItemPosition, so it keeps its default of 0.
            case LAYOUT_MANAGER_TYPE_STAGGERED_GRID:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Defaults to 1, so pulls are handled before the first scroll classifies the layout, and
        // for staggered grids.
        int firstVisiblePos = 1;
        switch (layoutManagerType) {
            case LAYOUT_MANAGER_TYPE_LINEAR:
                firstVisiblePos = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                break;
            case LAYOUT_MANAGER_TYPE_GRID:
                final GridLayoutManager layoutManager = (GridLayoutManager) getLayoutManager();
                firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
                break;
            case LAYOUT_MANAGER_TYPE_STAGGERED_GRID:
                break;
        }

        // && binds tighter than ||, so events go straight to RecyclerView when refresh is off or
        // the first visible row is past position 1. For example, a first visible position of 3
        // skips pull handling.
        if (!refresh || firstVisiblePos != 1 && firstVisiblePos != 0) {
            return super.onTouchEvent(event);
        }

        // Seeds the origin when the gesture began while nothing was tracked, so the first MOVE
        // does not measure its delta from -1.
        if (mLastY == -1) {
            mLastY = getRawCoordinateByDirection(event);
        }

        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = getRawCoordinateByDirection(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is positive when the finger moves down, or right in a horizontal list.
                // The header moves a third of it, so a 90 px drag shifts it by 30.
                final float deltaY = getRawCoordinateByDirection(event) - mLastY;

                mLastY = getRawCoordinateByDirection(event);
                mRefreshHeader.onMove(deltaY / 3);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                break;
            // Every action other than DOWN, MOVE and the pointer actions, including UP and CANCEL,
            // ends the gesture.
            default:
                mLastY = -1; // reset
                // Past the threshold, a new refresh starts and the listener hears onRefresh2 once.
                // A shorter pull collapses the header, or snaps it back to full size if a refresh
                // is already running.
                if (mRefreshHeader.isOverThreshold()) {
                    if (!mRefreshHeader.isRefreshing()) {
                        mRefreshHeader.startRefreshing();
                        if (listener != null) {
                            listener.onRefresh2();
                        }
                    }
                } else {
                    if (!mRefreshHeader.isRefreshing()) {
                        mRefreshHeader.animateTo(0);
                    } else {
                        mRefreshHeader.animateTo(mRefreshHeader.getHeaderSize());
                    }
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    /** 刷新完成后调用 */
    public void refreshComplete() {
        // Ends the refreshing state started by a pull or by onRefresh.
        mRefreshHeader.stopRefreshing();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter is stored as null, so getAdapter also returns null.
        super.setAdapter(adapter == null ? null : new WrapperAdapter(adapter));
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Only a horizontal linear manager swaps in a HorizontalRefreshHeader. The swap drops any
        // header set through setRefreshView, so setRefreshView must come afterwards to keep a
        // custom header.
        if (layout instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layout).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                mRefreshHeader = new HorizontalRefreshHeader(getContext());
            }
        }
    }

    /** 设置没有更多数据的状态 */
    public void setNoMore(boolean nomore) {
        // Also ends the loading state, so with nomore false the next settle at the end can load
        // again.
        mLoadingData = false;
        isNoMore = nomore;
    }

    /** 刷新与加载更多回调 */
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefresh(boolean canRefresh) {
        refresh = canRefresh;
    }

    public void setRefreshView(RefreshHeader header) {
        if (header == null) {
            // Null restores the default vertical header.
            mRefreshHeader = new VerticalRefreshHeader(getContext());
        } else {
            mRefreshHeader = header;
        }
    }

    public interface OnRefreshListener {
        void onRefresh2();

        void onLoadMore();
    }

    private class WrapperAdapter extends Adapter {

        Adapter innerAdapter;

        public WrapperAdapter(Adapter adapter) {
            innerAdapter = adapter;
        }

        // The list hears the inner adapter's change notices as they are: their positions already
        // count the refresh header (BaseListAdapter adds 1).
        @Override
        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            innerAdapter.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            innerAdapter.unregisterAdapterDataObserver(observer);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == REFRESH_HEADER_TYPE) {
                return new WrapperViewHolder(mRefreshHeader.getView());
            } else if (viewType > HEAD_VIEW_TYPE) {
                // For example, type HEAD_VIEW_TYPE + 2 maps to 2 and returns mHeadViewList.get(1).
                // The footer type lies below HEAD_VIEW_TYPE, so this check cannot catch it.
                return new WrapperViewHolder(mHeadViewList.get(mHeadViewType.get(viewType) - 1));
            } else if (viewType == REFRESH_FOOTER_TYPE) {
                return new WrapperViewHolder(mRefreshFooter.getView());
            } else {
                return (innerAdapter).onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            innerAdapter.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            innerAdapter.onViewRecycled(holder);
        }

        boolean isHeadPosition(int position) {
            // Covers positions 1 through the number of head views; position 0 is the refresh
            // header.
            return position > 0 && position <= mHeadViewList.size();
        }

        @Override
        public int getItemCount() {
            if (innerAdapter != null) {
                // For example, 3 inner rows and 2 head views give 6 rows: 0 is the header, 1–2 are
                // head views, and 3–5 are data.
                return innerAdapter.getItemCount()
                        + 1
                        + getHeadViewCount();
            } else {
                return getHeadViewCount() + 1; // refresh header
            }
        }

        @Override
        public int getItemViewType(int position) {

            if (isRefreshPosition(position)) {
                return REFRESH_HEADER_TYPE;
            } else if (isHeadPosition(position)) {
                return HEAD_VIEW_TYPE + position;
            }

            return innerAdapter.getItemViewType(position);
        }

        /**
         * Replaces any SpanSizeLookup set earlier. Header rows get getSpanCount() spans and every other row
         * gets 1.
         */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            // Only a GridLayoutManager present when the adapter attaches gets this lookup, so the
            // layout manager has to be set before the adapter.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                gridLayoutManager.setSpanSizeLookup(
                        new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // 刷新头和HeadView单独占用一行
                                boolean isHeaderOrFooter = isHeadPosition(position) || isRefreshPosition(position);
                                return isHeaderOrFooter ? gridLayoutManager.getSpanCount() : 1;
                            }
                        });
            }
            innerAdapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // For example, with 2 head views, position 3 binds inner index 0. Positions 0–2 are
            // never passed on, because their views are fixed.
            if (position != 0 && position > getHeadViewCount()) {
                // 跳过刷新头和HeadView
                int realPosition = position - getHeadViewCount() - 1;
                // Bound through the inner adapter, which getAdapter() hands out, so the holder's
                // adapter position is its position in this list.
                if (realPosition < innerAdapter.getItemCount()) innerAdapter.bindViewHolder(holder, realPosition);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List payloads) {
            // An empty payload list means a full bind; otherwise the same shift-and-bind runs
            // here.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                if (position != 0 && position > getHeadViewCount()) {
                    // 跳过刷新头和HeadView
                    int realPosition = position - getHeadViewCount() - 1;
                    if (realPosition < innerAdapter.getItemCount()) innerAdapter.bindViewHolder(holder, realPosition);
                }
            }
        }

        boolean isRefreshPosition(int position) {
            return position == 0;
        }

        class WrapperViewHolder extends RefreshViewHolder {
            public WrapperViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
