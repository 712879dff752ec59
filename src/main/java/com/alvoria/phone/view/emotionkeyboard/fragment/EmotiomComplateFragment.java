/*
 * Shows one emotion set as horizontally paged grids with a dot indicator. onCreateView inflates
 * the layout, initViews reads the EMOTION_MAP_TYPE argument and builds every page, and only then
 * does initPageListener link page changes to the indicator. setupEmotionGrids cuts the emotion
 * map's keys into pages of at most 20 names, each with its own GridView. It sizes the indicator to
 * the page count before the pager gets its adapter.
 */
package com.alvoria.phone.view.emotionkeyboard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.alvoria.phone.utils.DensityUtils;
import com.alvoria.phone.view.emotionkeyboard.emotionkeyboardview.EmojiIndicatorView;
import com.alvoria.phone.view.emotion.adapter.EmotionGridAdapter;
import com.alvoria.phone.view.emotion.adapter.EmotionPagerAdapter;
import com.alvoria.phone.view.emotion.utils.EmotionClickHelper;
import com.alvoria.phone.view.emotion.utils.EmotionMapHolder;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;
import java.util.List;

public class EmotiomComplateFragment extends BaseFragment {

    private EmojiIndicatorView indicatorView;

    private ViewPager2 viewPager;

    private EmotionPagerAdapter emotionPagerAdapter;

    /**
     * Must be read before the grids are built, because createGridView passes it to both the grid
     * adapter and the click helper.
     */
    private int emotionType;

    private GridView createGridView(List<String> emotionNames, int width, int padding, int itemWidth, int gvHeight) {
        GridView gridView = new GridView(getActivity());
        gridView.setSelector(android.R.color.transparent);
        // Seven columns match the item width math in setupEmotionGrids, which reserves eight
        // paddings across the screen width.
        gridView.setNumColumns(7);
        gridView.setPadding(padding, padding, padding, padding);
        gridView.setHorizontalSpacing(padding);
        gridView.setVerticalSpacing(padding * 2);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(width, gvHeight));
        EmotionGridAdapter emotionGvAdapter = new EmotionGridAdapter(getActivity(), emotionNames, itemWidth, emotionType);
        gridView.setAdapter(emotionGvAdapter);
        gridView.setOnItemClickListener(EmotionClickHelper.getInstance(getActivity()).getItemClickListener(emotionType));
        return gridView;
    }

    private void setupEmotionGrids() {
        int width = DensityUtils.getScreenWidth(getActivity());
        int padding = DensityUtils.dip2px(getActivity(), 12.0F);
        // Eight paddings (two edges and six gaps between columns) leave the rest for seven items;
        // a 1080 px width with 36 px padding gives (1080 - 288) / 7 = 113 px.
        int itemWidth = (width - padding * 8) / 7;
        // Three item rows plus six paddings: two vertical gaps of twice the padding, plus top and
        // bottom padding. With the numbers above, 113 * 3 + 36 * 6 = 555 px.
        int gvHeight = itemWidth * 3 + padding * 6;

        List<GridView> gridViewList = new ArrayList<>();
        List<String> emotionNames = new ArrayList<>();
        for (String emotionName : EmotionMapHolder.getEmotionMap(emotionType).keySet()) {
            emotionNames.add(emotionName);

            //form an emotion array
            int listSize = emotionNames.size();
            // Each time 20 names collect, they become a page and a fresh list starts, so 45 names
            // give pages of 20, 20 and 5 in the map's key order.
            if (listSize == 20) { // every page of 20
                GridView gridView = createGridView(emotionNames, width, padding, itemWidth, gvHeight);
                gridViewList.add(gridView);
                // rebuild an array
                emotionNames = new ArrayList<>();
            }

        }
        //add remaining picture if size > 0
        if (emotionNames.size() > 0) {
            GridView gridView = createGridView(emotionNames, width, padding, itemWidth, gvHeight);
            gridViewList.add(gridView);
        }

        //update indicator
        indicatorView.initIndicator(gridViewList.size());

        emotionPagerAdapter = new EmotionPagerAdapter(gridViewList);
        viewPager.setAdapter(emotionPagerAdapter);
        // The pager's height is set to the grid height, so each page has exactly the room its
        // fixed-size grid asks for.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, gvHeight);
        viewPager.setLayoutParams(params);
    }

    protected void initViews(View rootView) {
        viewPager = (ViewPager2) rootView.findViewById(R.id.vp_complate_emotion_layout);
        indicatorView = (EmojiIndicatorView) rootView.findViewById(R.id.ll_point_group);
        // args is set in BaseFragment.onCreate, which runs before onCreateView.
        emotionType = args.getInt("EMOTION_MAP_TYPE");
        setupEmotionGrids();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complate_emotion, container, false);
        initViews(rootView);
        // add listener
        initPageListener();
        return rootView;
    }

    protected void initPageListener() {
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Remembers the previously selected page so the indicator can animate from it to the
            // new one; it starts at 0, the pager's first page.
            int lastPosition = 0;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicatorView.playByStartPointToNext(lastPosition, position);
                lastPosition = position;
            }
        });
    }
}
