/*
 * Builds a list of meeting settings, editable or read-only, from a template's JSON config string
 * and a list of option descriptors passed in the fragment arguments, and can write the edited
 * values back into the template. initViews reads the arguments. initData parses the JSON and adds
 * one row for each option whose name matches a JSON key, picking a text, number, switch or
 * dropdown row from the option's value type. Each row's value view carries its key as a tag, which
 * lets the sign-in and login switches find related rows and lets collectTemplate read every row
 * back. The openSignIn, designatedParticipants and needLogin fields are filled from the JSON
 * before any row is built and are then updated by the switch listeners.
 */
package com.alvoria.phone.fragment;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;

import com.alvoria.phone.model.ConfigOption;
import com.alvoria.phone.model.Template;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.view.HelpBottomDialog;
import com.alvoria.phone.view.MultiItemBottomDialog;
import com.mideto.ulink.cicem.R;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingConfigFragment extends BaseFragment {

    private static final String TAG = MeetingConfigFragment.class.getSimpleName();
    @BindView(R.id.ll_config_list)
    LinearLayout llConfigList;
    @BindView(R.id.scroll_view)
    ScrollView scrollView;

    private Template template;
    private List<ConfigOption> configOptions;
    /**
     * Set from the "ONLY_READ" argument; each row builder checks it to replace or disable its
     * input.
     */
    private boolean readOnly;

    /**
     * Read from the config before rows are built, so the sign-in time dropdowns can start hidden
     * or shown.
     */
    private boolean openSignIn;

    /**
     * While true, the needLogin switch is forced on and cannot be clicked.
     */
    private boolean designatedParticipants;
    /**
     * Holds the user's own login choice, which stays separate from the switch's shown state while
     * that switch is forced on.
     */
    private boolean needLogin;

    private void addDropdownItem(String key, Object value, ConfigOption option) {
        final View itemView = View.inflate(activity, R.layout.layout_dropdown_config_item, null);
        // Only an isShow of "1" shows the row; hidden rows are still added and are still read back
        // by collectTemplate.
        itemView.setVisibility("1".equals(option.getIsShow()) ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_50));
        llConfigList.addView(itemView, layoutParams);
        // For these two keys the openSignIn flag overrides isShow, so they follow the sign-in
        // switch.
        if ("signInStartTime".equalsIgnoreCase(key)) {
            itemView.setVisibility(openSignIn ? View.VISIBLE : View.GONE);
        } else if ("releaseResourceTime".equalsIgnoreCase(key)) {
            itemView.setVisibility(openSignIn ? View.VISIBLE : View.GONE);
        }
        TextView tvTitle = itemView.findViewById(R.id.tv_title);
        TextView tvValue = itemView.findViewById(R.id.tv_value);
        TextView tvSelected = itemView.findViewById(R.id.tv_selected_value);
        if (!TextUtils.isEmpty(option.getRemarks())) {
            // setCompoundDrawables uses the drawable's own bounds, so the help icon is sized to
            // one line of title text.
            Drawable drawable = loadScaledDrawable(R.drawable.ic_help, tvTitle.getLineHeight(), tvTitle.getLineHeight());
            tvTitle.setCompoundDrawables(null, null, drawable, null);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpDialog(option.getRemarks());
                }
            });
        }

        itemView.setOnClickListener(v -> showOptionPicker(option, tvValue, v));
        // Shows the label paired with the stored value, or an empty string if no pair matches.
        String optionValue = findOptionLabel(option, value.toString());
        tvTitle.setText(option.getDescription());
        tvValue.setText(optionValue);
        // The plain tag lets findViewWithTag locate this view by key; the two keyed tags are what
        // collectTemplate reads back.
        tvValue.setTag(key);
        tvValue.setTag(R.id.tag_qes_key, key);
        tvValue.setTag(R.id.tag_qes_value, value);

        // In read-only mode the label moves to a plain text view and the row stops opening the
        // picker.
        if (readOnly) {
            itemView.setClickable(false);
            itemView.setOnClickListener(null);
            tvValue.setVisibility(View.GONE);
            tvSelected.setText(optionValue);
            tvSelected.setVisibility(View.VISIBLE);
        }
    }

    private void addTextItem(String key, Object value, ConfigOption option) {
        final View itemView = View.inflate(activity, R.layout.layout_input_config_item, null);
        itemView.setVisibility("1".equals(option.getIsShow()) ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_50));
        llConfigList.addView(itemView, layoutParams);
        TextView tvTitle = itemView.findViewById(R.id.tv_title);
        EditText etValue = itemView.findViewById(R.id.et_value);
        if (!TextUtils.isEmpty(option.getRemarks())) {
            Drawable drawable = loadScaledDrawable(R.drawable.ic_help, tvTitle.getLineHeight(), tvTitle.getLineHeight());
            tvTitle.setCompoundDrawables(null, null, drawable, null);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpDialog(option.getRemarks());
                }
            });
        }
        tvTitle.setText(option.getDescription());
        etValue.setTag(key);
        etValue.setTag(R.id.tag_qes_key, key);
        etValue.setTag(R.id.tag_qes_value, value);
        // Only Integer, Float, Double and String values are shown; any other type leaves the field
        // empty.
        if (value instanceof Integer) {
            etValue.setText(String.valueOf((int) value));
        } else if (value instanceof Float) {
            etValue.setText(String.valueOf((float) value));
        } else if (value instanceof Double) {
            etValue.setText(String.valueOf((double) value));
        } else if (value instanceof String) {
            etValue.setText((String) value);
        }
        if (readOnly) {
            itemView.setClickable(false);
            itemView.setOnClickListener(null);
            etValue.setEnabled(false);
            etValue.setOnClickListener(null);
        }
    }

    private void addNumberItem(String key, Object value, ConfigOption option) {
        final View itemView = View.inflate(activity, R.layout.layout_input_config_item, null);
        itemView.setVisibility("1".equals(option.getIsShow()) ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_50));
        llConfigList.addView(itemView, layoutParams);
        TextView tvTitle = itemView.findViewById(R.id.tv_title);
        EditText etValue = itemView.findViewById(R.id.et_value);
        if (!TextUtils.isEmpty(option.getRemarks())) {
            Drawable drawable = loadScaledDrawable(R.drawable.ic_help, tvTitle.getLineHeight(), tvTitle.getLineHeight());
            tvTitle.setCompoundDrawables(null, null, drawable, null);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpDialog(option.getRemarks());
                }
            });
        }
        tvTitle.setText(option.getDescription());
        etValue.setText(String.valueOf(value));
        // Restricts the keyboard to digits; collectTemplate also uses this input type to recognise
        // number rows.
        etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        etValue.setTag(key);
        etValue.setTag(R.id.tag_qes_key, key);
        etValue.setTag(R.id.tag_qes_value, value);
        // Keeps the typed number inside the option's "min-max" range by reverting to the last
        // accepted text.
        etValue.addTextChangedListener(new TextWatcher() {
            String lastValue;
            final String valueRange;
            final String[] rangeParts;

            {
                // Starts from the stored value, so the first out-of-range edit falls back to it.
                this.lastValue = String.valueOf(value);
                this.valueRange = option.getValueoption();
                // For a range "1-100" this gives ["1", "100"]; any other shape turns range
                // checking off.
                this.rangeParts = this.valueRange.split("-");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With range "1-100", typing 150 restores the last accepted text and shows a
                // toast, while typing 42 is accepted and kept as lastValue.
                if (rangeParts.length == 2) {
                    int inputValue = NumberUtils.parseInt(s.toString(), 0);
                    if (inputValue < NumberUtils.parseInt(rangeParts[0], 0)) {
                        //不能小于最小
                        etValue.removeTextChangedListener(this);
                        // The listener is removed around setText because setText would otherwise
                        // call onTextChanged again on the restored text.
                        etValue.setText(lastValue);
                        etValue.addTextChangedListener(this);
                        ToastUtils.showShortToast(getContext(), "不能小于" + rangeParts[0]);
                    } else if (inputValue > NumberUtils.parseInt(rangeParts[1], 0)) {
                        //不能超过最大
                        etValue.removeTextChangedListener(this);
                        etValue.setText(lastValue);
                        etValue.addTextChangedListener(this);
                        ToastUtils.showShortToast(getContext(), "不能大于" + rangeParts[1]);
                    } else {
                        lastValue = s.toString();
                    }
                } else {
                    // Without a usable range any input is accepted, and the odd range string is
                    // logged.
                    lastValue = s.toString();
                    LogUtil.warn(TAG, "number input range: " + option.getValueoption());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Read-only keeps the typed value visible but stops editing.
        if (readOnly) {
            itemView.setClickable(false);
            itemView.setOnClickListener(null);
            etValue.setEnabled(false);
            etValue.setOnClickListener(null);
        }
    }

    /**
     * Picks the row type from the option's value type: 0 gives a text field, 4 a number field, and
     * 2 a switch or a dropdown. A null option or any other type adds no row.
     */
    private void addConfigItem(String key, Object value, ConfigOption option) {
        if (option == null) {
            return;
        }
        /**
         * 0：文本框  	4：数字输入	2，开关/下拉
         */
        switch (option.getValuetype()) {
            case 0:
                addTextItem(key, value, option);
                break;
            case 4:
                addNumberItem(key, value, option);
                break;
            case 2:
                // Type-2 options whose default value is true or false become switches, and all
                // others become dropdowns.
                if (isBooleanOption(option)) {
                    if (value instanceof Boolean) {
                        addSwitchItem(key, (boolean) value, option);
                    } else if (value instanceof String) {
                        // A string value counts as on only if it is exactly "true"; a value that
                        // is neither Boolean nor String adds no row.
                        addSwitchItem(key, "true".equals(value), option);
                    }
                } else {
                    addDropdownItem(key, value, option);
                }
                break;
        }
    }

    private void addSwitchItem(String key, boolean value, ConfigOption option) {
        final View itemView = View.inflate(activity, R.layout.layout_switch_config_item, null);
        itemView.setVisibility("1".equals(option.getIsShow()) ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dp_50));
        llConfigList.addView(itemView, layoutParams);
        TextView tvTitle = itemView.findViewById(R.id.tv_title);
        SwitchCompat scValue = itemView.findViewById(R.id.sc_value);
        TextView tvDesc = itemView.findViewById(R.id.tv_switch_desc);
        if (!TextUtils.isEmpty(option.getRemarks())) {
            Drawable drawable = loadScaledDrawable(R.drawable.ic_help, tvTitle.getLineHeight(), tvTitle.getLineHeight());
            tvTitle.setCompoundDrawables(null, null, drawable, null);
            tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpDialog(option.getRemarks());
                }
            });
        }
        tvTitle.setText(option.getDescription());
        scValue.setChecked(value);
        scValue.setTag(key);
        if (readOnly) {
            itemView.setClickable(false);
            itemView.setOnClickListener(null);
            scValue.setVisibility(View.GONE);
            scValue.setClickable(false);
            // Read-only replaces the switch with a yes/no label built from the stored value.
            tvDesc.setText(value ? "是" : "否");
            tvDesc.setVisibility(View.VISIBLE);
        }
        //指定成员时需要先登录设置
        if ("needLogin".equalsIgnoreCase(key) && designatedParticipants) {
            // The switch is forced on before its listener is attached, so this does not overwrite
            // the needLogin field.
            scValue.setChecked(true);
            scValue.setClickable(false);
        }
        // Dispatches by the switch's key: sign-in toggles the time rows, designated participants
        // locks or unlocks the login switch, and the login switch records the user's choice.
        scValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if ("openSignIn".equalsIgnoreCase((String) buttonView.getTag())) {
                    updateSignInTimeVisibility(isChecked);
                } else if ("designatedParticipants".equalsIgnoreCase((String) buttonView.getTag())) {
                    updateNeedLoginSwitch(isChecked);
                } else if ("needLogin".equalsIgnoreCase((String) buttonView.getTag())) {
                    needLogin = isChecked;
                }
            }
        });
    }

    /**
     * Parses valueoption as "value:label" pairs separated by ";"; for example "1:Yes;2:No" with
     * value "2" returns "No". An entry without a colon is skipped.
     */
    private String findOptionLabel(ConfigOption option, String value) {
        String[] items = option.getValueoption().split(";");
        for (String str : items) {
            String[] pairs = str.split(":");
            if (pairs.length > 1 && TextUtils.equals(pairs[0], value)) {
                return pairs[1];
            }
        }
        return "";
    }

    /**
     * Returns null when the resource cannot be loaded; otherwise sets bounds so
     * setCompoundDrawables can draw it at the given size.
     */
    private Drawable loadScaledDrawable(int resId, int width, int height) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), resId, activity.getTheme());
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    /**
     * Turning designated participants on forces the login switch on and locks it; turning it off
     * unlocks it and restores the user's earlier choice.
     */
    private void updateNeedLoginSwitch(boolean isOpen) {
        SwitchCompat scNeedLogin = llConfigList.findViewWithTag("needLogin");
        if (scNeedLogin == null) {
            return;
        }
        // setChecked fires the switch listener, which would overwrite needLogin with the forced
        // value. Saving and restoring it keeps the user's choice: with needLogin false, switching
        // designation on shows the switch on, and switching designation off shows it off again.
        boolean storedNeedLogin = needLogin;
        scNeedLogin.setClickable(!isOpen);
        scNeedLogin.setChecked(isOpen ? true : needLogin);
        needLogin = storedNeedLogin;
    }

    /**
     * The tagged value views are found by key, and their parents, the rows, are shown or hidden.
     */
    private void updateSignInTimeVisibility(boolean isOpen) {
        View signInView = llConfigList.findViewWithTag("signInStartTime");
        if (signInView != null && signInView.getParent() != null) {
            ((View) signInView.getParent()).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        } else {
            LogUtil.error(TAG, "找不到signInStartTime： " + signInView);
        }
        View releaseView = llConfigList.findViewWithTag("releaseResourceTime");
        if (releaseView != null && releaseView.getParent() != null) {
            ((View) releaseView.getParent()).setVisibility(isOpen ? View.VISIBLE : View.GONE);
        } else {
            LogUtil.error(TAG, "找不到releaseResourceTime： " + releaseView);
        }
        // Scroll to whichever of the two rows ends lower, once they are laid out.
        if (isOpen) {
            // Posted so it runs after layout has placed the newly shown rows; before that their
            // bottoms are not up to date.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // For row bottoms 800 and 850 the view scrolls to 850; if neither row is found
                    // both give 0 and no scroll happens.
                    int bottom = Math.max(rowBottom(signInView), rowBottom(releaseView));
                    if (bottom != 0) {
                        scrollView.scrollTo(0, bottom);
                    }
                }
            });
        }
    }

    /**
     * Returns the bottom edge of the row that holds the value view, or 0 when the view or its
     * parent is missing.
     */
    private static int rowBottom(View valueView) {
        if (valueView != null && valueView.getParent() != null) {
            return ((View) valueView.getParent()).getBottom();
        }
        return 0;
    }

    /**
     * Throws JSONException on an unparsable config string, and then no rows are added.
     */
    private void populateConfigItems() throws JSONException {
        JSONObject configObj = new JSONObject(template.getConfigstr());
        // Sorts the caller's list in place by its natural ordering, so rows follow option order
        // and not JSON key order.
        Collections.sort(configOptions);
        Iterator<String> configKeys = configObj.keys();
        while (configKeys.hasNext()) {
            String key = configKeys.next();
            // These flags are read in a first pass because row building for other keys depends on
            // them.
            if ("openSignIn".equalsIgnoreCase(key)) {
                openSignIn = configObj.optBoolean(key, false);
            } else if ("designatedParticipants".equalsIgnoreCase(key)) {
                designatedParticipants = configObj.optBoolean(key, false);
            } else if ("needLogin".equalsIgnoreCase(key)) {
                needLogin = configObj.optBoolean(key, false);
            }
        }
        // Only JSON keys that match an option name get a row. Because collectTemplate rebuilds the
        // config from rows alone, keys without a matching option are dropped when the template is
        // collected.
        for (ConfigOption option : configOptions) {
            Iterator<String> keys = configObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = configObj.opt(key);
                if (TextUtils.equals(option.getName(), key)) {
                    addConfigItem(key, value, option);
                }
            }
        }
    }

    /**
     * 默认值为 true/false 的字段按开关处理
     *
     * @param option
     * @return
     */
    private boolean isBooleanOption(ConfigOption option) {
        // The check ignores case, so "TRUE" and "False" also count.
        if ("true".equalsIgnoreCase(option.getDefaultvalue()) || "false".equalsIgnoreCase(option.getDefaultvalue())) {
            //根据后台的默认值
            return true;
        }
        return false;
    }

    /**
     * Builds a value-to-label map from the same "value:label;..." format and opens a picker on it.
     */
    private void showOptionPicker(ConfigOption option, TextView tvValue, View view) {
        String[] items = option.getValueoption().split(";");
        HashMap<String, String> itemMap = new HashMap<>();
        for (String str : items) {
            String[] pairs = str.split(":");
            if (pairs.length > 1) {
                itemMap.put(pairs[0], pairs[1]);
            }
        }
        MultiItemBottomDialog multiItemBottomDialog = new MultiItemBottomDialog(activity, itemMap);
        // The picked entry's text becomes the shown label, and the callback's index becomes the
        // value that collectTemplate writes back.
        multiItemBottomDialog.setOnItemClickListener((items1, index) -> {
            tvValue.setText(items1.getText());
            tvValue.setTag(R.id.tag_qes_value, index);
        });
        multiItemBottomDialog.show();
    }

    private void showHelpDialog(String remarks) {
        new HelpBottomDialog(activity, remarks).show();
    }

    /**
     * Rebuilds the config JSON from the current rows and stores it in the template. If the views
     * are not bound, it returns the template unchanged.
     */
    public Template collectTemplate() throws JSONException {
        if (llConfigList != null) {
            JSONObject configObj = new JSONObject();
            for (int i = 0; i < llConfigList.getChildCount(); i++) {
                ViewGroup item = (ViewGroup) llConfigList.getChildAt(i);
                // Expects every row layout to hold its value view as the second child.
                View itemValue = item.getChildAt(1);
                // SwitchCompat and EditText both extend TextView, so they must be checked before
                // the plain TextView branch.
                if (itemValue instanceof SwitchCompat) {
                    SwitchCompat sc = (SwitchCompat) itemValue;
                    configObj.put((String) sc.getTag(), sc.isChecked());
                } else if (itemValue instanceof EditText) {
                    EditText et = (EditText) itemValue;
                    // An emptied number field saves the original stored value; any other text is
                    // saved as a string, numbers included.
                    if (et.getInputType() == InputType.TYPE_CLASS_NUMBER && TextUtils.isEmpty(et.getText().toString())) {
                        configObj.put((String) itemValue.getTag(R.id.tag_qes_key), itemValue.getTag(R.id.tag_qes_value));
                    } else {
                        configObj.put((String) itemValue.getTag(R.id.tag_qes_key), et.getText().toString());
                    }
                } else if (itemValue instanceof TextView) {
                    LogUtil.debug("test", itemValue.getTag(R.id.tag_qes_key) + "---" + itemValue.getTag(R.id.tag_qes_value));
                    // Dropdown rows save the stored tag value, which is either the original value
                    // or the index picked in the dialog.
                    configObj.put((String) itemValue.getTag(R.id.tag_qes_key), itemValue.getTag(R.id.tag_qes_value));
                }
            }
            template.setConfigstr(configObj.toString());
        }
        return template;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_meeting_config;
    }

    /**
     * Reads the template, the option list and the read-only flag. populateConfigItems needs all
     * three, so this must run before initData.
     */
    @Override
    public void initViews() {
        if (getArguments() != null) {
            template = getArguments().getParcelable("MEETING_TEMPLATE");
            configOptions = getArguments().getParcelableArrayList("CONFIG_OPTIONS");
            readOnly = getArguments().getBoolean("ONLY_READ");
        }
    }

    @Override
    public void initData() {
        ImmersionBar.with(this).keyboardEnable(true).init();
        // A parse failure is only printed, which leaves the list empty.
        try {
            populateConfigItems();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
