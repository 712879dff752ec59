/*
 * Binds MeFragment's profile views into its fields with ButterKnife and routes taps on eight rows
 * to its navigation and logout methods; unbind reverses both. Six display views are bound only as
 * fields. cl_password is both a field and a click target. The other seven rows are bound only as
 * click targets, and their views are kept here solely so unbind can detach their listeners.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class MeFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, so a repeated call is detected.
   */
  private MeFragment target;

  /**
   * Clickable views held for listener removal; only clPasswordView is also reachable from the
   * fragment.
   */
  private View clPasswordView;

  private View versionView;

  private View settingsView;

  private View myselfInfoView;

  private View tenantView;

  private View feedbackView;

  private View logoutView;

  private View accountView;

  /**
   * All lookups are required: a missing id or a wrong view type throws at bind time, and the
   * quoted text names the field or method affected.
   */
  public MeFragment_ViewBinding(final MeFragment target, View source) {
    this.target = target;

    View view;
    target.ivMeHead = Utils.findRequiredViewAsType(source, R.id.iv_me_head, "field 'ivMeHead'", ImageView.class);
    target.tvMeName = Utils.findRequiredViewAsType(source, R.id.tv_me_name, "field 'tvMeName'", TextView.class);
    target.tvMeTenant = Utils.findRequiredViewAsType(source, R.id.tv_me_tenant, "field 'tvMeTenant'", TextView.class);
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    target.ivEcmStatusDot = Utils.findRequiredViewAsType(source, R.id.iv_ecm_status_dot, "field 'ivEcmStatusDot'", ImageView.class);
    target.tvAccountStatus = Utils.findRequiredViewAsType(source, R.id.tv_account_status, "field 'tvAccountStatus'", TextView.class);
    // cl_password is fetched once and used both for the clPassword field, whose visibility
    // initData sets, and for the modifyPasword click handler.
    view = Utils.findRequiredView(source, R.id.cl_password, "field 'clPassword' and method 'modifyPasword'");
    target.clPassword = Utils.castView(view, R.id.cl_password, "field 'clPassword'", ConstraintLayout.class);
    clPasswordView = view;
    // Each debouncing listener filters quick repeat taps and calls the fragment method on the
    // captured target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modifyPasword();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_version, "method 'gotoVersionDetail'");
    versionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoVersionDetail();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_settings, "method 'gotoSetttings'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSetttings();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_myself_info, "method 'gotoMyselfInfo'");
    myselfInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoMyselfInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_my_tenant, "method 'gotoMyTenant'");
    tenantView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoMyTenant();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_feedback, "method 'gotoFeedback'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_logout, "method 'logout'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_account, "method 'personalAccountClick'");
    accountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.personalAccountClick();
      }
    });
  }

  /**
   * Throws on a second call, then clears the fragment's fields and detaches each listener, so the
   * views no longer reach the fragment through the captured target.
   */
  @Override
  public void unbind() {
    MeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivMeHead = null;
    target.tvMeName = null;
    target.tvMeTenant = null;
    target.tvAppVersion = null;
    target.ivEcmStatusDot = null;
    target.tvAccountStatus = null;
    target.clPassword = null;

    clPasswordView.setOnClickListener(null);
    clPasswordView = null;
    versionView.setOnClickListener(null);
    versionView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    myselfInfoView.setOnClickListener(null);
    myselfInfoView = null;
    tenantView.setOnClickListener(null);
    tenantView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
    accountView.setOnClickListener(null);
    accountView = null;
  }
}
