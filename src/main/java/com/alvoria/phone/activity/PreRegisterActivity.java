/*
 * Gates entry to a live room behind an optional pre-registration questionnaire. initData reads the
 * LiveInfo extra, and checkLiveRegister asks the server whether this user may enter directly. If
 * not, loadLiveRegister fetches the questionnaire, stores its id and questions in fields, and adds
 * one inflated row per question to llItems. Each row's EditText carries its question id, required
 * flag and type as view tags, and picker rows also keep the chosen answer in a tag. Tapping join
 * runs buildAnswerJson over those rows, then submitAnswers posts the answers and opens
 * LivingAcitivity on success.
 */
package com.alvoria.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.ProvinceModel;
import com.alvoria.phone.model.Satisfaction;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.alvoria.phone.view.pickerview.core.builder.OptionsPickerBuilder;
import com.alvoria.phone.view.pickerview.core.view.BaseOptionsPicker;
import com.mideto.base.http.HttpManager;
import com.mideto.base.http.callback.ModelCallback;
import com.mideto.base.http.callback.StringCallback;
import com.mideto.base.http.parser.JsonParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import ecm.model.LiveInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 入会前的调查问卷界面（如果设置）
 */
public class PreRegisterActivity extends BaseActivity {

    /**
     * Set from the "live_info" extra in initData, which finishes the activity when it is missing,
     * so the network steps read it without a null check.
     */
    private LiveInfo liveInfo;

    /**
     * Questions parsed from getLiveRegister; stays null until that request succeeds with code 0,
     * and buildAnswerJson returns an empty string while it is null.
     */
    private List<Satisfaction> satisfactions;

    /**
     * Questionnaire id sent back as fkSatisfaction; it must be non-empty for buildAnswerJson to
     * build a body.
     */
    private String satisfactionId;

    @Override
    public void initView() {
        // Keeps content below the status bar and switches the status bar icons to dark.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pre_register;
    }

    @BindView(R.id.tv_live_name)
    TextView tvLiveName;

    @BindView(R.id.ll_items)
    LinearLayout llItems;

    /**
     * Nothing is sent until the questionnaire has loaded, because submitAnswers stops on the empty
     * body buildAnswerJson returns before then.
     */
    @OnClick(R.id.btn_join_live)
    public void joinLive() {
        submitAnswers();
    }

    @OnClick(R.id.iv_back)
    public void onBack() {
        finish();
    }

    @Override
    public void initData() {
        liveInfo = getIntent().getParcelableExtra("live_info");
        if(liveInfo != null) {
            checkLiveRegister();
        }else {
            ToastUtils.showToast(this, "数据异常");
            finish();
        }
    }

    /**
     * checkLiveRegister 确保用户一定先进行预报名
     */
    private void checkLiveRegister() {
        JSONObject json = new JSONObject();
        try {
            // Sends the token saved for this live room under a key built from its id, or an empty
            // string when none was saved.
            json.put("token", MmkvUtils.getString("live_token_" + this.liveInfo.getId(), ""));
            json.put("destId", this.liveInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpManager.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/checkLiveRegister")
                .jsonBody(json.toString())
                .withAuth(true)
                .responseType(Result.class)
                .parser(new JsonParser<>())
                .build()
                .enqueue(new ModelCallback<Result>() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Without a server answer the user cannot be placed, so the error is shown
                        // and the screen closes.
                        ToastUtils.showToast(PreRegisterActivity.this, errorMessage);
                        PreRegisterActivity.this.finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the loading dialog opened in onStart.
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(PreRegisterActivity.this, getString(R.string.loading));
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // 保存直播临时用户名
                        MmkvUtils.putString("live_tmp_user_name", result.getMessage());
                        // Code 1 means the user may enter directly, so the questionnaire is
                        // skipped; any other code shows the room name and loads the questions. The
                        // message is saved before this branch whatever the code.
                        if(result.getCode() == 1) {
                            openLivingActivity();
                        }else {
                            showLiveInfo();
                        }
                    }
                });
    }

    private void showLiveInfo() {
        this.tvLiveName.setText(liveInfo.getSubject());
        loadLiveRegister(liveInfo.getId());
    }

