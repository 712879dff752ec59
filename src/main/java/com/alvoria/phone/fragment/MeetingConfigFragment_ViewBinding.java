/*
 * Binds the fragment's config list container and scroll view from the inflated layout, and
 * findRequiredViewAsType fails if either id is missing or of the wrong type. unbind clears both
 * fields.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class MeetingConfigFragment_ViewBinding implements Unbinder {
  private MeetingConfigFragment target;

  public MeetingConfigFragment_ViewBinding(MeetingConfigFragment target, View source) {
    this.target = target;

    target.llConfigList = Utils.findRequiredViewAsType(source, R.id.ll_config_list, "field 'llConfigList'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    MeetingConfigFragment target = this.target;
    // A second unbind call throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llConfigList = null;
    target.scrollView = null;
  }
}
