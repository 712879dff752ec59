/*
 * Connects ContactSelectorFragment to its layout. The constructor looks up the required views,
 * stores the back arrow, the select-all radio button and the count text in the fragment's fields,
 * and attaches a listener to each view that calls one fragment method: click, touch or focus. It
 * also keeps each view that got a listener, so unbind can detach those listeners and clear the
 * fragment's fields. unbind works only once; a second call throws.
 */
package com.alvoria.phone.fragment;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

/**
 * Binds the back arrow, the select-all radio button and the count of ContactSelectorFragment, and
 * attaches its confirm, select-all, back, search-focus and radio-touch handlers.
 */
public class ContactSelectorFragment_ViewBinding implements Unbinder {
  private ContactSelectorFragment target;

  private View viewIvBack;

  private View viewRbSelectAll;

  private View viewBtnConfirm;

  private View viewEtSearch;

  private View viewTvSelectAll;

  /**
   * The radio button gets a raw touch listener rather than a click listener, which is why the lint
   * check is suppressed.
   */
  @SuppressLint("ClickableViewAccessibility")
  public ContactSelectorFragment_ViewBinding(final ContactSelectorFragment target, View source) {
    this.target = target;

    View view;
    // The description text is used in the error raised when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goUpperLevel'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goUpperLevel();
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_select_all, "field 'rbSelectAll' and method 'touchSelectAllRadioButton'");
    target.rbSelectAll = Utils.castView(view, R.id.rb_select_all, "field 'rbSelectAll'", RadioButton.class);
    viewRbSelectAll = view;
    // The fragment's method returns whether the touch is consumed, so it decides whether the radio
    // button's own checking runs.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.touchSelectAllRadioButton(event);
      }
    });
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    // The confirm button has a handler but no field in the fragment; only its view is kept, so
    // unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirmSelect'");
    viewBtnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.confirmSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_search, "method 'searchSelected'");
    viewEtSearch = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        // The focused view is cast to EditText before being passed on, along with the new focus
        // state.
        target.searchSelected(Utils.castParam(focused, "onFocusChange", 0, "searchSelected", 0, EditText.class), hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_all, "method 'selectAll'");
    viewTvSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectAll();
      }
    });
  }

  @Override
  public void unbind() {
    ContactSelectorFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.rbSelectAll = null;
    target.tvCount = null;

    // Each kept view loses the same kind of listener it was given, then the reference is dropped.
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewRbSelectAll.setOnTouchListener(null);
    viewRbSelectAll = null;
    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;
    viewEtSearch.setOnFocusChangeListener(null);
    viewEtSearch = null;
    viewTvSelectAll.setOnClickListener(null);
    viewTvSelectAll = null;
  }
}
