/*
 * Shows lottery messages in a list, choosing one of three row layouts from each message's type and
 * filling a single name field from the message payload. getItemViewType maps the message type to a
 * view type, onCreateViewHolder turns that view type into a layout, and onBindViewHolder reads the
 * payload for the bound row. All three layouts share one holder class, so they are bound the same
 * way.
 */
package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvoria.phone.model.AggregateMessage;
import com.alvoria.phone.model.LotterySummary;
import com.alvoria.phone.model.LotteryWinner;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.RefreshViewHolder;
import com.mideto.ulink.cicem.R;

import java.util.List;

/**
 * Builds on the base list adapter and reads its inherited data list of aggregate messages.
 */
public class LotteryAdapter extends BaseListAdapter<AggregateMessage, LotteryAdapter.LotteryViewHolder> {


    public LotteryAdapter(List<AggregateMessage> data) {
        super(data);
    }

    static class LotteryViewHolder extends RefreshViewHolder {

        private TextView nameText;

        public LotteryViewHolder(@NonNull View itemView) {
            super(itemView);
            // The same holder is used for every layout, and onBindViewHolder sets text on this
            // view, so each layout needs a view with this id.
            nameText = itemView.findViewById(R.id.tv_lottery_name);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull LotteryViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The payload decides what is shown, not the view type. A LOTTERY_LOG message whose
        // payload is a LotteryWinner still shows the winner's name.
        final AggregateMessage message = data.get(position);
        // If the payload is neither a summary nor a winner, the text is left alone, so a recycled
        // holder keeps the text it showed before.
        if (message.getData() instanceof LotterySummary) {
            final LotterySummary lotterySummary = (LotterySummary) message.getData();
            holder.nameText.setText(lotterySummary.getName());
        }
        else if (message.getData() instanceof LotteryWinner) {
            final LotteryWinner lotteryWinner = (LotteryWinner) message.getData();
            holder.nameText.setText(lotteryWinner.getName());
        }
    }

    @NonNull
    @Override
    public LotteryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 gets the lottery item layout and 2 gets the log layout. Any other value,
        // including the 1 returned for other message types, gets the questionnaire layout.
        if (viewType == 0) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_live_lottery_item, parent, false);
            return new LotteryViewHolder(view);
        } else if (viewType == 2) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_live_lottery_log_item, parent, false);
            return new LotteryViewHolder(view);
        } else {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_live_questionnaire_item, parent, false);
            return new LotteryViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // LOTTERY maps to 0, LOTTERY_LOG to 2, and every other type to 1. The list's refresh
        // header takes position 0, so the message at position - 1 is read.
        position -= 1;
        if (data.get(position).getType() == AggregateMessage.MessageType.LOTTERY) {
            return 0;
        } else if (data.get(position).getType() == AggregateMessage.MessageType.LOTTERY_LOG) {
            return 2;
        } else {
            return 1;
        }
    }
}
