/*
 * Hosts the settings screens in fl_settings_container, starting with a SettingsRootFragment that
 * receives the "register_user" flag from the launching intent (false if absent). The header's back
 * button steps back through the fragment back stack and closes the activity at the root.
 */
package com.alvoria.phone.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alvoria.phone.fragment.SettingsRootFragment;
import com.mideto.ulink.cicem.R;

public class SettingsActivity extends BaseHeadActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    public void onLeftButtonClick() {
        // A back stack of 2 pops to 1; with 1 or 0 entries the activity finishes instead of
        // popping.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.settings));

    }

    @Override
    public void initData() {
        Fragment fragment = new SettingsRootFragment();
        Bundle args = new Bundle();
        // The flag is copied into the fragment's arguments under the same key.
        boolean registerUser = this.getIntent().getBooleanExtra("register_user", false);
        args.putBoolean("register_user", registerUser);
        fragment.setArguments(args);
        addFragment(fragment, R.id.fl_settings_container);
    }
}
