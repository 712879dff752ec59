/*
 * Wires SearchLiveActivity to its layout. The constructor finds the search field and the list in
 * source, sets the activity's fields, and attaches a TextWatcher that forwards each text change to
 * onLiveInputChanged. unbind undoes this in reverse: it clears the fields, removes the watcher and
 * then runs the parent unbind.
 */
package com.alvoria.phone.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;

public class SearchLiveActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    /**
     * Set to null by unbind; a second unbind sees null and throws.
     */
    private SearchLiveActivity target;
    /**
     * The view and watcher are kept so unbind can remove exactly the listener that was added.
     */
    private View viewLiveSearch;
    private TextWatcher viewLiveSearchTextWatcher;

    public SearchLiveActivity_ViewBinding(final SearchLiveActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Throws if the id is not in the layout; the string names the field and method in that
        // error.
        view = Utils.findRequiredView(source, R.id.et_live_search, "field 'etSearch' and method 'onLiveInputChanged'");
        target.etSearch = Utils.castView(view, R.id.et_live_search, "field 'etSearch'", EditText.class);
        viewLiveSearch = view;
        viewLiveSearchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // Only onTextChanged is forwarded; the before and after hooks do nothing.
                target.onLiveInputChanged(p0, p1, p2, p3);
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        };
        ((TextView) view).addTextChangedListener(viewLiveSearchTextWatcher);
        target.rvLiveList = Utils.findRequiredViewAsType(source, R.id.rv_live_list, "field 'rvLiveList'", MRecyclerView.class);
    }

    @Override
    public void unbind() {
        // The target is copied and then nulled before the fields are cleared, so a repeated call
        // fails fast instead of clearing twice.
        SearchLiveActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.etSearch = null;
        target.rvLiveList = null;

        ((TextView) viewLiveSearch).removeTextChangedListener(viewLiveSearchTextWatcher);
        viewLiveSearchTextWatcher = null;
        viewLiveSearch = null;

        // The parent binding is released last, after this class's own fields.
        super.unbind();
    }
}
