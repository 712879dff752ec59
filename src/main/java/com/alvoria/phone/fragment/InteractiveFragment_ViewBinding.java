/*
 * Connects InteractiveFragment to its layout. The constructor fills the tab, pager and
 * questions-icon fields and routes a debounced click on the icon to openQuestions, passing the
 * clicked view. The icon is also kept as questionsView so unbind can remove its listener after
 * clearing the three fields.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.mideto.ulink.cicem.R;

/**
 * Binds InteractiveFragment's tabs, pager and floating questions icon, and routes a tap on the
 * icon to openQuestions.
 */
public class InteractiveFragment_ViewBinding implements Unbinder {
  private InteractiveFragment target;

  private View questionsView;

  public InteractiveFragment_ViewBinding(final InteractiveFragment target, View source) {
    this.target = target;

    View view;
    target.tlInteractive = Utils.findRequiredViewAsType(source, R.id.tl_interactive, "field 'tlInteractive'", TabLayout.class);
    target.vpInteractive = Utils.findRequiredViewAsType(source, R.id.vp_interactive, "field 'vpInteractive'", ViewPager2.class);
    view = Utils.findRequiredView(source, R.id.iv_questions, "field 'ivQuestions' and method 'openQuestions'");
    target.ivQuestions = Utils.castView(view, R.id.iv_questions, "field 'ivQuestions'", ImageView.class);
    questionsView = view;
    // Debounced, so rapid repeat taps don't open the questions several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openQuestions(p0);
      }
    });
  }

  @Override
  public void unbind() {
    InteractiveFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tlInteractive = null;
    target.vpInteractive = null;
    target.ivQuestions = null;

    // Only the icon got a listener, so it is the only view to detach.
    questionsView.setOnClickListener(null);
    questionsView = null;
  }
}
