/*
 * Fills the fragment's start-time, sponsor and WebView fields from the inflated layout by id, and
 * unbind clears them again. A lookup fails with an exception naming the field if a view is missing
 * or has another type.
 */
package com.alvoria.phone.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvoria.phone.view.CustomWebView;
import com.mideto.ulink.cicem.R;

public class SimpleMeetingInfoFragment_ViewBinding implements Unbinder {
    private SimpleMeetingInfoFragment target;

    public SimpleMeetingInfoFragment_ViewBinding(SimpleMeetingInfoFragment target, View source) {
        this.target = target;

        target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_live_start_time, "field 'tvStartTime'", TextView.class);
        target.tvSponsor = Utils.findRequiredViewAsType(source, R.id.tv_live_sponsor, "field 'tvSponsor'", TextView.class);
        target.wvLiveInfo = Utils.findRequiredViewAsType(source, R.id.wv_live_info, "field 'wvLiveInfo'", CustomWebView.class);
    }

    @Override
    public void unbind() {
        SimpleMeetingInfoFragment target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvStartTime = null;
        target.tvSponsor = null;
        target.wvLiveInfo = null;
    }
}
