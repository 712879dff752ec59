/*
 * Shows one row per log file. The placeholder and file layouts both get a LogFileViewHolder. A
 * full bind reads the name, size and last change time straight from the File and sets the check
 * box from the item's selected flag. The partial bind for the "select" payload touches only the
 * check box, so the caller can flip a selection and notify with that payload without rebinding the
 * whole row. Selection is held on each LogFileInfo, not in the views.
 */
package com.alvoria.phone.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.model.LogFileInfo;
import com.alvoria.phone.utils.DateUtils;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import java.io.File;
import java.util.List;

/**
 * The log files offered for upload: name, size and last change of each, with a check box that
 * follows the item's selected flag.
 */
public class LogFileAdapter extends BaseListAdapter<LogFileInfo, LogFileAdapter.LogFileViewHolder> {

    public LogFileAdapter(List<LogFileInfo> data) {
        super(data);
    }

    @NonNull
    @Override
    public LogFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // -1 is the empty-list placeholder type
        if (viewType == -1) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_empty_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_log_file_item, parent, false);
        }
        // Both layouts share one holder class, so the placeholder also gets a LogFileViewHolder.
        return new LogFileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull LogFileViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Fills views only for a real item; the placeholder row position falls outside the data
        // and is left as inflated.
        if (data != null && data.size() > position) {
            final LogFileInfo info = data.get(position);
            final File file = info.getFile();
            holder.tvFileName.setText(file.getName());
            // formatFileSize turns the file's byte length into a readable size with units for the
            // device locale.
            holder.tvFileSize.setText(Formatter.formatFileSize(holder.getItemView().getContext(), file.length()));
            // lastModified is in milliseconds, shown down to the second.
            holder.tvFileTime.setText(DateUtils.formatDate(file.lastModified(), "yyyy-MM-dd HH:mm:ss"));
            holder.cbSelect.setChecked(info.isSelected());
        }
    }

    /**
     * The "select" payload only changes the check box.
     */
    @Override
    public void onBindViewHolder(@NonNull LogFileViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only a "select" payload on a valid position takes the short path; no payload or any
        // other payload gets a full bind.
        if (payloads.contains("select") && data != null && data.size() > position) {
            holder.cbSelect.setChecked(data.get(position).isSelected());
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Fields are package-private and assigned once in the constructor.
     */
    static class LogFileViewHolder extends RefreshViewHolder {
        TextView tvFileName;
        TextView tvFileSize;
        TextView tvFileTime;
        CheckBox cbSelect;

        LogFileViewHolder(View itemView) {
            super(itemView);
            tvFileName = itemView.findViewById(R.id.tv_file_name);
            tvFileSize = itemView.findViewById(R.id.tv_file_size);
            tvFileTime = itemView.findViewById(R.id.tv_file_time);
            cbSelect = itemView.findViewById(R.id.cb_select);
        }
    }
}
