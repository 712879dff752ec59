package com.alvoria.phone.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mideto.ulink.cicem.R;

import java.util.List;

/**
 * Shows a list of strings, one per row, in a single text view. It extends the raw adapter type, so
 * onBindViewHolder receives the base ViewHolder and casts it to this adapter's holder.
 */
public class SimpleTextAdapter extends RecyclerView.Adapter {

    private List<String> items;

    public SimpleTextAdapter(List<String> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_simple_text_item, parent, false);
        return new SimpleTextViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is safe only because onCreateViewHolder creates nothing but
        // SimpleTextViewHolder.
        if (items != null && items.size() > 0) {
            final SimpleTextViewHolder viewHolder = (SimpleTextViewHolder) holder;
            viewHolder.textView.setText(items.get(position));
        }
    }

    class SimpleTextViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public SimpleTextViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_text);
        }
    }
}
