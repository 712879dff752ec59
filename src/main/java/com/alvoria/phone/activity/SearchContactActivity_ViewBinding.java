/*
 * Wires the search activity to its layout: finds the search EditText and the person list, stores
 * them in the activity's fields, and forwards every text change of the search box to
 * onLiveInputChanged. unbind undoes this by clearing the fields and removing the same watcher, and
 * calling it a second time throws IllegalStateException.
 */
package com.alvoria.phone.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.mideto.base.view.recyclerview.XRecyclerView;
import com.mideto.ulink.cicem.R;

public class SearchContactActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private SearchContactActivity target;

  /**
   * Kept so unbind can detach the watcher from the same view.
   */
  private View viewEtSearch;

  private TextWatcher viewEtSearchTextWatcher;

  public SearchContactActivity_ViewBinding(final SearchContactActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The description string names the field and method in the error raised when the view is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.et_search, "field 'etSearch' and method 'onLiveInputChanged'");
    target.etSearch = Utils.castView(view, R.id.et_search, "field 'etSearch'", EditText.class);
    viewEtSearch = view;
    viewEtSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged forwards; the before and after hooks do nothing.
        target.onLiveInputChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEtSearchTextWatcher);
    target.rvPerson = Utils.findRequiredViewAsType(source, R.id.rv_person, "field 'rvPerson'", XRecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchContactActivity target = this.target;
    // target is nulled on the first unbind, so this check rejects a repeated call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSearch = null;
    target.rvPerson = null;

    ((TextView) viewEtSearch).removeTextChangedListener(viewEtSearchTextWatcher);
    viewEtSearchTextWatcher = null;
    viewEtSearch = null;

    super.unbind();
  }
}
