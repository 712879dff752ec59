/*
 * Links MainActivity's header, navigation and toolbar views to its fields at construction and
 * clears them in unbind. Only the header avatar and the toolbar options view receive click
 * handlers, and those two views are also stored here so unbind can detach their listeners. The
 * other five fields are plain lookups that throw if their id is missing from the layout.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binds the header avatar, the tab bar, the page container, the status dot and the toolbar views
 * of MainActivity; the avatar opens the user popup and the toolbar options open the "+" menu.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View viewIvHeader;

  private View viewToolbarOptions;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_header, "field 'ivHeader' and method 'openUserSettings'");
    target.ivHeader = Utils.castView(view, R.id.iv_header, "field 'ivHeader'", ImageView.class);
    viewIvHeader = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openUserSettings();
      }
    });
    target.tlNavigation = Utils.findRequiredViewAsType(source, R.id.tl_navigation, "field 'tlNavigation'", TabLayout.class);
    target.vpContainer = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vpContainer'", ViewPager2.class);
    target.ivImStatusDot = Utils.findRequiredViewAsType(source, R.id.iv_im_status_dot, "field 'ivImStatusDot'", ImageView.class);
    // toolbar and toolbarOptions are bound as plain View, so no type cast check is made for them.
    target.toolbar = Utils.findRequiredView(source, R.id.base_tool_bar, "field 'toolbar'");
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.base_toolbar_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.base_toolbar_options, "field 'toolbarOptions' and method 'openOptions'");
    target.toolbarOptions = view;
    viewToolbarOptions = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.openOptions();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHeader = null;
    target.tlNavigation = null;
    target.vpContainer = null;
    target.ivImStatusDot = null;
    target.toolbar = null;
    target.tvTitle = null;
    target.toolbarOptions = null;

    viewIvHeader.setOnClickListener(null);
    viewIvHeader = null;
    viewToolbarOptions.setOnClickListener(null);
    viewToolbarOptions = null;
  }
}
