/*
 * Shows one tenant's details, passed as the Parcelable extra "TenantInfo". initData stores the
 * tenant, and initView writes its name, orid, and service start and end into four TextViews. If no
 * tenant has been stored when initView runs, the views keep their layout text.
 */
package com.alvoria.phone.activity;

import android.widget.TextView;

import api.model.Tenant;

import butterknife.BindView;

import com.mideto.ulink.cicem.R;

public class TenantInfoActivity extends BaseHeadActivity {


    @BindView(R.id.tv_depart_name)
    TextView departName;
    @BindView(R.id.tv_depart_code)
    TextView departCode;
    @BindView(R.id.tv_depart_start_time)
    TextView departCreateTime;
    @BindView(R.id.tv_depart_end_time)
    TextView departEndTime;
    /**
     * Read from the intent in initData; null if the extra is absent.
     */
    private Tenant tenant;

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.corporate_Information));
        // Filling happens only when a tenant is already set.
        if (tenant != null) {
            departName.setText(tenant.getName());
            departCode.setText(tenant.getOrid());
            departCreateTime.setText(tenant.getServicestart());
            departEndTime.setText(tenant.getServiceend());
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_depart_info;
    }

    @Override
    public void initData() {
        tenant = getIntent().getParcelableExtra("TenantInfo");
    }
}
