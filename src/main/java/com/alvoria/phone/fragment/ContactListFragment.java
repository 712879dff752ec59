/*
 * Shows one level of the organization tree as two stacked lists, with sub-organizations above and
 * that organization's own users below, and stacks a new instance of itself for each
 * sub-organization opened. At the root it first asks the server for the root organization id, then
 * loads the organizations and first page of users under it; nested instances take the id from
 * their PARENT_ID argument. User pages pass through resolveMasterUsers, which swaps secondary-post
 * entries for the master-post user. They are then bound or appended by UsersCallback and
 * UsersLoadedCallback, which write back into this fragment's currentPage and lists. Star flags
 * come from a list held statically on ContactFragment; each star load replaces it, and onStart and
 * onReturnToTop reapply it.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import api.model.Organization;
import api.model.Result;
import api.model.User;
import api.model.UsersRes;

import app.core.activity.ActivityStack;

import butterknife.BindView;

import com.alvoria.phone.activity.MyFlutterBoostActivity;
import com.alvoria.phone.activity.UserInfoActivity;
import com.alvoria.phone.adapter.OrganizationAdapter;
import com.alvoria.phone.adapter.UserAdapter;
import com.alvoria.phone.im.holder.StringHolder;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.GroupApplyNotify;
import com.alvoria.phone.model.TerminalStatus;
import com.alvoria.phone.utils.AppStateUtils;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.TypeAnnotation;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.view.recyclerview.XRecyclerView;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TypeAnnotation
public class ContactListFragment extends BaseFragment {
    /**
     * Set by ContactListFragment_ViewBinding and set back to null on unbind, which is why the
     * binding methods and callbacks check rvOrg and rvPerson for null before using them.
     */
    @BindView(R.id.rv_org)
    XRecyclerView rvOrg;
    @BindView(R.id.rv_person)
    XRecyclerView rvPerson;
    @BindView(R.id.nsv_list)
    NestedScrollView nsvList;
    private OrganizationAdapter organizationAdapter;
    private UserAdapter userAdapter;
    /**
     * One-based page of users last loaded. It is package-private so UsersCallback can overwrite it
     * with the server's page number or step it back after a failed load-more.
     */
    int currentPage = 1;
    private final int PAGE_SIZE = 50;
    /**
     * Organization id whose children are listed. It is filled from the PARENT_ID argument or, at
     * the root, from the root-organization lookup, and every refresh reuses it.
     */
    private String parentId = "";

    /**
     * Last count from a GroupApplyNotify event, kept so onReturnToTop can apply it to the
     * organization adapter later.
     */
    private int groupApplyCount;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_list;
    }

    /**
     * Counts as root when the parent fragment manager's back stack holds exactly one entry; each
     * opened sub-organization adds another entry, so a nested instance sees 2 or more. Pseudo
     * entries and group-apply updates are used only at this level.
     */
    private boolean isRootLevel() {
        return getParentFragmentManager().getBackStackEntryCount() == 1;
    }

    /**
     * Types 1, 2 and 3 are the pseudo entries from createOrganizationList. Each starts
     * MyFlutterBoostActivity from the top activity of ActivityStack with its own page string, and
     * types 1 and 2 also pass a map with pageFor=addressBook. Any other type is a real
     * organization and opens a nested ContactListFragment in fl_contacts_contaner; it is added on
     * top rather than replacing this one and put on the back stack, so back returns to this level.
     */
    private void onOrganizationClick(View view, Organization organization, int pos) {
        if (organization.getType() == 1) {
            Map<String,Object> map=new HashMap<>();
            map.put("pageFor","addressBook");
            Intent intent = new FlutterBoostActivity.a(MyFlutterBoostActivity.class).a(FlutterActivityLaunchConfigs.BackgroundMode.opaque).c(false).e("page_deptStarContact").f(map).b(ActivityStack.getInstance().getTopActivity());
            ActivityStack.getInstance().getTopActivity().startActivity(intent);
        } else if (organization.getType() == 2) {
            Map<String,Object> map=new HashMap<>();
            map.put("pageFor","addressBook");
            Intent intent = new FlutterBoostActivity.a(MyFlutterBoostActivity.class).a(FlutterActivityLaunchConfigs.BackgroundMode.opaque).c(false).e("page_deptMyGroup").f(map).b(ActivityStack.getInstance().getTopActivity());
            ActivityStack.getInstance().getTopActivity().startActivity(intent);
        } else if (organization.getType() == 3) {
            Intent intent = new FlutterBoostActivity.a(MyFlutterBoostActivity.class).a(FlutterActivityLaunchConfigs.BackgroundMode.opaque).c(false).e("page_deptApplyJoin").b(ActivityStack.getInstance().getTopActivity());
            ActivityStack.getInstance().getTopActivity().startActivity(intent);
        } else {
            Fragment fragment = new ContactListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("PARENT_ID", organization.getId());
            fragment.setArguments(bundle);
            getParentFragmentManager().beginTransaction()
                    .add(R.id.fl_contacts_contaner, fragment)
                    .addToBackStack("ContactFragment")
                    .commit();
        }
    }

    /**
     * Opens UserInfoActivity with the clicked User as the "User" extra.
     */
    private void onUserClick(View view, User user, int pos) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("User", user);
        startActivity(intent);
    }

    /**
     * Replaces secondary-post entries with their master-post user before display. It collects the
     * non-empty master login names; if there are none it answers at once with the same list.
     * Otherwise, for each master user returned, the first list entry pointing to it is removed
     * when the list already contains that master user, or else replaced by the master user
     * carrying the entry's organization fields. Example: [A(master M), B] with M returned becomes
     * [M with A's org, B]. A failure or non-zero code still calls callback.onSuccess with the list
     * as it stands, and onError is never called.
     */
    final void resolveMasterUsers(List<User> users, final HttpCallback<List<User>> callback) {
        List<String> loginNames = users.stream()
                .map(User::getMasterLoginName)
                .filter(loginName -> !TextUtils.isEmpty(loginName))
                .collect(Collectors.toList());
        if (loginNames.isEmpty()) {
            callback.onSuccess(users);
            return;
        }
        fetchMasterPostUsers(loginNames, new HttpCallback<Result<List<User>>>() {
            @Override
            public void onSuccess(Result<List<User>> result) {
                if (result.getCode() == 0) {
                    List<User> masterUsers = result.getData();
                    for(User masterUser : masterUsers){
                        for(int i=0;i<users.size();i++){
                            User user=users.get(i);
                            if(TextUtils.equals(masterUser.getLoginName(),user.getMasterLoginName())){
                                if(users.contains(masterUser)){
                                    //如果包含，证明有重复的主岗人员，从index中删除避免重复
                                    users.remove(i);
                                }else {
                                    //否则将主岗替换重复属岗
                                    masterUser.setOrganization(user.getOrganization());
                                    masterUser.setOrgName(user.getOrgName());
                                    masterUser.setOrgId(user.getOrgId());
                                    users.set(i,masterUser);
                                }
                                // Stop at the first match so one master user replaces at most one
                                // entry.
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
            public void onError(int code, String message) {
                LogUtil.error("ContactFragment", "获取主岗用户信息失败：" + message);
                callback.onSuccess(users);
            }
        });

    }

    /**
     * Load-more path: appends the page to the existing adapter, then reloads star flags so the new
     * rows get them. Does nothing before bindUsers has created the adapter.
     */
    final void updateUsers(List<User> users) {
        if (rvPerson == null) return;
        if(userAdapter!=null){
            userAdapter.addData(users);
            fetchStarUsers();
        }
    }

    /**
     * Pseudo entries shown above the real organizations, only when logged in and at the root;
     * nested levels get an empty list and so show only real organizations.
     */
    private List<Organization> createOrganizationList(){
        List<Organization> list=new ArrayList<>();
        if (AppStateUtils.isLoggedIn() && isRootLevel()) {
            Organization starContacts = new Organization(1);
            Organization myGroup = new Organization(2);
            Organization applyJoin = new Organization(3);
            applyJoin.setShow("false");  // 先隐藏
            list.add(starContacts);
            list.add(myGroup);
            list.add(applyJoin);
        }
        return list;
    }

    /**
     * Person pull-to-refresh is on only when no organizations are listed, so only one of the two
     * lists offers it. When organizations exist and the user adapter is already empty, the person
     * list is hidden. The adapter and its listeners are created on the first call, and later calls
     * only swap the data. A refresh on the organization list reloads the organizations and page 1
     * of users for the current parentId.
     */
    private void showOrganizations(List<Organization> organizations) {
        if (rvOrg == null) return;
        if (organizations == null || organizations.isEmpty()) {
            rvOrg.setVisibility(View.GONE);
            rvPerson.setPullRefreshEnabled(true);  // 只有在没有组织机构时才启用人员下拉刷新
        } else {
            if (userAdapter != null && userAdapter.data.size() == 0) {
                rvPerson.setVisibility(View.GONE);
                rvOrg.setVisibility(View.VISIBLE);
                rvPerson.setPullRefreshEnabled(false);  // 禁用人员下拉刷新
            } else {
                rvOrg.setVisibility(View.VISIBLE);
                rvPerson.setPullRefreshEnabled(false);  // 禁用人员下拉刷新
            }
        }

        if (organizationAdapter == null) {
            organizationAdapter = new OrganizationAdapter(organizations);
            organizationAdapter.setOnItemClickListener((view, organization, pos) -> {
                onOrganizationClick(view, organization, pos);
            });
            LinearLayoutManager orgLayoutManager = new LinearLayoutManager(getContext());
            orgLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvOrg.setLayoutManager(orgLayoutManager);
            rvOrg.setAdapter(organizationAdapter);
            rvOrg.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    LogUtil.debug("ContactFragment", "刷新组织架构和用户信息");
                    fetchOrganizations(parentId, 1, "next");
                    fetchUsers(parentId, 1, 50, false);
                }

                @Override
                public void onLoadMore() {

                }
            });
        } else {
            organizationAdapter.setData(organizations);
        }
    }

    /**
     * First-page path: replaces any earlier user list. An empty page hides the person list only
     * when organizations are shown; otherwise its visibility is left as it was. The adapter and
     * its paging listener are built once, and later calls only swap the data.
     */
    final void bindUsers(List<User> users) {
        if (rvPerson == null) return;
        if(users==null||users.size()==0){
            if(organizationAdapter!=null && organizationAdapter.data.size()>0){
                rvPerson.setVisibility(View.GONE);
            }
        } else {
            rvPerson.setVisibility(View.VISIBLE);
        }
        if(userAdapter==null){
            userAdapter = new UserAdapter(users);
            userAdapter.setOnItemClickListener((view, user, pos) -> {
                onUserClick(view, user, pos);
            });
            LinearLayoutManager userLayoutManager = new LinearLayoutManager(getContext());
            userLayoutManager.setOrientation(RecyclerView.VERTICAL);
            rvPerson.setLayoutManager(userLayoutManager);
            rvPerson.setAdapter(userAdapter);
            rvPerson.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    LogUtil.debug("ContactFragment", "刷新组织架构和用户信息");
                    fetchOrganizations(parentId, 1, "next");
                    fetchUsers(parentId, 1, 50, false);
                }

                @Override
                public void onLoadMore() {
                    // Pre-increments so the request asks for the next page, e.g. 2 after page 1.
                    // UsersCallback later overwrites currentPage with the server's page, or
                    // decrements it if the request fails.
                    fetchUsers(parentId, ++currentPage, 50, true);
                }
            });
        }else {
            userAdapter.setData(users);
        }

        // The shared star list keeps its content until fetchStarUsers replaces it.
        fetchStarUsers();
    }

    /**
     * Posts the login names as userIds with needPhoto 0 and hands the parsed Result straight to
     * the caller's callback; the queryMainPostUsers tag lets onDestroy cancel it.
     */
    private void fetchMasterPostUsers(List<String> loginNames, HttpCallback<Result<List<User>>> callback) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("userIds", new JSONArray(loginNames));
            jSONObject.put("needPhoto", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/im/getUserInfoByLoginName")
                .tag("queryMainPostUsers")
                .jsonBody(jSONObject)
                .header("Authorization", Config.getVmsToken())
                .async(true)
                .responseType(new TypeToken<Result<List<User>>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(callback);
    }

    /**
     * Cancels any earlier request with the getOrganization tag before sending a new one, and reads
     * the org-scope flag from MMKV on each call. onStart shows the loading dialog; onFinish closes
     * it, scrolls the container to the top and ends both organization-list spinners. A network
     * error shows the pseudo entries alone, while a non-zero code only shows a toast and leaves
     * the list unchanged.
     */
    private void fetchOrganizations(String nodeId, int returnLevel, String queryType) {
        HttpClient.cancel("getOrganization");
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("isNeedOrgScope", MmkvUtils.getBoolean("contact:ShowOrgScope", false));
            jSONObject.put("nodeId", nodeId);
            jSONObject.put("returnLevel", returnLevel);
            jSONObject.put("queryType", queryType);
            jSONObject.put("isactive", 1);
            jSONObject.put("isAddressBook", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getOrganization")
                .header("Authorization", Config.getVmsToken())
                .tag("getOrganization")
                .async(true)
                .jsonBody(jSONObject)
                .responseType(new TypeToken<Result<List<Organization>>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<List<Organization>>>() {

                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showToast(activity, message);
                        showOrganizations(createOrganizationList());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        nsvList.scrollTo(0, 0);
                        LoadingProgressDialog.stopLoading();
                        if (rvOrg != null) {
                            rvOrg.refreshComplete();
                            rvOrg.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(activity, getString(R.string.loading), "getOrganization");
                    }

                    @Override
                    public void onSuccess(Result<List<Organization>> result) {
                        if (result.getCode() == 0) {
                            List<Organization> organizations = result.getData();
                            // Inserting at index 0 keeps the pseudo entries above the real
                            // organizations.
                            organizations.addAll(0, createOrganizationList());
                            showOrganizations(organizations);
                        }else {
                            ToastUtils.showToast(activity, result.getMessage());
                        }
                    }
                });
    }

    /**
     * Root-level start: fetches the root organization, stores its id in parentId, then loads the
     * organizations and the first 50 users under it. On error only the pseudo entries are shown.
     * Unlike fetchOrganizations, its onFinish does not end any refresh spinner.
     */
    private void fetchRootOrganization() {
        HttpClient.get()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getRootOrg")
                .header("Authorization", Config.getVmsToken())
                .tag("getRootOrg")
                .async(true)
                .responseType(new TypeToken<Result<Organization>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<Organization>>() {

                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showToast(activity, message);
                        showOrganizations(createOrganizationList());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        nsvList.scrollTo(0, 0);
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onSuccess(Result<Organization> result) {
                        if (result.getCode() == 0) {
                            parentId = result.getData().getId();
                            fetchOrganizations(parentId, 1, "next");
                            fetchUsers(parentId, 1, 50, false);
                        }else {
                            ToastUtils.showToast(activity, result.getMessage());
                        }
                    }
                });
    }

    /**
     * Loads all stars of the current user in one request, using 10000 rows as the single page.
     * This endpoint takes the login token in a "vmstoken" header instead of Authorization.
     */
    private void fetchStarUsers() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("page", 1);
            jSONObject.put("rows", 10000);
            jSONObject.put("srcLoginName", UserUtils.getLoginName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/im/api/userRelation/starList")
                .header("vmstoken", Config.getVmsToken())
                .tag("getStarUsers")
                .async(true)
                .jsonBody(jSONObject)
                .responseType(new TypeToken<Result<List<StringHolder>>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<List<StringHolder>>>() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.debug("ContactFragment", "加载星标联系人失败：" + message);
                    }

                    @Override
                    public void onSuccess(Result<List<StringHolder>> result) {
                        // A non-zero code keeps the previous shared star list and the adapter's
                        // current flags.
                        if (result.getCode() != 0) {
                            LogUtil.debug("ContactFragment", "加载星标联系人失败：" + result.getMessage());
                            return;
                        }
                        List<StringHolder> starList = result.getData();
                        userAdapter.updateStarStates(starList);
                        // The static list on ContactFragment is shared by every instance, and
                        // onStart and onReturnToTop reapply it at other levels.
                        ContactFragment.starredContacts.clear();
                        ContactFragment.starredContacts.addAll(starList);
                    }
                });

    }

    /**
     * Requests one page of users directly under orgId. The loadMore flag travels in UsersCallback
     * and decides whether the results are appended or replace the list.
     */
    private void fetchUsers(String orgId, int currentPage, int pageRows, final boolean loadMore) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("page", currentPage);
            jSONObject.put("rows", pageRows);
            jSONObject.put("orgId", orgId);
            jSONObject.put("isactive", 1);
            jSONObject.put("isAddressBook", 1);
            jSONObject.put("isNeedOrgScope", MmkvUtils.getBoolean("contact:ShowOrgScope", false));
            jSONObject.put("isShowChildUser", false); // 不显示子部门的用户
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getUser")
                .header("Authorization", Config.getVmsToken())
                .tag("getUser")
                .async(true)
                .jsonBody(jSONObject)
                .responseType(new TypeToken<Result<UsersRes>>() {}.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new UsersCallback(this, loadMore));
    }

    /**
     * Reapplies state that may have changed while another level was on top: the group-apply count
     * (root only) and the star flags from the shared list. Both adapters are used without null
     * checks, so call this only after organizations and users have been bound.
     */
    public void onReturnToTop() {
        LogUtil.debug("ContactFragment", "fragment 回到栈顶");
        if (isRootLevel()) {
            organizationAdapter.updateShowState(groupApplyCount);
        }
        userAdapter.updateStarStates(ContactFragment.starredContacts);
    }

    /**
     * Cancels pending requests by every tag used here, plus the star add and cancel tags, before
     * the fragment goes away.
     */
    @Override
    public void onDestroy() {
        HttpClient.cancel("getRootOrg");
        HttpClient.cancel("getOrganization");
        HttpClient.cancel("getUser");
        HttpClient.cancel("getStarUsers");
        HttpClient.cancel("addStar");
        HttpClient.cancel("cancelStar");
        HttpClient.cancel("queryMainPostUsers");
        super.onDestroy();
    }

    /**
     * Each time the fragment starts, star flags are re-read from the shared list, which another
     * instance may have replaced. This is skipped until bindUsers has created the adapter.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (userAdapter != null) {
            LogUtil.debug("ContactFragment", "更新："+ JsonUtils.toJson(ContactFragment.starredContacts));
            userAdapter.updateStarStates(ContactFragment.starredContacts);
        }
    }

    /**
     * Delivered by EventBus on the main thread; ignored until the user adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTerminalStatus(TerminalStatus status) {
        if (userAdapter != null) {
            userAdapter.updateTerminalStatus(status);
        }
    }

    /**
     * Sticky, so the latest GroupApplyNotify posted before this subscriber registered is still
     * delivered; nested levels ignore it. The count is stored first, so that if the organization
     * adapter is not built yet, onReturnToTop can apply it later.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveGroupApply(final GroupApplyNotify stringEvent) {
        if (!isRootLevel()) {
            return;
        }
        groupApplyCount = stringEvent.getCount();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (organizationAdapter != null) {
                    organizationAdapter.updateShowState(groupApplyCount);
                }
            }
        });
    }

    /**
     * Nested levels take parentId from PARENT_ID; the root instance resolves it through
     * fetchRootOrganization instead.
     */
    @Override
    public void initViews() {
        if (getArguments() != null) {
            parentId = getArguments().getString("PARENT_ID");
        }

        if (isRootLevel()) {
            fetchRootOrganization();
        } else {
            fetchOrganizations(parentId, 1, "next");
            fetchUsers(parentId, 1, 50, false);
        }
    }

    /**
     * Person pull-to-refresh starts off until showOrganizations decides, and the organization list
     * never pages. Change animations are turned off so in-place updates, such as star or terminal
     * status, rebind rows without the cross-fade.
     */
    @Override
    public void initData() {
        rvPerson.setPullRefreshEnabled(false);
        rvOrg.setLoadingMoreEnabled(false);

        if (rvOrg.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) rvOrg.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        if (rvPerson.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) rvPerson.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

}
