/*
 * Binds ScheduleFragment's tab layout and pager from the given root view, failing if either id is
 * missing or has the wrong type; unbind clears both fields.
 */
package com.alvoria.phone.fragment;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;
import com.google.android.material.tabs.TabLayout;

public class ScheduleFragment_ViewBinding implements Unbinder {
  private ScheduleFragment target;

  public ScheduleFragment_ViewBinding(ScheduleFragment target, View source) {
    this.target = target;

    target.tlSchedule = Utils.findRequiredViewAsType(source, R.id.tl_schedule, "field 'tlSchedule'", TabLayout.class);
    target.vpSchedule = Utils.findRequiredViewAsType(source, R.id.vp_schedule, "field 'vpSchedule'", ViewPager2.class);
  }

  @Override
  public void unbind() {
    ScheduleFragment target = this.target;
    // A second unbind throws, since the target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tlSchedule = null;
    target.vpSchedule = null;
  }
}
