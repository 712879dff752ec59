package com.alvoria.phone.fragment;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alvoria.phone.utils.LanguageUtils;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.ulink.cicem.R;

import java.util.Locale;

/**
 * Language setting: Chinese or English. The choice is stored as "sp_language" and "sp_country"
 * (read by BaseActivity), and the app starts again from its launcher screen so every screen
 * shows the new language.
 */
public class MultiLangFragment extends BaseFragment {

    private RadioGroup rgLang;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_multi_lang;
    }

    @Override
    public void initViews() {
        rgLang = rootView.findViewById(R.id.rg_lang);
        RadioButton rbLangChinese = rootView.findViewById(R.id.rb_lang_chinese);
        RadioButton rbLangEnglish = rootView.findViewById(R.id.rb_lang_english);
        rbLangChinese.setText(Locale.CHINA.getDisplayName(Locale.CHINA));
        rbLangEnglish.setText(Locale.US.getDisplayName(Locale.US));
    }

    @Override
    public void initData() {
        Locale selected = LanguageUtils.getSelectedLanguage(activity);
        rgLang.check(Locale.US.equals(selected) ? R.id.rb_lang_english : R.id.rb_lang_chinese);
        // Set after the initial check, so showing the current choice does not apply it again.
        rgLang.setOnCheckedChangeListener((group, checkedId) ->
                selectLanguage(checkedId == R.id.rb_lang_english ? Locale.US : Locale.CHINA));
    }

    private void selectLanguage(Locale locale) {
        if (locale.equals(LanguageUtils.getSelectedLanguage(activity))) {
            return;
        }
        MmkvUtils.putString("sp_language", locale.getLanguage());
        MmkvUtils.putString("sp_country", locale.getCountry());

        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        activity.finish();
    }
}