    /**
     * Inflates one question row and stores the question's metadata as tags on its EditText, so
     * buildAnswerJson can read everything back from the views alone. Types 6 and 1 make the field
     * non-editable and answered through a picker; every other type stays free text.
     */
    private View createQuestionView(String key, Satisfaction satisfaction) {
        View editTextView = LayoutInflater.from(this)
                .inflate(R.layout.layout_pre_register_editext, null, false);

        TextView tvTitle = (TextView)editTextView.findViewById(R.id.tv_title);
        EditText etValue = (EditText) editTextView.findViewById(R.id.et_value);
        etValue.setHorizontallyScrolling(true);
        tvTitle.setText(satisfaction.getSubject());
        etValue.setTag(R.id.tag_qes_key, key);
        etValue.setTag(R.id.tag_qes_require, satisfaction.getIsRequired());
        etValue.setTag(R.id.tag_qes_type, satisfaction.getQesType());
        etValue.setTag(R.id.tag_case_type, satisfaction.getCaseType());
        etValue.setHint(satisfaction.getSubject());
        switch (satisfaction.getQesType()) {
            case 6:
                etValue.setClickable(false);
                etValue.setFocusable(false);
                etValue.setFocusableInTouchMode(false);
                etValue.setKeyListener(null);
                // 设置地区初始数据
                etValue.setTag(R.id.tag_qes_value, ",,");
                // The region picker is attached only when the province list arrives; until then
                // tapping the field does nothing. The ",," tag is the empty form of the
                // "province,city,district" key the picker writes.
                loadProvinceList(etValue);
                break;
            case 1:
                etValue.setClickable(false);
                etValue.setFocusable(false);
                etValue.setFocusableInTouchMode(false);
                etValue.setKeyListener(null);
                createOptionPicker(etValue, satisfaction);
                break;
        }

        return editTextView;
    }

    /**
     * Walks the rows in llItems in order and builds the submit body. Returns "" when no
     * questionnaire is loaded and null after toasting the first empty required answer;
     * submitAnswers treats both as nothing to send. Assumes each row's second child is its
     * EditText, as laid out by layout_pre_register_editext.
     */
    private String buildAnswerJson() throws JSONException {
        if(satisfactions == null || TextUtils.isEmpty(satisfactionId)) {
            return "";
        }
        JSONObject json = new JSONObject();
        JSONArray results = new JSONArray();
        json.put("loginType", 2);
        json.put("fkSatisfaction", satisfactionId);
        json.put("token", MmkvUtils.getString("live_token_" + this.liveInfo.getId(), ""));
        for(int i = 0; i < llItems.getChildCount(); ++i) {
            ViewGroup child = (ViewGroup) llItems.getChildAt(i);
            EditText etValue = (EditText) child.getChildAt(1);
            JSONObject result = new JSONObject();
            result.put("id", etValue.getTag(R.id.tag_qes_key));
            // Default answer; putOpt below ignores a null value, so an option question nobody
            // picked is sent with result "" rather than without the field.
            result.put("result","");
            int qesType = (int)etValue.getTag(R.id.tag_qes_type);
            switch (qesType) {
                case 6:
                case 1:
                    // Picker rows answer with the stored key, for example "3" for the option whose
                    // key is 3, not with the displayed text.
                    result.putOpt("result", etValue.getTag(R.id.tag_qes_value));
                    break;
                default:
                    result.putOpt("result", etValue.getText().toString());
                    break;
            }
            // Holds satisfaction.getIsRequired(); 1 marks a required question.
            int required = (int)etValue.getTag(R.id.tag_qes_require);
            if(required == 1) {
                switch (qesType) {
                    case 6:
                    case 1:
                        Object value = etValue.getTag(R.id.tag_qes_value);
                        // A picker answer counts as empty when no tag value exists or the region
                        // is still the initial ",," value.
                        if(value == null || ",,".equals(value)) {
                            ToastUtils.showToast(this, etValue.getHint() + "不能为空");
                            // Returning null stops the whole submission at the first empty
                            // required row, so only one message is shown.
                            return null;
                        }
                        break;
                    default:
                        String value1 = etValue.getText().toString();
                        if(value1.isEmpty()) {
                            ToastUtils.showToast(this, etValue.getHint() + "不能为空");
                            return null;
                        }
                        break;
                }
            }
            results.put(result);
        }
        json.put("resultDetailList", results);
        return json.toString();
    }

    /**
     * openLivingActivity 进入直播房间
     */
    private void openLivingActivity() {
        // Reuses the incoming intent so its extras, including live_info, reach LivingAcitivity
        // along with the two added here.
        Intent intent = getIntent();
        intent.setClass(this, LivingAcitivity.class);
        intent.putExtra("finishedPreRegister", true);
        intent.putExtra("ulink_confid", liveInfo != null ? liveInfo.getId() : "");
        startActivity(intent);

        // Finishing removes the questionnaire from the back stack, so leaving the room does not
        // return here.
        finish();
    }

