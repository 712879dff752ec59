package com.alvoria.phone.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alvoria.phone.fragment.CMSBookingFragment;
import com.alvoria.phone.fragment.CTBookingFragment;
import com.alvoria.phone.fragment.TecentBookingFragment;
import com.mideto.ulink.cicem.R;

/**
 * Hosts the booking form. Without a "confId" extra a new meeting is booked; with one, that meeting
 * is edited. "meetingType" (the conference type, e.g. "8" or "1-8") picks the form. All extras are
 * passed to the form as its arguments, the meeting id under "ulink_confid".
 */
public class BookingAcitivity extends BaseHeadActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_booking;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        super.initView();
        String confId = getIntent().getStringExtra("confId");
        if (TextUtils.isEmpty(confId)) {
            confId = getIntent().getStringExtra("ulink_confid");
        }
        setHeadTitle(getString(TextUtils.isEmpty(confId) ? R.string.booking_meeting : R.string.edit_meeting));

        Fragment fragment;
        String meetingType = getIntent().getStringExtra("meetingType");
        if ("8".equals(meetingType)) {
            fragment = new TecentBookingFragment();
        } else if ("1-8".equals(meetingType)) {
            fragment = new CTBookingFragment();
        } else {
            fragment = new CMSBookingFragment();
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        args.putString("ulink_confid", confId == null ? "" : confId);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }
}
