/*
 * Connects RoomSelectorFragment's view fields and handlers to the inflated layout, and undoes that
 * wiring on unbind. The constructor looks up each required view, stores it in the fragment, and
 * attaches listeners that forward clicks and touches to the fragment's methods. It keeps its own
 * references to the listened views, so unbind can detach the listeners and clear the fragment's
 * fields. unbind may run only once.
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

import com.mideto.base.view.recyclerview.XRecyclerView;
import com.mideto.ulink.cicem.R;

public class RoomSelectorFragment_ViewBinding implements Unbinder {
    private RoomSelectorFragment target;

    private View tvSelectAllView;
    private View btnConfirmView;
    private View rbSelectAllView;
    private View ivBackView;

    @SuppressLint("ClickableViewAccessibility")
    public RoomSelectorFragment_ViewBinding(final RoomSelectorFragment target, View source) {
        this.target = target;

        View view;
        target.rvOrg = Utils.findRequiredViewAsType(source, R.id.rv_org, "field 'rvOrg'", XRecyclerView.class);
        target.rvPerson = Utils.findRequiredViewAsType(source, R.id.rv_person, "field 'rvPerson'", XRecyclerView.class);
        // The select-all radio button gets a touch listener instead of a click listener, so the
        // fragment can consume the touch and avoid a second toggle.
        view = Utils.findRequiredView(source, R.id.rb_select_all, "field 'rbSelectAll' and method 'touchSelectAllRadioButton'");
        target.rbSelectAll = Utils.castView(view, R.id.rb_select_all, "field 'rbSelectAll'", RadioButton.class);
        rbSelectAllView = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The fragment's return value decides consumption.
                return target.touchSelectAllRadioButton(event);
            }
        });
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'goUpperLevel'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        ivBackView = view;
        // Butter Knife's debouncing listener ignores a click that follows another too quickly, so
        // a fast double tap on back, confirm or select-all runs only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goUpperLevel();
            }
        });
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'confirmSelect'");
        btnConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.confirmSelect();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_select_all, "method 'selectAll'");
        tvSelectAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.selectAll();
            }
        });
    }

    @Override
    public void unbind() {
        RoomSelectorFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvOrg = null;
        target.rvPerson = null;
        target.rbSelectAll = null;
        target.tvCount = null;
        target.ivBack = null;
        target.etSearch = null;

        // Removing the listeners stops the views from keeping the fragment reachable after
        // unbinding.
        rbSelectAllView.setOnTouchListener(null);
        rbSelectAllView = null;
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        btnConfirmView.setOnClickListener(null);
        btnConfirmView = null;
        tvSelectAllView.setOnClickListener(null);
        tvSelectAllView = null;
    }
}
