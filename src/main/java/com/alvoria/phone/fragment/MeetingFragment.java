/*
 * Builds the meeting tab: three entry rows open the manual join, booking and schedule screens.
 * Below them, initData places a MeetingScheduleFragment for the current user with type "living"
 * into fl_conference_list. That child loads and updates the list itself; this fragment passes only
 * its arguments.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alvoria.phone.activity.BookingAcitivity;
import com.alvoria.phone.activity.ContainerActivity;
import com.alvoria.phone.activity.ManualJoinActivity;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.ulink.cicem.R;

/**
 * The meeting tab: join, book and schedule entries above the user's current conferences, which a
 * "living" MeetingScheduleFragment lists.
 */
public class MeetingFragment extends BaseFragment {

    private void joinMeeting() {
        Intent intent = new Intent(activity, ManualJoinActivity.class);
        // Every join started from this tab sets "register_user" to true.
        intent.putExtra("register_user", true);
        startActivity(intent);
    }

    private void bookMeeting() {
        startActivity(new Intent(activity, BookingAcitivity.class));
    }

    /**
     * ContainerActivity type 3 shows the scheduled and ended tabs for the user.
     */
    private void openSchedule() {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra("content_type", 3);
        intent.putExtra("user_id", UserUtils.getUserId());
        startActivity(intent);
    }

    @Override
    public void initViews() {
        rootView.findViewById(R.id.ll_join_meeting).setOnClickListener(v -> joinMeeting());
        rootView.findViewById(R.id.ll_book_meeting).setOnClickListener(v -> bookMeeting());
        rootView.findViewById(R.id.ll_schedule).setOnClickListener(v -> openSchedule());
    }

    @Override
    public void initData() {
        // The child reads exactly these two arguments, "user_id" and "type", when it builds its
        // views.
        Fragment conferences = new MeetingScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", UserUtils.getUserId());
        bundle.putString("type", "living");
        conferences.setArguments(bundle);
        // replace, not add, so running initData again swaps the list instead of stacking a second
        // one; commitAllowingStateLoss commits even after state has been saved, where commit would
        // throw.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_conference_list, conferences)
                .commitAllowingStateLoss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_meeting;
    }
}
