/*
 * Binds TenantInfoActivity's four tenant TextViews by id and assigns them to the activity's
 * fields. unbind clears them and drops the target, so calling it a second time throws
 * IllegalStateException instead of clearing twice.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.mideto.ulink.cicem.R;

public class TenantInfoActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    /**
     * Null after unbind; that is how a repeated unbind is detected.
     */
    private TenantInfoActivity target;

    public TenantInfoActivity_ViewBinding(TenantInfoActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view is not a TextView,
        // naming the field in the message.
        target.departName = Utils.findRequiredViewAsType(source, R.id.tv_depart_name, "field 'departName'", TextView.class);
        target.departCode = Utils.findRequiredViewAsType(source, R.id.tv_depart_code, "field 'departCode'", TextView.class);
        target.departCreateTime = Utils.findRequiredViewAsType(source, R.id.tv_depart_start_time, "field 'departCreateTime'", TextView.class);
        target.departEndTime = Utils.findRequiredViewAsType(source, R.id.tv_depart_end_time, "field 'departEndTime'", TextView.class);
    }

    @Override
    public void unbind() {
        TenantInfoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.departName = null;
        target.departCode = null;
        target.departCreateTime = null;
        target.departEndTime = null;

        super.unbind();
    }
}
