/*
 * Looks up the three StatusSwitch views by id and assigns them to the activity. unbind nulls those
 * fields and clears target, so a second unbind throws IllegalStateException. The activity's ssEcm
 * null checks rely on this clearing.
 */
package com.alvoria.phone.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.alvoria.phone.view.StatusSwitch;
import com.mideto.ulink.cicem.R;

public class SelfCheckActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private SelfCheckActivity target;

    public SelfCheckActivity_ViewBinding(SelfCheckActivity target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing or the view is not a StatusSwitch.
        target.ssEcm = Utils.findRequiredViewAsType(source, R.id.ss_ecm, "field 'ssEcm'", StatusSwitch.class);
        target.ssNetwork = Utils.findRequiredViewAsType(source, R.id.ss_network, "field 'ssNetwork'", StatusSwitch.class);
        target.ssEcmNode = Utils.findRequiredViewAsType(source, R.id.ss_ecm_node, "field 'ssEcmNode'", StatusSwitch.class);
    }

    @Override
    public void unbind() {
        SelfCheckActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Nulling target first marks this binding as released before the fields are cleared.
        this.target = null;

        target.ssEcm = null;
        target.ssNetwork = null;
        target.ssEcmNode = null;

        super.unbind();
    }
}
