/*
 * Wires ContactFragment's views by id. The constructor finds and casts the back icon and the
 * search field, stores them on the target, and attaches a debounced click listener that calls
 * goUpperLevel and a focus listener that calls searchSelected. unbind clears those fields and
 * detaches both listeners; a second call throws because target is already null.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class ContactFragment_ViewBinding implements Unbinder {
  private ContactFragment target;

  /**
   * Held apart from the target's fields so unbind can still detach listeners after those fields
   * are nulled.
   */
  private View viewIvBack;

  private View viewEtSearch;

  public ContactFragment_ViewBinding(final ContactFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goUpperLevel'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goUpperLevel();
      }
    });
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'searchSelected'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    viewEtSearch = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focused, boolean hasFocus) {
        // castParam checks that the focused view is an EditText before handing it to
        // searchSelected.
        target.searchSelected(Utils.castParam(focused, "onFocusChange", 0, "searchSelected", 0, EditText.class), hasFocus);
      }
    });
  }

  @Override
  public void unbind() {
    ContactFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.etSearch = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewEtSearch.setOnFocusChangeListener(null);
    viewEtSearch = null;
  }
}
