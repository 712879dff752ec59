/*
 * Lists saved server entries, one text row per ServerModel, using the base list adapter's
 * inherited data list. Each row shows the model's toString output, so that method decides what the
 * user sees.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.model.ServerModel;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import java.util.List;

public class ServerHistoryAdapter extends BaseListAdapter<ServerModel, ServerHistoryAdapter.ServerHistoryViewHolder > {


    public ServerHistoryAdapter(List<ServerModel> data) {
        super(data);
    }

    @Override
    public void onBindViewHolder(@NonNull ServerHistoryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final ServerModel server = data.get(position);
        // The row text is whatever ServerModel.toString returns.
        holder.serverText.setText(server.toString());
    }

    public static class ServerHistoryViewHolder extends RefreshViewHolder {

        TextView serverText;

        public ServerHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            serverText = itemView.findViewById(R.id.tv_server);
        }
    }

    @NonNull
    @Override
    public ServerHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ServerHistoryViewHolder viewHolder = new ServerHistoryViewHolder(
                LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_server_history_item, parent, false)
        );
        return viewHolder;
    }


}
