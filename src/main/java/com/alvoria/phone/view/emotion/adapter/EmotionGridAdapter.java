/*
 * Builds the square TextView cells of one GridView page. Each cell shows the emoji that
 * EmotionMapHolder gives for the code at its position in the given set type. A cell's size,
 * centering and text size are set only when the cell is first made. Its text and content
 * description are set on every bind, so a reused cell shows the right code.
 */
package com.alvoria.phone.view.emotion.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvoria.phone.view.emotion.utils.EmotionMapHolder;

import java.util.List;

/**
 * One page of an emotion grid: each cell shows the emoji of one code, in a square of itemWidth
 * pixels. The items are the codes themselves.
 */
public class EmotionGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> emotionNames;
    private final int itemWidth;
    private final int emotionType;

    public EmotionGridAdapter(Context context, List<String> emotionNames, int itemWidth, int emotionType) {
        this.context = context;
        this.emotionNames = emotionNames;
        this.itemWidth = itemWidth;
        this.emotionType = emotionType;
    }

    @Override
    public int getCount() {
        return emotionNames.size();
    }

    @Override
    public String getItem(int position) {
        return emotionNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The adapter has a single view type, so any convertView the grid hands back is a TextView
        // made below.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            // GridView is an AbsListView, which lays out its children with this params type.
            cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            cell.setGravity(Gravity.CENTER);
            // The glyph takes about two thirds of the cell.
            cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemWidth * 0.6f);
        }
        String name = getItem(position);
        // A code missing from the set gives null, and the cell then shows no text.
        cell.setText(EmotionMapHolder.getEmotion(emotionType, name));
        // The code itself, for example "[smile]", becomes the spoken label of the cell.
        cell.setContentDescription(name);
        return cell;
    }
}
