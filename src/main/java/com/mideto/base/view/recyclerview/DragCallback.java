package com.mideto.base.view.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mideto.base.log.LogUtils;

/**
 * The listener must be set before use, because onSwiped, onMove and getMovementFlags for linear layouts read
 * it without a null check.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    private DragListener listener;

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        LogUtils.info("drag", "onSelectedChanged");
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        LogUtils.info("drag", "onSwiped");
        // The position from getAdapterPosition() is passed on unchanged.
        int adapterPosition = viewHolder.getAdapterPosition();
        listener.onItemSwiped(adapterPosition);
    }

    /**
     * 回调中，在 getMovementFlags 方法中判断，是否支持滑动嘛，是否支持上下/左右拖动嘛， 在 onMove 方法中实现不同 ViewHolder
     * 间数据交换的逻辑
     */
    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        LogUtils.info("drag", "clearView");
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        LogUtils.info("drag", "getMovementFlags");
        // 设置可拖动方向
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager
                || recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) { // 网格
            // Grid layouts ignore the listener and pass all four directions, plus 0, to makeMovementFlags.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        } else { // 线性
            return listener.getDragFlags(recyclerView, viewHolder);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        LogUtils.info("drag", "onMove");
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        listener.onItemMoved(fromPosition, toPosition);
        // Returns true after every onItemMoved call.
        return true;
    }

    public interface DragListener {
        // 适配不同方向拖动
        int getDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        void onItemSwiped(int position);

        void onItemMoved(int fromPosition, int toPosition);
    }
}
