/*
 * Shows one level of an organization tree as two lists, child organizations above and member users
 * below, and lets the host pick users from it. initViews resolves the node id, from the PARENT_ID
 * argument or by fetching the root organization, then starts the organization and user requests
 * side by side. Their replies can arrive in either order, so showOrganizations and showUsers each
 * decide visibility from what the other adapter already holds. User pages pass through
 * mergeMainPostOrgs, which swaps rows for main-post accounts, and then markSelected, which copies
 * checked and locked state from the shared selection set, before reaching the adapter.
 */
package com.alvoria.phone.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import api.model.Organization;
import api.model.Result;
import api.model.User;

import butterknife.BindView;

import com.alvoria.phone.adapter.OrganizationAdapter;
import com.alvoria.phone.adapter.UserCheckAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.UserSelector;
import com.alvoria.phone.model.UsersSelectorRes;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.XRecyclerView;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User row clicks arrive through onItemClick on this class; organization row clicks use a lambda
 * in showOrganizations instead.
 */
public class ContactListSelectorFragment extends BaseFragment implements BaseListAdapter.OnItemClickListener<UserSelector> {

    @BindView(R.id.rv_org)
    XRecyclerView rvOrg;
    @BindView(R.id.rv_person)
    XRecyclerView rvPerson;
    private UserCheckAdapter userAdapter;
    private OrganizationAdapter organizationAdapter;
    /**
     * Rows whose id matches an entry here come out checked in markSelected; the host can replace
     * this set through setSelectedUsers.
     */
    private HashSet<UserSelector> selectedUsers;
    /**
     * All user rows loaded for this level across pages: a refresh replaces it and a load more
     * appends the new page to it.
     */
    List<UserSelector> users;
    private ItemClickListener listener;
    /**
     * Page number last reported by the server, not the page that was requested; onLoadMore asks
     * for this plus one, so after a reply reporting page 2 the next request is for page 3.
     */
    int currentPage = 1;

    /**
     * Used for load more: adds a page after the rows already shown, and does nothing before the
     * first page has created the adapter or after the views are unbound.
     */
    final void appendUsers(List<UserSelector> users) {
        if (rvPerson == null) {
            return;
        }
        if (userAdapter != null) {
            userAdapter.addData(users);
        }
    }

