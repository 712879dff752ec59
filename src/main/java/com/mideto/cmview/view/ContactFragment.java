/*
 * Shows one level of an organization directory as a paged list: sub-organizations first, then
 * users. Tapping a user row hands its call number to CmEngine.callConference. initData reads the
 * server, token, parent id, invited users and video flag from the arguments, then refresh runs a
 * request chain: an optional root-organization lookup, then the organization list, then the first
 * page of users. The request callbacks rewrite the adapter, and currentPage is shared between the
 * user requests and the pull-up handler. Tapping an organization row goes to the listener, so a
 * caller can open the next level.
 */
package com.mideto.cmview.view;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.Organization;
import api.model.Result;
import api.model.UsersRes;

import app.res.id.LayoutRes;
import app.res.id.StringRes;
import app.res.id.ViewIds;

import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.XRecyclerView;
import com.mideto.cmview.core.CmEngine;
import com.mideto.cmview.core.ContactItem;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends BaseFragment {

    private OrgUserListAdapter adapter;
    private XRecyclerView recyclerView;
    private OnContactSelectedListener listener;
    private String serverUrl;
    private String authToken;
    /**
     * Empty means the root must be looked up first; loadRootOrganization then stores the root id
     * here, so later refreshes and load-more requests use it.
     */
    private String parentId;
    private List<String> invitedUsers;
    private boolean videoCall;
    /**
     * Page of users last loaded; onLoadMore pre-increments it, and loadUsers either overwrites it
     * with the server's page or rolls it back on error.
     */
    private int currentPage = 1;
    /**
     * Rows asked for in each user request.
     */
    private int pageSize = 50;

    public ContactFragment() {
    }
    /**
     * Resetting currentPage to 1 makes the user request issued after the organization list start
     * again from the first page.
     */
    private void refresh(){
        currentPage = 1;
        if(TextUtils.isEmpty(parentId))
            loadRootOrganization();
        else{
            // The organization response replaces the whole list, then the users are appended.
            loadOrganizations(parentId,1,"next");
        }

    }
    /**
     * 获取组织架构
     */
    private void loadOrganizations(String nodeId, int returnLevel, String queryType) {
        // Asks the server for the child organizations of nodeId; returnLevel and queryType are
        // passed through as given, and refresh uses 1 and "next".
        JSONObject payload = new JSONObject();
        try {
            payload.put("isNeedOrgScope", false);
            payload.put("nodeId", nodeId);
            payload.put("returnLevel", returnLevel);
            payload.put("queryType", queryType);
            payload.put("isactive", 1);
            payload.put("isAddressBook", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The TypeToken keeps the generic Result<List<Organization>> type, so ResultParser can
        // build the nested list.
        Type type = new TypeToken<Result<List<Organization>>>(){}.getType();
        // The same tag is given to the loading dialog in onStart, so cancelling that dialog
        // cancels this request through HttpClient.cancelTag.
        HttpClient.post()
                .url(serverUrl +  "/admin/api/v2/associated/getOrganization")
                .addHeader("Authorization", authToken)
                .tag("getOrganization")
                .enabled(true)
                .jsonBody(payload)
                .resultType(type)
                .parser(new ResultParser<>())
                .build().enqueue(new HttpCallback<Result<List<Organization>>>() {
            @Override
            public void onSuccess(Result<List<Organization>> orgsRes) {
                // Every organization response clears the adapter; the users are asked for after it.
                adapter.clearData();
                if (orgsRes.getData() != null) {
                    List<ContactItem> contacts = ContactItem.fromOrganizations(orgsRes.getData());
                    // Organizations are inserted at position 0, ahead of any user rows loaded
                    // later.
                    adapter.insertData2(0, contacts);
                }
            }

            @Override
            public void onError(int statusCode, String message) {
            }

            @Override public void onStart(){
                super.onStart();
                LoadingProgressDialog.showLoading(activity,getString(StringRes.loading),"getOrganization");
            }
            @Override public void onFinish(){
                super.onFinish();
                LoadingProgressDialog.stopLoading();
                // Users are requested from onFinish rather than onSuccess, with loadMore false, so
                // the list's refresh indicator is closed when that request finishes.
                loadUsers(nodeId,currentPage,pageSize,false);
            }
        });
    }
    /**
     * Looks up the root organization when no parentId was supplied; only a response code of 0
     * continues to loadOrganizations, and any other code or an error ends the chain here. No
     * loading dialog is shown for this request.
     */
    private void loadRootOrganization(){
        Type type = new TypeToken<Result<Organization>>(){}.getType();
        HttpClient.get()
                .url(serverUrl +  "/admin/api/v2/associated/getRootOrg")
                .addHeader("Authorization", authToken)
                .tag("getRootOrg")
                .enabled(true)
                .responseType(type)
                .converter(new ResultParser<>())
                .build().enqueue(new HttpCallback<Result<Organization>>() {
            @Override
            public void onSuccess(Result<Organization> orgsRes) {
               if(orgsRes.getCode().intValue() == 0) {
                   parentId = orgsRes.getData().getId();
                   loadOrganizations(parentId,1,"next");
               }
            }

            @Override
            public void onError(int statusCode, String message) {
            }

            @Override public void onFinish(){
                super.onFinish();
            }
        });
    }
    /**
     * Fetches one page of users directly under orgId (isShowChildUser false) and appends them
     * after the rows already in the adapter. Example: with currentPage 2, onLoadMore calls
     * loadUsers(parentId, 3, 50, true).
     */
    private void loadUsers(String orgId, int page, int rows,boolean loadMore) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("page",page);
            payload.put("rows",rows);
            payload.put("orgId",orgId);
            payload.put("isactive",1);
            payload.put("isAddressBook",1);
            payload.put("isNeedOrgScope",false);
            payload.put("isShowChildUser",false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Type type = new TypeToken<Result<UsersRes>>(){}.getType();
        HttpClient.post()
                .url(serverUrl +  "/admin/api/v2/associated/getUser")
                .addHeader("Authorization", authToken)
                .tag("getUser")
                .enabled(true)
                .jsonBody(payload)
                .resultType(type)
                .parser(new ResultParser<>())
                .build().enqueue(new HttpCallback<Result<UsersRes>>() {
            @Override
            public void onSuccess(Result<UsersRes> orgsRes) {
                if (orgsRes.getData() != null) {
                    // The page number reported by the server replaces the local counter, so the
                    // next load-more asks for the page after it.
                    currentPage = orgsRes.getData().getCurrentPage();
                    // invitedUsers goes to ContactItem.fromUsers along with the rows when each
                    // contact item is built.
                    List<ContactItem> contacts = ContactItem.fromUsers(orgsRes.getData().getRows(),invitedUsers);
                    adapter.insertData2(adapter.getItemCount(),contacts);
                }
            }

            @Override
            public void onError(int statusCode, String message) {
                if (loadMore) {
                    // Undoes the pre-increment done in onLoadMore: a failed request for page 3
                    // sets currentPage back to 2, so the next pull-up asks for page 3 again.
                    currentPage = page - 1;
                }
            }

            @Override public void onStart(){
                super.onStart();
                LoadingProgressDialog.showLoading(activity,getString(StringRes.loading),"getUser");
            }
            @Override public void onFinish(){
                super.onFinish();
                // Closes whichever indicator started this request: load-more for paging, refresh
                // for the first page.
                if(loadMore){
                    recyclerView.loadMoreComplete();
                }
                else
                    recyclerView.refreshComplete();
                LoadingProgressDialog.stopLoading();
            }
        });
    }

    public void setOnContactSelectedListener(OnContactSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_contact_list_call;
    }

    @Override
    public void initData() {
        // The adapter and layout manager are set up before refresh(), so the request callbacks
        // find an adapter to fill.
        recyclerView = rootView.findViewById(ViewIds.rv_contact);
        adapter = new OrgUserListAdapter(new ArrayList<>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // getArguments() must be non-null. ContactSelectorFragment passes a copy of its own bundle
        // with parentId set.
        serverUrl = getArguments().getString("serverUrl");
        authToken = getArguments().getString("auth");
        //通过此参数来确定是否需要加载更上层数据  组织、用户
        parentId = getArguments().getString("parentId");
        invitedUsers = getArguments().getStringArrayList("invitedUsers");
        // Decides between video and voice in callConference; getBoolean gives false when the key
        // is absent.
        videoCall = getArguments().getBoolean("video");
        refresh();
    }

    @Override
    public void initViews() {
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<ContactItem>() {
            @Override
            public void onItemClick(View view, ContactItem data, int position) {
                // Type 0 rows go to the listener, and ContactSelectorFragment opens them as a new
                // level; rows of any other type are treated as callees.
                if(data.getType()==0) {
                    if (listener != null) {
                        listener.onContactSelected(data);
                    }
                }else{
                    // A row already marked selected is ignored, so repeated taps do not start
                    // another call; replaceItem passes the updated item back to the adapter.
                    if(!data.isSelected()) {
                        data.setSelected(true);
                        adapter.replaceItem(data);
                        List<String> calleeList = new ArrayList<>();
                        // A row without a call number still triggers callConference, with an empty
                        // callee list.
                        if(data.getCallNumber()!=null)
                            calleeList.add(data.getCallNumber());
                        CmEngine.getInstance().callConference(calleeList, videoCall);
                    }
                }
            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //下拉刷新
                //通过此参数来确定是否需要加载更上层数据  组织、用户
                refresh();
            }

            @Override
            public void onLoadMore() {
                //加载更多
                loadUsers(parentId,++currentPage,pageSize,true);
            }
        });
    }

    /**
     * 用于通过点击加载更下层部门或用户数据的监听
     */
    public interface OnContactSelectedListener{
        /**
         * Called with the tapped row when its type is 0.
         */
        public void onContactSelected(ContactItem contactItem);
    }
}
