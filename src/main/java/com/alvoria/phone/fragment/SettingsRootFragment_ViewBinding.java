/*
 * Connects SettingsRootFragment to its layout. The constructor finds each required view in the
 * given root and assigns the fragment's bound fields. It wires the two switches to their
 * checked-change handlers and four rows to debounced click handlers that call the fragment's
 * methods. The views that carry listeners are kept so that unbind can detach every listener and
 * null both those references and the fragment's fields, releasing the view tree; unbind may run
 * once per binding, and a second call throws.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class SettingsRootFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null marks the binding as already released.
   */
  private SettingsRootFragment target;

  private View scDebugView;
  private View scUsernameWatermarkView;
  private View clVersionView;
  private View clMultiLangView;
  private View clServerView;
  private View clLogView;

  public SettingsRootFragment_ViewBinding(final SettingsRootFragment target, View source) {
    this.target = target;

    target.langSelected = Utils.findRequiredViewAsType(source, R.id.tv_lang_selected, "field 'langSelected'", TextView.class);
    target.tvIsp = Utils.findRequiredViewAsType(source, R.id.tv_isp, "field 'tvIsp'", TextView.class);
    View view;
    // The description string goes into the error raised when the id is missing from the layout,
    // naming the field and method that need the view.
    view = Utils.findRequiredView(source, R.id.sc_debug, "field 'scDebug' and method 'openWriteLog2File'");
    target.scDebug = Utils.castView(view, R.id.sc_debug, "field 'scDebug'", SwitchCompat.class);
    scDebugView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.openWriteLog2File(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.sc_username_watermark, "field 'scUsernameWatermark' and method 'enableUsernameWatermark'");
    target.scUsernameWatermark = Utils.castView(view, R.id.sc_username_watermark, "field 'scUsernameWatermark'", SwitchCompat.class);
    scUsernameWatermarkView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.enableUsernameWatermark(p0, p1);
      }
    });
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cl_version, "field 'clVersion' and method 'openVersionInfo'");
    target.clVersion = Utils.castView(view, R.id.cl_version, "field 'clVersion'", ConstraintLayout.class);
    clVersionView = view;
    // Debounced, so a quick double tap does not open the page twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openVersionInfo();
      }
    });
    // cl_multi_lang, cl_server and cl_log have no field on the fragment; only the listener is
    // wired, and the view is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.cl_multi_lang, "method 'openMultiLangSetting'");
    clMultiLangView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMultiLangSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_server, "method 'openServerSetting'");
    clServerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openServerSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_log, "method 'onLogUploadClick'");
    clLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogUploadClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Reads target into a local so the field can be cleared first and the local still used to null
    // the fragment's fields.
    SettingsRootFragment target = this.target;
    // Guards against a second unbind after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.langSelected = null;
    target.tvIsp = null;
    target.scDebug = null;
    target.scUsernameWatermark = null;
    target.tvAppVersion = null;
    target.clVersion = null;

    ((CompoundButton) scDebugView).setOnCheckedChangeListener(null);
    scDebugView = null;
    ((CompoundButton) scUsernameWatermarkView).setOnCheckedChangeListener(null);
    scUsernameWatermarkView = null;
    clVersionView.setOnClickListener(null);
    clVersionView = null;
    clMultiLangView.setOnClickListener(null);
    clMultiLangView = null;
    clServerView.setOnClickListener(null);
    clServerView = null;
    clLogView.setOnClickListener(null);
    clLogView = null;
  }
}
