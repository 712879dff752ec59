/*
 * Hosts a two-tab pager of meeting lists. Tab 0 holds a MeetingScheduleFragment with type "living"
 * and tab 1 one with type "end", and each gets the user id read from this fragment's arguments.
 * TabLayoutMediator labels the tabs from tabTitles by position, so that array's order must match
 * the order the fragments are added. After the pager is built, its swipe threshold is raised
 * through reflection.
 */
package com.alvoria.phone.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.mideto.ulink.cicem.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.reflect.Field;

public class ScheduleFragment extends BaseFragment {
    @BindView(R.id.tl_schedule)
    TabLayout tlSchedule;
    @BindView(R.id.vp_schedule)
    ViewPager2 vpSchedule;

    /**
     * Empty when the arguments carry no user id, and null when there are no arguments at all.
     */
    private String userId;
    private final int[] tabTitles = new int[]{R.string.scheduled, R.string.ended};

    private void initPager() {
        FragmentTabAdapter adapter =new FragmentTabAdapter(getChildFragmentManager(),getLifecycle());
        Fragment subfrag1 = new MeetingScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("type", "living");
        subfrag1.setArguments(bundle);
        Fragment subfrag2= new MeetingScheduleFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putString("user_id", userId);
        bundle2.putString("type", "end");
        subfrag2.setArguments(bundle2);
        adapter.addFragment(subfrag1);
        adapter.addFragment(subfrag2);
        vpSchedule.setAdapter(adapter);
        TabLayoutMediator mediator = new TabLayoutMediator(tlSchedule, vpSchedule, (tab, position) ->
                setTabText(tab, position)
        );
        mediator.attach();
    }

    /**
     * position indexes tabTitles directly, so a third page without a third title would throw.
     */
    private void setTabText(TabLayout.Tab tab, int position) {
        tab.setText(tabTitles[position]);
    }

    // Enlarges the touch slop of the pager's inner RecyclerView so swipes are less sensitive
    private void increaseTouchSlop() {
        try {
            Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView)recyclerViewField.get(vpSchedule);

            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int)touchSlopField.get(recyclerView);
            // A slop of 8 pixels becomes 40, so a drag must travel five times as far before the
            // pager takes it as a swipe.
            int count = 5;
            touchSlopField.set(recyclerView, touchSlop * count);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        if(getArguments()!=null){
            userId=getArguments().getString("user_id","");
        }
    }

    @Override
    public void initData() {
        // initPager reads userId, so initViews must have set it before this runs.
        initPager();
        increaseTouchSlop();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_schedule;
    }
}
