package com.alvoria.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alvoria.phone.fragment.MeetingConfigFragment;
import com.alvoria.phone.model.ConfigOption;
import com.alvoria.phone.model.Template;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Shows a meeting's advanced settings, one MeetingConfigFragment per conference type code.
 * "MEETING_TEMPLATE" maps type codes to templates, "CONFIG_OPTIONS" maps them to the options that
 * describe each setting, and "ONLY_READ" shows the settings without edits. When editable, the
 * header's save button returns the edited templates under "MEETING_TEMPLATE" with result code 999.
 */
public class MeetingConfigActivity extends BaseHeadActivity {
    private final Map<String, MeetingConfigFragment> fragments = new LinkedHashMap<>();
    private HashMap<String, Template> templates;
    private HashMap<String, ArrayList<ConfigOption>> configOptions;
    private boolean readOnly;

    @Override
    public int getLayoutId() {
        return R.layout.activity_meeting_config;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData() {
        templates = (HashMap<String, Template>) getIntent().getSerializableExtra("MEETING_TEMPLATE");
        configOptions = (HashMap<String, ArrayList<ConfigOption>>) getIntent().getSerializableExtra("CONFIG_OPTIONS");
        readOnly = getIntent().getBooleanExtra("ONLY_READ", true);
        if (templates == null) {
            templates = new HashMap<>();
        }
        if (configOptions == null) {
            configOptions = new HashMap<>();
        }
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.meeting_settings));
        if (!readOnly) {
            setRightText(getString(R.string.save));
            showRightText();
        }

        LinearLayout container = findViewById(R.id.ll_config_container);
        // A sub-conference of the same type is keyed with a "copy" suffix and shares the options
        // of its type.
        for (Map.Entry<String, Template> entry : new TreeMap<>(templates).entrySet()) {
            String type = entry.getKey();
            ArrayList<ConfigOption> options = configOptions.get(type);
            if (options == null) {
                options = configOptions.get(type.replace("copy", ""));
            }
            FrameLayout holder = new FrameLayout(this);
            holder.setId(View.generateViewId());
            container.addView(holder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

            MeetingConfigFragment fragment = new MeetingConfigFragment();
            Bundle args = new Bundle();
            args.putParcelable("MEETING_TEMPLATE", entry.getValue());
            args.putParcelableArrayList("CONFIG_OPTIONS", options != null ? options : new ArrayList<>());
            args.putBoolean("ONLY_READ", readOnly);
            fragment.setArguments(args);
            // A fragment restored from saved state points at a holder id that no longer exists.
            MeetingConfigFragment restored = (MeetingConfigFragment) getSupportFragmentManager().findFragmentByTag(type);
            if (restored != null) {
                getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
            }
            getSupportFragmentManager().beginTransaction().add(holder.getId(), fragment, type).commit();
            fragments.put(type, fragment);
        }
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        HashMap<String, Template> edited = new HashMap<>(templates);
        try {
            for (Map.Entry<String, MeetingConfigFragment> entry : fragments.entrySet()) {
                edited.put(entry.getKey(), entry.getValue().collectTemplate());
            }
        } catch (JSONException e) {
            ToastUtils.showToast(this, e.getLocalizedMessage());
            return;
        }
        Intent data = new Intent();
        data.putExtra("MEETING_TEMPLATE", edited);
        setResult(999, data);
        finish();
    }
}
