/*
 * Contact picker built on the same search flow: the search box drives a refresh that queries up to
 * 50 matching users and resolves their master accounts before display. The current selection
 * arrives in the "users_selected" extra, and each result list is marked against it so that rows
 * already chosen show as selected. Tapping a row flips its radio button and adds the user to or
 * removes it from the selection. Pressing back or the header's left button puts the selection in
 * the "result" extra via setResult before the screen closes.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import api.model.Result;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.alvoria.phone.adapter.UserCheckAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.model.UsersSelectorRes;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.XRecyclerView;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人选择界面
 */
public class SearchContactSelectorActivity extends BaseHeadActivity implements BaseListAdapter.OnItemClickListener<UserSelector> {
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_person)
    XRecyclerView rvPerson;

    private UserCheckAdapter adapter;
    /**
     * Never null after initData; read by markSelected, changed by onItemClick and returned by
     * returnSelectedUsers.
     */
    private List<UserSelector> selectedUsers;
    private String keyword;

    private void setUserList(List<UserSelector> userList) {
        if (rvPerson == null) return;
        if (adapter == null) {
            adapter = new UserCheckAdapter(userList);
            adapter.setOnItemClickListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(1);
            rvPerson.setLayoutManager(layoutManager);
            rvPerson.setAdapter(adapter);
            rvPerson.setLoadingMoreEnabled(false);
            rvPerson.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // Queries page 1, 50 rows, no org id, for the keyword current at refresh time.
                    loadUsers(keyword, "", 1, 50);
                }

                @Override
                public void onLoadMore() {
                }
            });
        } else {
            adapter.setData(userList);
        }
    }

    private void fetchMasterUsers(List<String> masterLoginNames, HttpCallback<Result<List<UserSelector>>> callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("userIds", new JSONArray(masterLoginNames));
            json.put("needPhoto", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/im/getUserInfoByLoginName")
                .tag("queryMainPostUsers")
                .jsonParams(json)
                .addHeader("Authorization", Config.getVmsToken())
                .post(true)
                .type(new TypeToken<Result<List<UserSelector>>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(callback);
    }

    private void loadUsers(String name, String orgId, int page, int rows) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("rows", rows);
            json.put("name", name);
            json.put("orgId", orgId);
            json.put("isactive", 1);
            json.put("isAddressBook", 1);
            // isNeedOrgScope follows the stored "contact:ShowOrgScope" flag, false by default.
            json.put("isNeedOrgScope", MmkvUtils.getBoolean("contact:ShowOrgScope", false));
            json.put("isShowChildUser", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/associated/getUser")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("getUser")
                .post(true)
                .jsonParams(json)
                .type(new TypeToken<Result<UsersSelectorRes>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<UsersSelectorRes>>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtils.showToast(SearchContactSelectorActivity.this, errorMsg);
                        // Empties the list on failure so rows from an older keyword are not left
                        // showing.
                        setUserList(new ArrayList<>());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the refresh indicator after success or error, skipped once the
                        // views are unbound.
                        if (rvPerson != null) {
                            rvPerson.refreshComplete();
                            rvPerson.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onSuccess(Result<UsersSelectorRes> result) {
                        // A response with no data or no rows is handled like an error code and
                        // only shows the server message.
                        if (result.getCode() == 0 && result.getData() != null && result.getData().getRows() != null) {
                            mergeMasterUsers(result.getData().getRows(), new HttpCallback<List<UserSelector>>() {
                                @Override
                                public void onSuccess(List<UserSelector> o) {
                                    // Drops results whose requested name no longer matches the
                                    // box, so a slow reply to an earlier query cannot overwrite a
                                    // newer one.
                                    if (!TextUtils.equals(name, keyword)) return;
                                    setUserList(markSelected(o));
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                }
                            });
                        } else {
                            ToastUtils.showToast(SearchContactSelectorActivity.this, result.getMessage());
                        }
                    }
                });
    }

    /**
     * Returns the list unchanged at once when no row has a master login name. Otherwise each
     * master returned replaces the first row pointing at it, with that row's organization copied
     * over, or removes that row if an equal master is already listed; failures still deliver the
     * unmerged list through onSuccess.
     */
    private void mergeMasterUsers(List<UserSelector> users, HttpCallback<List<UserSelector>> callback) {
        final List<String> masterLoginNames = new ArrayList<>();
        for (UserSelector u : users) {
            if (!TextUtils.isEmpty(u.getMasterLoginName())) {
                masterLoginNames.add(u.getMasterLoginName());
            }
        }
        if (masterLoginNames.isEmpty()) {
            callback.onSuccess(users);
            return;
        }
        fetchMasterUsers(masterLoginNames, new HttpCallback<Result<List<UserSelector>>>() {
            @Override
            public void onSuccess(Result<List<UserSelector>> result) {
                if (result.getCode() == 0) {
                    for (UserSelector masterUser : result.getData()) {
                        for (int i = 0; i < users.size(); i++) {
                            UserSelector proxyUser = users.get(i);
                            if (TextUtils.equals(masterUser.getLoginName(), proxyUser.getMasterLoginName())) {
                                if (users.contains(masterUser)) {
                                    users.remove(i);
                                } else {
                                    masterUser.setOrganization(proxyUser.getOrganization());
                                    masterUser.setOrgName(proxyUser.getOrgName());
                                    masterUser.setOrgId(proxyUser.getOrgId());
                                    users.set(i, masterUser);
                                }
                                // Stops after the first matching row for this master.
                                break;
                            }
                        }
                    }
                } else {
                    LogUtil.error("SearchContactSelectorActivity", "获取主岗用户信息失败：" + result.getMessage());
                }
                callback.onSuccess(users);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.error("SearchContactSelectorActivity", "获取主岗用户信息失败：" + errorMsg);
                callback.onSuccess(users);
            }
        });
    }

    /**
     * Every candidate is first reset to unselected, then takes the selected and can-unselect flags
     * from the first selected entry with the same id. Example: with selection [id 7, canUnSelect
     * false], candidates 7 and 9 leave 7 selected and locked and 9 unselected.
     */
    private List<UserSelector> markSelected(List<UserSelector> candidates) {
        for (UserSelector u : candidates) {
            u.setSelected(false);
            for (UserSelector cu : selectedUsers) {
                if (TextUtils.equals(cu.getId(), u.getId())) {
                    u.setSelected(cu.isSelected());
                    u.setCanUnSelect(cu.isCanUnSelect());
                    break;
                }
            }
        }
        return candidates;
    }

    private void returnSelectedUsers() {
        Intent intent = new Intent();
        // Copies the selection into a new ArrayList for the extra.
        intent.putExtra("result", new ArrayList<>(selectedUsers));
        setResult(0, intent);
    }

    @Override
    protected void onLeftButtonClick() {
        // The result has to be set before the default handling closes the screen.
        returnSelectedUsers();
        super.onLeftButtonClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_contact;
    }

    @Override
    public void initData() {
        // Falls back to an empty list when the caller sent no selection.
        selectedUsers = getIntent().getParcelableArrayListExtra("users_selected");
        if (selectedUsers == null) {
            selectedUsers = new ArrayList<>();
        }
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.participants));
        setUserList(new ArrayList<>());
        etSearch.requestFocus();
    }

    @Override
    protected void onDestroy() {
        HttpClient.cancelTag("getUser");
        HttpClient.cancelTag("queryMainPostUsers");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the result on back as well, then leaves the key to the default handling.
            returnSelectedUsers();
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnTextChanged(R.id.et_search)
    public void onLiveInputChanged(CharSequence s, int start, int before, int count) {
        keyword = s.toString();
        if (TextUtils.isEmpty(s)) {
            rvPerson.refreshComplete();
            setUserList(new ArrayList<>());
        } else {
            rvPerson.refresh();
        }
    }

    /**
     * Uses the row's radio button state, not item.isSelected, to decide between adding and
     * removing; rows without rb_select are ignored.
     */
    @Override
    public void onItemClick(View view, UserSelector item, int position) {
        RadioButton rbSelect = view.findViewById(R.id.rb_select);
        if (rbSelect == null) return;
        boolean selected = rbSelect.isChecked();
        rbSelect.setChecked(!selected);
        if (!selected) {
            LogUtil.debug("SearchContactSelectorActivity", "添加：" + item.getName());
            item.setSelected(true);
            selectedUsers.add(item);
        } else {
            LogUtil.debug("SearchContactSelectorActivity", "移除：" + item.getName());
            item.setSelected(false);
            // Removes every entry whose id matches, not only the first.
            Iterator<UserSelector> iterator = selectedUsers.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId().equals(item.getId())) {
                    iterator.remove();
                }
            }
        }
    }
}
