/*
 * Connects PreRegisterActivity's fields and click handlers to its inflated layout and undoes that
 * on unbind. The constructor looks up each required view, assigns tvLiveName and llItems, and
 * routes taps on the join and back views to joinLive and onBack through debouncing listeners that
 * drop rapid repeated taps. The two clickable views are kept so unbind can detach their listeners.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class PreRegisterActivity_ViewBinding implements Unbinder {

    private PreRegisterActivity target;

    private View viewJoinLive;

    private View viewBack;

    public PreRegisterActivity_ViewBinding(final PreRegisterActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the view is missing or of another type, so the
        // activity never receives null here.
        target.tvLiveName = Utils.findRequiredViewAsType(source, R.id.tv_live_name, "field 'tvLiveName'", TextView.class);
        target.llItems = Utils.findRequiredViewAsType(source, R.id.ll_items, "field 'llItems'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_join_live, "method 'joinLive'");
        viewJoinLive = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.joinLive();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBack'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBack();
            }
        });
    }

    @Override
    public void unbind() {
        PreRegisterActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLiveName = null;
        target.llItems = null;

        viewJoinLive.setOnClickListener(null);
        viewJoinLive = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
