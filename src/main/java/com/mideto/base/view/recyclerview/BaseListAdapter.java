/*
 * Keeps the rows for a RecyclerView and reports each change with positions shifted by one, to
 * match the refresh header that MRecyclerView's wrapper puts at position 0. Subclasses create and
 * bind the holders. onBindViewHolder here only hooks row clicks, which reach the listener through
 * dispatchItemClick using the data index the wrapper binds with. Every mutator edits the shared
 * data list in place, so data must be non-null before any of them runs.
 */
package com.mideto.base.view.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mideto.base.log.LogUtils;

import java.util.List;

public abstract class BaseListAdapter<T, M extends RefreshViewHolder> extends RecyclerView.Adapter<M> {
    private static final String TAG = "e";
    public List<T> data;
    private OnItemClickListener<T> clickListener;

    public BaseListAdapter(List<T> data) {
        this.data = data;
    }

    /**
     * The index is checked again against the current size because the lambda in onBindViewHolder
     * keeps its bind-time position, which can be past the end after removals. The check also
     * rejects the lone row shown for an empty list.
     */
    private void dispatchItemClick(int position, View view) {
        if (clickListener != null && data != null && position >= 0 && position < data.size()) {
            clickListener.onItemClick(view, data.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one row. Because getItemViewType gives it -1,
        // subclasses can tell it apart from data rows, which get the default type 0.
        return data != null && data.size() > 0 ? data.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return data != null && data.size() > 0 ? super.getItemViewType(position) : -1;
    }

    public void insertData2(int position, List<T> list) {
        if (list == null || list.isEmpty()) {
            LogUtils.error(TAG, "insertData(list) list is empty");
            return;
        }
        data.addAll(position, list);
        // Every index handed to the notify calls is the data index plus one; index 2 becomes 3.
        notifyItemRangeInserted(position + 1, list.size());
    }

    /** 批量添加数据 */
    public void addData(List<T> list) {
        if (list == null) {
            LogUtils.error(TAG, "insertData(list) list is null");
            return;
        }
        int itemCount = 0;
        for (T item : list) {
            // Null items are skipped and not counted, so the notice covers only the rows actually
            // appended.
            if (item != null) {
                data.add(item);
                itemCount++;
            }
        }
        // Example: with 4 items and 3 non-null added, this calls notifyItemRangeInserted(5, 3).
        notifyItemRangeInserted(data.size() - itemCount + 1, itemCount);
        LogUtils.debug(TAG, String.format("add (%d, %d)", data.size() - itemCount + 1, itemCount));
    }

    /** 新增数据或更新数据 */
    public void upsertItem(T item) {
        // Matching uses equals on each stored element, so the first equal element is replaced by
        // the new instance; stored elements must be non-null for the call.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(item)) {
                data.set(i, item);
                i++;
                notifyItemChanged(i);
                return;
            }
        }
        // After the append, size equals the new index plus one; growing from 4 to 5 calls
        // notifyItemInserted(5).
        if (data.add(item)) notifyItemInserted(data.size());
    }

    @Override
    public void onBindViewHolder(M holder, int position) {
        // The position captured here is the index the wrapper passes in, which has no header
        // offset, so a click reports data.get(position) directly.
        holder.getItemView().setOnClickListener(v -> dispatchItemClick(position, v));
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public T removeItem(T item) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(item)) {
                // notifyItemRemoved and notifyItemRangeChanged run before the removal, so the count
                // still includes the removed item. With size 5 and i = 1, this calls
                // notifyItemRemoved(2) and notifyItemRangeChanged(2, 4).
                notifyItemRemoved(i + 1);
                notifyItemRangeChanged(i + 1, data.size() - i);
                return data.remove(i);
            }
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        clickListener = listener;
    }

    public void setData(List<T> list) {
        data.clear();
        // Copies the given elements into the existing list instead of adopting the caller's list.
        data.addAll(list);
        notifyDataSetChanged();
        LogUtils.debug(TAG, "update size = " + data.size());
    }

    public void replaceItem(T item) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(item)) {
                data.set(i, item);
                i++;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * 替换指定数据
     *
     * @param itemData 指定替换模型
     * @param payload 是否处理有效荷载 payload:模型中的部分ID修改，比如:header中的名称修改
     */
    public void replaceItemWithPayload(T itemData, Object payload) {
        // Matching works as in replaceItem, but the payload travels with the change notice to the
        // payload form of onBindViewHolder.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).equals(itemData)) {
                data.set(i, itemData);
                i++;
                notifyItemChanged(i, payload);
                break;
            }
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View v, T data, int position);
    }
}