    /**
     * Rows follow the order the server listed the questions, which is also the order answers are
     * validated and sent.
     */
    private void addQuestionViews(List<Satisfaction> satisfactions) {
        for(Satisfaction st : satisfactions) {
            llItems.addView(createQuestionView(st.getId(), st));
        }
    }

    /**
     * Builds the linked three-level region picker. On selection it writes the names to the field
     * and a key of the form "provinceCode,cityCode,districtCode" to tag_qes_value: a province with
     * no cities gives "P,,", a city with no districts gives "P,C,", and a negative first index
     * leaves both text and key empty.
     */
    private BaseOptionsPicker<ProvinceModel> createProvincePicker(
            EditText etValue, List<ProvinceModel> provinceLists) {
        BaseOptionsPicker<ProvinceModel> pickerDialog = new OptionsPickerBuilder(PreRegisterActivity.this,
                (options1, option2, options3, v) -> {
                    //返回的分别是三个级别的选中位置
                    String tx = "";
                    String key = "";

                    if (options1 >= 0) {
                        //省
                        tx = provinceLists.get(options1).getName();
                        key = provinceLists.get(options1).getCode() + ",";

                        // Bounds are checked against the real children rather than the placeholder
                        // lists built below, so picking a placeholder adds no code.
                        if (option2 >= 0 && provinceLists.get(options1).getChildren() != null
                                && provinceLists.get(options1).getChildren().size() > option2) {
                            //市
                            tx += "\0" + provinceLists.get(options1).getChildren().get(option2).getName();
                            key += provinceLists.get(options1).getChildren().get(option2).getCode();
                            key += ",";

                            if(options3 >= 0 && provinceLists.get(options1).getChildren().get(option2).getChildren() != null
                                    && provinceLists.get(options1).getChildren().get(option2).getChildren().size() > options3) {
                                tx += "\0"+provinceLists.get(options1).getChildren().get(option2).getChildren().get(options3).getName();
                                key += provinceLists.get(options1).getChildren().get(option2).getChildren().get(options3).getCode();
                            }
                        }else {
                            key += ",";
                        }
                    }
                    etValue.setText(tx);
                    etValue.setTag(R.id.tag_qes_value, key);
                })
                .setTitleText("地区选择")
                .setRestoreItem(true)
                .build();
        //二级数据
        List<List<ProvinceModel>> cityLists = new ArrayList<>();
        // The city and district lists must hold one entry per parent, index-aligned with
        // provinceLists, so a parent without children gets a one-item placeholder list instead of
        // being skipped.
        for (ProvinceModel item : provinceLists) {
            if(item.getChildren() == null || item.getChildren().size() == 0) {
                List<ProvinceModel> empty = new ArrayList<>();
                empty.add(new ProvinceModel("-1", ""));
                cityLists.add(empty);
            }else {
                cityLists.add(item.getChildren());
            }
        }
        //三级数据
        List<List<List<ProvinceModel>>> districtLists = new ArrayList<>();

        // Iterates cityLists including its placeholder lists, so districtLists keeps the same
        // shape; a placeholder city has no children and gets a placeholder district list.
        for(List<ProvinceModel> item : cityLists) {
            List<List<ProvinceModel>> districtList = new ArrayList<>();
            for(ProvinceModel item2 : item) {
                if(item2.getChildren() == null || item2.getChildren().size() == 0) {
                    List<ProvinceModel> empty = new ArrayList<>();
                    empty.add(new ProvinceModel("-1", ""));
                    districtList.add(empty);
                }else {
                    districtList.add(item2.getChildren());
                }
            }
            districtLists.add(districtList);
        }

        pickerDialog.setLinkedPicker(provinceLists, cityLists, districtLists);

        return pickerDialog;
    }

