/*
 * Live contact search: each edit of the search box stores the text as the current keyword and
 * triggers a pull-to-refresh on the list, whose refresh listener posts a query for up to 50 active
 * address-book users matching that keyword. Rows that name a master login are then resolved by a
 * second request, and each such row is either replaced by its master user, keeping the row's
 * organization fields, or dropped when the master is already listed. A result is only shown if the
 * keyword still equals the one it was requested for, so late responses to older input are ignored.
 * Tapping a row opens the user's info screen, and both request tags are cancelled when the
 * activity is destroyed.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import api.model.Result;
import api.model.User;
import api.model.UsersRes;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.alvoria.phone.adapter.UserAdapter;
import com.alvoria.phone.fragment.ContactFragment;
import com.alvoria.phone.model.Config;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索联系人
 */
public class SearchContactActivity extends BaseHeadActivity implements BaseListAdapter.OnItemClickListener<User> {
    private final static String TAG = SearchContactActivity.class.getSimpleName();
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.rv_person)
    XRecyclerView rvPerson;

    /**
     * Built once by the first setUserList call; every later call only replaces its data.
     */
    private UserAdapter adapter;
    /**
     * Latest search-box text, read by the refresh listener when it builds a query and compared
     * with each response's requested name before display.
     */
    private String keyword;

    /**
     * The first call, made from initView with an empty list, builds the adapter, layout manager
     * and refresh listener; later calls swap the adapter data. Does nothing once rvPerson has been
     * cleared by unbind.
     */
    private void setUserList(List<User> userList) {
        if (rvPerson == null) return;
        if (adapter == null) {
            adapter = new UserAdapter(userList);
            adapter.setOnItemClickListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(1);
            rvPerson.setLayoutManager(layoutManager);
            rvPerson.setAdapter(adapter);
            // Searches only ever fetch page 1, so load-more is off and onLoadMore is empty.
            rvPerson.setLoadingMoreEnabled(false);
            rvPerson.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // Uses the keyword current at refresh time, page 1, 50 rows and an empty org
                    // id.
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

    /**
     * Posts the login names with needPhoto 0 and hands the parsed result straight to the caller's
     * callback; the tag lets onDestroy cancel it.
     */
    private void fetchMasterUsers(List<String> masterLoginNames, HttpCallback<Result<List<User>>> callback) {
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
                .type(new TypeToken<Result<List<User>>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(callback);
    }

    /**
     * isNeedOrgScope comes from the stored "contact:ShowOrgScope" flag, false when it was never
     * stored.
     */
    private void loadUsers(String name, String orgId, int page, int rows) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("rows", rows);
            json.put("name", name);
            json.put("orgId", orgId);
            json.put("isactive", 1);
            json.put("isAddressBook", 1);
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
                .type(new TypeToken<Result<UsersRes>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<UsersRes>>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtils.showToast(SearchContactActivity.this, errorMsg);
                        setUserList(new ArrayList<>());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (rvPerson != null) {
                            rvPerson.refreshComplete();
                            rvPerson.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onSuccess(Result<UsersRes> result) {
                        if (result.getCode() == 0) {
                            mergeMasterUsers(result.getData().getRows(), new HttpCallback<List<User>>() {
                                @Override
                                public void onSuccess(List<User> o) {
                                    // name is the keyword this request was made for; if a search
                                    // for "li" returns after the box reads "lin", its rows are
                                    // discarded so only the newest search fills the list.
                                    if (!TextUtils.equals(name, keyword)) return;
                                    setUserList(o);
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {

                                }
                            });
                            // Applies the starred contacts kept by ContactFragment to the
                            // adapter's rows.
                            adapter.updateStarStates(ContactFragment.starredContacts);
                        } else {
                            ToastUtils.showToast(SearchContactActivity.this, result.getMessage());
                        }
                    }
                });
    }

    /**
     * With no non-empty master login names, the callback gets the list unchanged at once.
     * Otherwise the masters are fetched and merged into the same list in place, and the callback
     * receives onSuccess even when that fetch fails, so the search still shows its plain rows.
     */
    private void mergeMasterUsers(List<User> users, HttpCallback<List<User>> callback) {
        final List<String> masterLoginNames = new ArrayList<>();
        for (User u : users) {
            if (!TextUtils.isEmpty(u.getMasterLoginName())) {
                masterLoginNames.add(u.getMasterLoginName());
            }
        }
        if (masterLoginNames.isEmpty()) {
            callback.onSuccess(users);
            return;
        }
        fetchMasterUsers(masterLoginNames, new HttpCallback<Result<List<User>>>() {
            @Override
            public void onSuccess(Result<List<User>> result) {
                if (result.getCode() == 0) {
                    // Example: rows [A (master m1), B]; m1 comes back. If m1 is not already in the
                    // list, A becomes m1 carrying A's organization, giving [m1, B]; if an equal m1
                    // is already present, A is removed.
                    for (User masterUser : result.getData()) {
                        for (int i = 0; i < users.size(); i++) {
                            User proxyUser = users.get(i);
                            if (TextUtils.equals(masterUser.getLoginName(), proxyUser.getMasterLoginName())) {
                                if (users.contains(masterUser)) {
                                    users.remove(i);
                                } else {
                                    masterUser.setOrganization(proxyUser.getOrganization());
                                    masterUser.setOrgName(proxyUser.getOrgName());
                                    masterUser.setOrgId(proxyUser.getOrgId());
                                    users.set(i, masterUser);
                                }
                                // Only the first row pointing at this master is handled.
                                break;
                            }
                        }
                    }
                } else {
                    LogUtil.error(TAG, "获取主岗用户信息失败：" + result.getMessage());
                }
                callback.onSuccess(users);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.error(TAG, "获取主岗用户信息失败：" + errorMsg);
                callback.onSuccess(users);
            }
        });
    }

    @Override
    public void onItemClick(View view, User item, int position) {
        // The tapped user is passed under the "User" extra.
        Intent userinfo = new Intent(this, UserInfoActivity.class);
        userinfo.putExtra("User", item);
        startActivity(userinfo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_contact;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.contacts));
        // Creates the adapter and refresh listener before any typing; onLiveInputChanged depends
        // on that listener to turn refresh into loadUsers.
        setUserList(new ArrayList<>());
        etSearch.requestFocus();
    }

    @Override
    protected void onDestroy() {
        HttpClient.cancelTag("getUser");
        HttpClient.cancelTag("queryMainPostUsers");
        super.onDestroy();
    }

    /**
     * Empty text stops the indicator and clears the list without a request; any other text starts
     * a refresh, which runs loadUsers through the listener.
     */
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
}