    /**
     * Null or empty data hides the organization list and turns pull to refresh on for the user
     * list. With organizations present, refresh is turned off on the user list, the organization
     * list's listener reloads both, and the user list is hidden only if its adapter exists and
     * holds no rows; if users have not arrived yet, showUsers makes the matching check when they
     * do.
     */
    private void showOrganizations(List<Organization> data) {
        if (rvOrg == null) {
            return;
        }
        if (data == null || data.isEmpty()) {
            rvOrg.setVisibility(View.GONE);
            rvPerson.setPullRefreshEnabled(true);
        } else {
            if (userAdapter != null && userAdapter.data.size() == 0) {
                rvPerson.setVisibility(View.GONE);
                rvOrg.setVisibility(View.VISIBLE);
                rvPerson.setPullRefreshEnabled(false);
            } else {
                rvOrg.setVisibility(View.VISIBLE);
                rvPerson.setPullRefreshEnabled(false);
            }
        }
        // The first call builds the adapter and wires the list; later calls, such as after a
        // refresh, only swap the data.
        if (organizationAdapter == null) {
            organizationAdapter = new OrganizationAdapter(data);
            organizationAdapter.setOnItemClickListener((view, item, position) -> {
                onOrganizationClick(view, item, position);
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvOrg.setLayoutManager(layoutManager);
            // 设置适配器
            rvOrg.setAdapter(organizationAdapter);
            // 设置监听器
            rvOrg.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // A pull on the organization list reloads both lists from page 1 for the same
                    // node.
                    loadOrganizations(parentId, RETURN_LEVEL, NEXT);
                    loadUsers(parentId, 1, ROWS, false);

                }

                // Left empty because initData turns load more off on this list.
                @Override
                public void onLoadMore() {

                }
            });
        } else {
            organizationAdapter.setData(data);
        }
    }

    /**
     * The parameter hides the users field of the same name. An empty page hides the user list only
     * when organizations are already showing, so a node with neither keeps the user list visible;
     * any non-empty page shows it again.
     */
    final void showUsers(List<UserSelector> users) {
        if (rvPerson == null) {
            return;
        }
        if (users == null || users.size() == 0) {
            if (organizationAdapter != null && organizationAdapter.data.size() > 0) {
                rvPerson.setVisibility(View.GONE);
            }
        } else {
            rvPerson.setVisibility(View.VISIBLE);
        }

        // The first call sets up the adapter, this fragment as click listener and the paging
        // listener; later calls only replace the rows.
        if (userAdapter == null) {
            userAdapter = new UserCheckAdapter(users);
            userAdapter.setOnItemClickListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvPerson.setLayoutManager(layoutManager);
            // 设置适配器
            rvPerson.setAdapter(userAdapter);
            // 设置监听器
            rvPerson.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    loadOrganizations(parentId, RETURN_LEVEL, NEXT);
                    loadUsers(parentId, 1, ROWS, false);
                }

                @Override
                public void onLoadMore() {
                    // append true sends the reply through appendUsers instead of replacing the
                    // rows.
                    loadUsers(parentId, currentPage + 1, ROWS, true);
                }
            });
        } else {
            userAdapter.setData(users);
        }
    }

    /**
     * True when the parent fragment manager's back stack count equals 1. initViews then fetches the root
     * organization instead of using PARENT_ID.
     */
    private boolean isRootLevel(){
       return getParentFragmentManager().getBackStackEntryCount() == 1;
    }

    /**
     * Forwards to the host; ContactSelectorFragment, when set as listener, pushes a new level for
     * the clicked organization.
     */
    private void onOrganizationClick(View view, Organization item, int position) {
        if (listener != null) {
            listener.onOrganizationClick(view, item, position);
        }
    }

    /**
     * Node whose children and users are listed; it comes from PARENT_ID or is filled in by
     * loadRootOrganization, and every refresh and load more reuses it.
     */
    private String parentId = "";
    /**
     * Page size for every user request, including load more.
     */
    private static final int ROWS = 50;
    private static final int RETURN_LEVEL = 1;
    private static final String NEXT = "next";

    /**
     * Requests the children of nodeId. The org scope flag is read from stored preferences on each
     * call, so a change there applies on the next load without recreating the fragment.
     */
    private void loadOrganizations(String nodeId, int returnLevel, String getMode) {
        // The same tag is set on the request below, so a new load first cancels one still pending
        // under that tag.
        HttpClient.cancel("getOrganization");
        JSONObject params = new JSONObject();
        try {
            params.put("isNeedOrgScope", MmkvUtils.getBoolean("contact:ShowOrgScope", false));
            params.put("nodeId", nodeId);
            params.put("returnLevel", returnLevel);
            params.put("queryType", getMode);
            params.put("isactive", 1);
            params.put("isAddressBook", 1);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl()+ "/admin/api/v2/associated/getOrganization")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("getOrganization")
                .async(true)
                .jsonBody(params)
                .responseType(new TypeToken<Result<List<Organization>>>() {
                }.getType())
                .parser(new ResultParser<Result<List<Organization>>>())
                .build().enqueue(new HttpCallback<Result<List<Organization>>>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // An error still calls showOrganizations with an empty list, which hides
                        // the organization list and gives pull to refresh back to the user list.
                        ToastUtils.showShortToast(getContext(), errorMsg);
                        showOrganizations(new ArrayList<>());
                    }

                    @Override
                    public void onFinish() {
                        // Stops the loading dialog and ends the list's refresh and load-more
                        // indicators; the null check covers a reply arriving after the views are
                        // unbound.
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                        if (rvOrg == null) {
                            return;
                        }
                        rvOrg.refreshComplete();
                        rvOrg.loadMoreComplete();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getString(R.string.loading));
                    }

                    @Override
                    public void onSuccess(Result<List<Organization>>result) {
                        // A non-zero code only shows the message; the list keeps its previous rows
                        // and visibility.
                        if (result.getCode() == 0) {
                            showOrganizations(result.getData());
                        } else {
                            ToastUtils.showShortToast(getContext(), result.getMessage());
                        }
                    }
                });
    }

    /**
     * The root level has no PARENT_ID, so the root organization's id is fetched first and then
     * both lists are loaded with it. On error a toast is shown, the loading dialog is stopped and
     * nothing is loaded.
     */
    private void loadRootOrganization() {
        // There is no onStart here because initViews already opened the loading dialog; the error
        // paths stop it, and on success the two follow-up requests stop it in their onFinish.
        HttpClient.get()
                .url(Config.getVmsUrl()+  "/admin/api/v2/associated/getRootOrg")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("getRootOrg")
                .async(true).responseType(new TypeToken<Result<Organization>>() {
                }.getType())
                .parser(new ResultParser<Result<Organization>>())
                .build().enqueue(new HttpCallback<Result<Organization>>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtils.showToast(activity, errorMsg);
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onSuccess(Result<Organization> result) {
                        if (result.getCode() == 0) {
                            // The root id is stored so that refresh and load more on this level
                            // use it as well.
                            parentId = result.getData().getId();
                            loadOrganizations(parentId, RETURN_LEVEL, NEXT);
                            loadUsers(parentId, 1, ROWS, false);
                        } else {
                            ToastUtils.showToast(activity, result.getMessage());
                            LoadingProgressDialog.stopLoading();
                        }
                    }
                });
    }

    /**
     * The currentPage parameter hides the field of the same name; the field is changed only from
     * the server's reply. isNeedAppend is carried to UsersRequestCallback, which chooses between
     * replacing and appending.
     */
    private void loadUsers(String nodeId, int currentPage, int pageSize, boolean isNeedAppend) {
        HttpClient.cancel("getUser");
        JSONObject params = new JSONObject();
        try {
            params.put("page", currentPage);
            params.put("rows", pageSize);
            params.put("orgId", nodeId);
            params.put("isactive", 1);
            params.put("isAddressBook", 1);
            params.put("isNeedOrgScope", MmkvUtils.getBoolean("contact:ShowOrgScope", false));
            params.put("isShowChildUser", false);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl()+ "/admin/api/v2/associated/getUser")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("getUser")
                .async(true)
                .jsonBody(params)
                .responseType(new TypeToken<Result<UsersSelectorRes>>() {
                }.getType())
                .parser(new ResultParser<Result<UsersSelectorRes>>())
                .build().enqueue(new UsersRequestCallback(isNeedAppend));
    }

    /**
     * Replaces each row that names a master login with that main-post account, keeping the row's
     * organization fields, or drops the row when the list already contains the account. The
     * callback always receives the list: at once when no row has a master login, and unchanged
     * when the lookup fails or returns a non-zero code.
     */
    final void mergeMainPostOrgs(final List<UserSelector> users, final HttpCallback<List<UserSelector>> callback) {
        List<String> masterLoginNames = new ArrayList<>();
        for (UserSelector user : users) {

            if (!TextUtils.isEmpty(user.getMasterLoginName())) {
                masterLoginNames.add(user.getMasterLoginName());
            }
        }
        if (masterLoginNames.isEmpty()) {
            callback.onSuccess(users);
            return;
        }
        fetchUserInfoByLoginNames(masterLoginNames, new HttpCallback<Result<List<UserSelector>>>() {
            @Override
            public void onSuccess(Result<List<UserSelector>> result) {
                if (result.getCode() == 0) {
                    // For each returned account only the first row with a matching master login is
                    // changed, and the break also keeps the index valid after remove. Example:
                    // rows [a with master m, b] and reply [m]; if the list does not contain m, it
                    // becomes [m carrying a's organization, b].
                    for (User user : result.getData()) {
                        for (int i = 0; i < users.size(); i++) {
                            User item = users.get(i);
                            if (TextUtils.equals(user.getLoginName(), item.getMasterLoginName())) {
                                // 如果已经有主岗了
                                if (users.contains(user)) {
                                    users.remove(i);
                                } else {
                                    // 用主岗用户替换，并保留当前组织信息
                                    user.setOrganization(item.getOrganization());
                                    user.setOrgName(item.getOrgName());
                                    user.setOrgId(item.getOrgId());
                                    users.set(i, (UserSelector) user);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    LogUtil.error("ContactFragment", "获取主岗用户信息失败：" + result.getMessage());
                }
                callback.onSuccess(users);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.error("ContactFragment", "获取主岗用户信息失败：" + errorMsg);
                callback.onSuccess(users);
            }
        });

    }


    /**
     * The login names are sent under the userIds key and photos are not requested; this request
     * has no loading dialog hooks.
     */
    private void fetchUserInfoByLoginNames(List<String> userIds, final HttpCallback<Result<List<UserSelector>>> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("userIds", new JSONArray(userIds));
            params.put("needPhoto", 0);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl()+ "/admin/api/v2/im/getUserInfoByLoginName")
                .tag("queryMainPostUsers")
                .jsonBody(params)
                .addHeader("Authorization", Config.getVmsToken())
                .async(true)
                .responseType(new TypeToken<Result<List<UserSelector>>>() {
                }.getType())
                .parser(new ResultParser<Result<List<UserSelector>>>())
                .build().enqueue(callback);
    }

    /**
     * Each row is reset to unselected, then takes both the selected and the locked state of the
     * entry in selectedUsers with the same id. Example: a row with id 7 and a selected entry with
     * id 7 that cannot be unselected comes out checked and locked. Rows are changed in place and
     * the same list is returned; cost is rows times selected entries.
     */
    final List<UserSelector> markSelected(List<UserSelector> users) {
        for (UserSelector user : users) {
            user.setSelected(false);
            for (UserSelector selectedUser : selectedUsers) {
                if (selectedUser.getId().equals(user.getId())) {
                    user.setSelected(selectedUser.isSelected());
                    user.setCanUnSelect(selectedUser.isCanUnSelect());
                    break;
                }
            }
        }
        return users;
    }

    @Override
    public void onItemClick(View view, UserSelector item, int position) {
        if (listener != null) {
            listener.onUserClick(view, item, position);
        }
    }

    /**
     * One instance per request, so each reply keeps the append flag of the request that produced
     * it, even if another request starts first.
     */
    class UsersRequestCallback extends HttpCallback<Result<UsersSelectorRes>> {
        final boolean append;

        UsersRequestCallback(boolean append) {
            this.append = append;
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            ToastUtils.showShortToast(getContext(), errorMsg);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            LoadingProgressDialog.stopLoading();
            if (rvPerson == null) {

                return;
            }
            rvPerson.refreshComplete();
            rvPerson.loadMoreComplete();
        }

        @Override
        public void onStart() {
            super.onStart();
            LoadingProgressDialog.showLoading(activity, getString(R.string.loading));
        }

        @Override
        public void onSuccess(Result<UsersSelectorRes> result) {
            if (result.getCode() == 0) {
                List<UserSelector> users = result.getData().getRows();
                // Stored before the merge runs, so a load more started meanwhile already asks for
                // the next page.
                currentPage = result.getData().getCurrentPage();
                // The merge may send a second request; rows reach the screen only through
                // RowsCallback.
                mergeMainPostOrgs(users, new RowsCallback());
            } else {
                ToastUtils.showShortToast(getContext(), result.getMessage());
            }
        }


        class RowsCallback extends HttpCallback<List<UserSelector>> {
            @Override
            public void onSuccess(List<UserSelector> rows) {
                // Selection state is applied after the merge, so swapped-in main-post accounts are
                // marked too.
                markSelected(rows);
                if (append) {
                    users.addAll(rows);
                    appendUsers(rows);
                } else {
                    users = rows;
                    showUsers(users);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        }
    }

    /**
     * Delegates to the adapter with the all flag; before the first page creates the adapter, an
     * empty list is returned.
     */
    public List<UserSelector> getSelectableUsers(boolean all) {
        if (userAdapter != null) {
            return userAdapter.selectAll(all);
        }
        return new ArrayList<>();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's set object rather than a copy, so changes the host later makes through
     * that set are seen by markSelected on later pages.
     */
    public void setSelectedUsers(HashSet<UserSelector> selectedUsers) {
        this.selectedUsers = selectedUsers;
        if (userAdapter != null) {
            userAdapter.setCheckedUsers(selectedUsers);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels by the same tags the requests were sent with.
        HttpClient.cancel("getRootOrg");
        HttpClient.cancel("getOrganization");
        HttpClient.cancel("getUser");
        super.onDestroy();
    }

    public interface ItemClickListener {
        void onOrganizationClick(View view, Organization item, int position);

        void onUserClick(View view, UserSelector item, int position);
    }

    @Override
    public void initViews() {
        users = new ArrayList<>();
        if (getArguments() != null) {
            parentId = getArguments().getString("PARENT_ID");
            ArrayList<UserSelector> selectedUsers = getArguments().getParcelableArrayList("users_selected");
            if (selectedUsers != null) {
                this.selectedUsers = new HashSet<>(selectedUsers);
            }
        } else {
            this.selectedUsers = new HashSet<>();
        }

        if (isAdded()) {
            // Two tagged loading dialogs are opened, one for each request started below.
            LoadingProgressDialog.showLoading(getActivity(), getString(R.string.loading), "getOrganization");
            LoadingProgressDialog.showLoading(getActivity(), getString(R.string.loading), "getUser");
        }

        // The root level has to wait for the root id; deeper levels use PARENT_ID directly.
        if (isRootLevel()) {
            loadRootOrganization();
        } else {
            loadOrganizations(parentId, RETURN_LEVEL, NEXT);
            loadUsers(parentId, 1, ROWS, false);
        }
    }

    @Override
    public void initData() {
        rvOrg.setLoadingMoreEnabled(false);
        rvPerson.setPullRefreshEnabled(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_list_selector;
    }

}