    /**
     * Builds a single-column picker from the question's content, a JSON array of {key, value}
     * objects. keyList and valueList are filled in parallel, so the picked index maps to both:
     * picking the entry with key 3 shows its value and stores "3" as the answer. A parse error
     * keeps the entries read before it.
     */
    private void createOptionPicker(EditText etValue, Satisfaction satisfaction) {
        List<Integer> keyList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();

        // The listener captures keyList and valueList themselves, so entries added after the
        // picker is built are seen at pick time.
        BaseOptionsPicker<String> pickerDialog = new OptionsPickerBuilder(PreRegisterActivity.this,
                (optionsIndex, option2, options3, v) -> {
                    int key = keyList.get(optionsIndex);
                    String value = valueList.get(optionsIndex);
                    etValue.setText(value);
                    etValue.setTag(R.id.tag_qes_value, "" + key);
                })
                .build();
        try {
            JSONArray optionsArray = new JSONArray(satisfaction.getContent());
            int length = optionsArray.length();
            for(int i = 0; i < length; ++i) {
                JSONObject obj = (JSONObject) optionsArray.get(i);
                keyList.add(obj.optInt("key"));
                valueList.add(obj.optString("value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pickerDialog.setPicker(valueList);
        etValue.setOnClickListener(v -> hideKeyboardAndShowPicker(etValue, pickerDialog, v));
        etValue.setCompoundDrawables(null, null, loadDrawable(R.drawable.ic_arrow_down_gray), null);
    }

    /**
     * setCompoundDrawables draws nothing without bounds, so bounds come from the drawable's
     * minimum size; a null drawable is returned unchanged.
     */
    private Drawable loadDrawable(int id) {
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), id, getTheme());
        if(drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        return drawable;
    }

    /**
     * Fetches the questionnaire for the live room id. Questions appear only when code is 0 and
     * data.satisfactionDetailList exists; any other response, a parse error or a network failure
     * leaves the list empty and the join button inert.
     */
    private void loadLiveRegister(String id) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpManager.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/getLiveRegister")
                .jsonBody(json.toString())
                .withAuth(true)
                .build()
                .enqueue(new StringCallback() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.optInt("code");
                            if(code == 0
                                    && (json.optJSONObject("data") != null)
                                    && (json.optJSONObject("data").optJSONArray("satisfactionDetailList") != null)) {

                                JSONArray satisfactionListStr = json.optJSONObject("data").optJSONArray("satisfactionDetailList");
                                Type stType = new TypeToken<List<Satisfaction>>(){}.getType();
                                satisfactionId = json.optJSONObject("data").optString("id");
                                satisfactions = JsonUtils.fromJsonAs(satisfactionListStr.toString(), stType);
                                addQuestionViews(satisfactions);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {

                    }
                });
    }

    /**
     * Requests the province tree and, once it arrives, gives the field a click listener that opens
     * the region picker built from it; an error or missing data leaves the field without a picker.
     */
    private void loadProvinceList(EditText etValue) {
        HttpManager.get().url(Config.getVmsUrl() + "/admin/api/v2/associated/getProvinceList")
                .withAuth(true)
                .responseType(new TypeToken<Result<List<ProvinceModel>>>(){}.getType())
                .converter(new JsonParser<>())
                .build()
                .enqueue(new ModelCallback<Result<List<ProvinceModel>>>(){
                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }

                    @Override
                    public void onSuccess(Result<List<ProvinceModel>> result) {
                        if(etValue != null && result.getData() != null) {
                            List<ProvinceModel> provinceLists = result.getData();
                            BaseOptionsPicker<ProvinceModel> pickerDialog = createProvincePicker(etValue, provinceLists);
                            etValue.setOnClickListener(v -> hideKeyboardAndShowPicker(etValue, pickerDialog, v));
                        }
                    }
                });
        // The arrow is set right away, before the response arrives.
        etValue.setCompoundDrawables(null, null, loadDrawable(R.drawable.ic_arrow_down_gray), null);
    }

    /**
     * Hides the soft keyboard first so it does not cover the picker.
     */
    private void hideKeyboardAndShowPicker(EditText etValue, BaseOptionsPicker pickerDialog, View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(etValue.getWindowToken(), 0);
        }

        pickerDialog.show();
    }

    /**
     * Validation failures are already reported inside buildAnswerJson, so an empty body just
     * returns here.
     */
    private void submitAnswers() {
        String result;
        try {
            result = buildAnswerJson();
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showToast(PreRegisterActivity.this, "数据错误！");
            return;
        }
        if(TextUtils.isEmpty(result)) {
            return;
        }

        HttpManager.post().url(Config.getVmsUrl() + "/admin/api/v2/associated/answerLiveRegister")
                .tag("answerLiveRegister")
                .jsonBody(result)
                .responseType(Result.class)
                .parser(new JsonParser<>())
                .withAuth(true)
                .build()
                .enqueue(new ModelCallback<Result>() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ToastUtils.showToast(PreRegisterActivity.this, errorMessage);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(PreRegisterActivity.this, getString(R.string.loading), "answerLiveRegister");
                    }

                    @Override
                    public void onSuccess(Result result) {
                        // Here success is code 0, unlike checkLiveRegister, where code 1 means the
                        // user can enter directly.
                        if(result.getCode() == 0) {
                            openLivingActivity();
                        }else {
                            ToastUtils.showToast(PreRegisterActivity.this, result.getMessage());
                        }
                    }
                });
    }
}
