/*
 * Connects VersionInfoActivity's annotated fields to views in the inflated layout and routes
 * clicks on the update button and the agreements link to checkUpdateClick and openAgreement. The
 * constructor runs the parent binding first, then looks up each required view by id, failing with
 * the quoted field name if a view is missing or of the wrong type. unbind undoes this once: it
 * nulls the activity's fields, detaches both click listeners, then lets the parent clear its own
 * bindings.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class VersionInfoActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private VersionInfoActivity target;

    /**
     * Kept so unbind can remove the listener set on this view.
     */
    private View checkUpdateView;
    private View agreementsView;

    public VersionInfoActivity_ViewBinding(VersionInfoActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.iv_app_logo, "field 'ivLogo'", ImageView.class);
        target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvAppVersion'", TextView.class);
        target.tvChangeLog = Utils.findRequiredViewAsType(source, R.id.tv_changelog, "field 'tvChangeLog'", WebView.class);
        view = Utils.findRequiredView(source, R.id.btn_check_update, "field 'btnCheckUpdate' and method 'checkUpdateClick'");
        target.btnCheckUpdate = Utils.castView(view, R.id.btn_check_update, "field 'btnCheckUpdate'", Button.class);
        checkUpdateView = view;
        // Butter Knife's debouncing listener ignores a click that follows another too closely.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.checkUpdateClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_agreements, "field 'tvAgreements' and method 'openAgreement'");
        target.tvAgreements = Utils.castView(view, R.id.tv_agreements, "field 'tvAgreements'", TextView.class);
        agreementsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.openAgreement();
            }
        });
    }

    @Override
    public void unbind() {
        VersionInfoActivity target = this.target;
        if (target == null) {
            // A second unbind finds target already null and fails here.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ivLogo = null;
        target.tvAppVersion = null;
        target.tvChangeLog = null;
        target.btnCheckUpdate = null;
        target.tvAgreements = null;

        checkUpdateView.setOnClickListener(null);
        checkUpdateView = null;
        agreementsView.setOnClickListener(null);
        agreementsView = null;

        super.unbind();
    }
}
