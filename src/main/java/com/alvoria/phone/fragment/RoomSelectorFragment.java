/*
 * Lets the user pick meeting rooms for a time window, either by walking an organization tree with
 * a paged room list beside it or by searching rooms by name, and then hands the chosen set back to
 * the host activity. initViews reads the preselected rooms and the window from the arguments and
 * fires the first organization and room requests. Their callbacks feed showOrganizations and
 * showRooms, which build each adapter on first data and swap the data after that. selectedRooms is
 * the shared selection: markSelected flags loaded rooms against it, taps and select-all edit it,
 * and confirmSelect returns it. Each organization response refreshes the navigation fields that
 * the back icon and back key read.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.model.Organization;
import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.alvoria.phone.activity.BaseActivity;
import com.alvoria.phone.adapter.OrganizationAdapter;
import com.alvoria.phone.adapter.RoomSelectorAdapter2;
import com.alvoria.phone.model.CloudRoomSelector;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.RoomSelectorRes;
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the room list's item-click listener and as the search box's text watcher, so every
 * keystroke and every row tap comes back into this class.
 */
public class RoomSelectorFragment extends BaseFragment implements
        BaseListAdapter.OnItemClickListener<CloudRoomSelector>,
        TextWatcher {

    @BindView(R.id.rv_org)
    XRecyclerView rvOrg;

    @BindView(R.id.rv_person)
    XRecyclerView rvPerson;

    @BindView(R.id.rb_select_all)
    RadioButton rbSelectAll;

    @BindView(R.id.tv_count)
    TextView tvCount;

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.et_search)
    EditText etSearch;

    /**
     * Set from each organization response. It is true when the response is empty or its first
     * entry reports root. It decides whether going up does anything and whether the back key is
     * consumed.
     */
    private boolean atRoot = true;
    /**
     * Taken from the arguments and sent unchanged with every room request. Both stay 0 when no
     * arguments were given.
     */
    private long startTime = 0;
    private long endTime = 0;

    /**
     * Page used only by room load-more. Other room loads request page 1 directly and reset it.
     */
    private int page = 1;

    /**
     * Name filter and node of the last non-load-more room request, reused by load-more.
     */
    private String roomQueryName = null;
    /**
     * Starts as the root node "", matching the first room load in initViews.
     */
    private String roomQueryNodeId = "";

    /**
     * Rooms currently shown. A fresh query replaces the list, a load-more page is appended to it,
     * and select-all picks from it.
     */
    private List<CloudRoomSelector> rooms;

    private OrganizationAdapter orgAdapter;
    private RoomSelectorAdapter2 roomAdapter;

    /**
     * Parent of the first entry in the latest organization response. goUpperLevel loads rooms from
     * it when the tree is visible.
     */
    private String parentId = "";
    /**
     * Node whose children and rooms are shown. It changes on a leaf click and after a "pre"
     * response, and pull-to-refresh and going up reuse it.
     */
    private String currentNodeId = "";
    /**
     * Id of the first entry in the latest organization response. goUpperLevel sends it with "pre"
     * to climb one level.
     */
    private String currentOrgId = "";

    /**
     * Set membership on add follows CloudRoomSelector's own equals/hashCode, while marking and
     * removal below match rooms by id.
     */
    private HashSet<CloudRoomSelector> selectedRooms = new HashSet<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_room_selector;
    }

    @Override
    public void initViews() {

        rooms = new ArrayList<>();

        if (getArguments() != null) {
            List<CloudRoomSelector> selected = getArguments().getParcelableArrayList("room_selected");
            startTime = getArguments().getLong("start_time");
            endTime = getArguments().getLong("end_time");
            if (selected != null) {
                // Copies the passed selection into a set of its own, so later edits never touch
                // the argument list.
                selectedRooms = new HashSet<>(selected);
//                记录传入的已选会议室
                for (CloudRoomSelector selector : selected) {
                    LogUtil.debug("ContactFragment", "选中的会议室：" + selector.getName());
                }
            }
        } else {
            selectedRooms = new HashSet<>();
        }
        // Both first loads start at the root node "", with room page 1 and 50 rows.
        loadOrganizations("", 1, "next");
        loadRooms("", startTime, endTime, 1, 50, false);
    }

    @Override
    public void initData() {

        // Only the room list pages with load-more, and only the tree list refreshes with a pull.
        rvPerson.setPullRefreshEnabled(false);
        rvOrg.setLoadingMoreEnabled(false);

        updateCountText();

        etSearch.addTextChangedListener(this);
        // The touch handler catches taps on the clear icon at the end of the search box.
        etSearch.setOnTouchListener((v, event) -> onSearchTouch(v, event));

//        点击返回键回到上级目录
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setKeyDownListener((keyCode, event) -> onBackKey(keyCode, event));
        }
    }

    /**
     * Appends one load-more page to the adapter that already exists. It does nothing if no first
     * page has built the adapter yet, or if the views are unbound.
     */
    private void refreshRooms(List<CloudRoomSelector> rooms) {
        if (rvPerson == null)
            return;
        if (roomAdapter == null) {
            return;
        } else {
            roomAdapter.addData(rooms);
        }
    }

    /**
     * The first call creates the adapter, layout manager and pull-to-refresh listener; later calls
     * only replace the data. A refresh reloads both lists for currentNodeId.
     */
    private void showOrganizations(List<Organization> orgs) {
        if (rvOrg == null)
            return;
        if (orgAdapter == null) {
            orgAdapter = new OrganizationAdapter(orgs);
            orgAdapter.setOnItemClickListener((v, data, position) -> onOrgClick(v, data, position));

            LinearLayoutManager orgManager = new LinearLayoutManager(getContext());
            orgManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvOrg.setLayoutManager(orgManager);
            rvOrg.setAdapter(orgAdapter);
            rvOrg.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
//                    下拉刷新
                    loadOrganizations(currentNodeId, 1, "next");
                    loadRooms(currentNodeId, startTime, endTime, 1, 50, false);
                }

                @Override
                public void onLoadMore() {

                }
            });
        } else {
            orgAdapter.setData(orgs);
        }
    }

    /**
     * Built like showOrganizations. Load-more bumps page and reuses the last query's name and
     * node, so after a search for "A" the next page asks for "A" page 2 rather than a plain node
     * listing.
     */
    private void showRooms(List<CloudRoomSelector> rooms) {
        if (rvPerson == null)
            return;
        if (roomAdapter == null) {
            roomAdapter = new RoomSelectorAdapter2(rooms);
            roomAdapter.setOnItemClickListener(this);

            LinearLayoutManager personManager = new LinearLayoutManager(getContext());
            personManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvPerson.setLayoutManager(personManager);
            rvPerson.setAdapter(roomAdapter);
            rvPerson.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
//                    下拉刷新
                    loadOrganizations(currentNodeId, 1, "next");
                    loadRooms(currentNodeId, startTime, endTime, 1, 50, false);
                }

                @Override
                public void onLoadMore() {
//                    上拉加载更多
                    page++;
                    requestRooms(roomQueryName, roomQueryNodeId, startTime, endTime, page, 50, true);
                }
            });
        } else {
            roomAdapter.setData(rooms);
        }
    }

    /**
     * A room counts as occupied in the window when it has at least one busy entry. A null list
     * counts as free.
     */
    private boolean isBusy(CloudRoomSelector room) {
        return room.getBusyInfo() != null && room.getBusyInfo().size() > 0;
    }

    /**
     * A leaf becomes the current node, and its organizations and rooms are reloaded. Any other
     * node hides the tree and loads only that node's rooms while currentNodeId stays as it was, so
     * going up afterward just shows the tree again.
     */
    private void onOrgClick(View v, Organization data, int position) {
        if ((data).getLeafNode()) {
//            已下钻到叶子节点
            currentNodeId = (data).getId();

            loadOrganizations(currentNodeId, 1, "next");
            loadRooms(currentNodeId, startTime, endTime, 1, 50, false);
        } else {
//            下钻
            rvOrg.setVisibility(View.GONE);
            loadRooms((data).getId(), startTime, endTime, 1, 50, false);
        }
    }

    private boolean onSearchTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
//            点击关闭按钮 清空搜索框并重新加载数据
            if (etSearch.getCompoundDrawables()[2] != null && event.getX() >= etSearch.getWidth() - etSearch.getCompoundDrawables()[2].getBounds().width()) {
                // Clearing the text fires onTextChanged, which starts a name search for "". The
                // loadRooms call below cancels it under the shared getRoom tag and loads the root
                // instead.
                etSearch.setText("");
                etSearch.clearFocus();
                Drawable search = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, activity.getTheme());
                if (search != null)
                        search.setBounds(0, 0, search.getMinimumWidth(), search.getMinimumHeight());
                etSearch.setCompoundDrawables(search, null, null, null);

                rvOrg.setVisibility(View.VISIBLE);
                loadOrganizations("", 1, "next");
                loadRooms("", startTime, endTime, 1, 50, false);
                // Consumes the tap, so the box does not handle the touch itself.
                return true;
            }
        }
        return false;
    }

    private boolean onBackKey(int keyCode, KeyEvent event) {
        goUpperLevel();
        // goUpperLevel only starts requests, so this reads atRoot from before the response
        // arrives. At the root the key is left unconsumed and the activity handles back itself.
        return !atRoot;
    }

    /**
     * 获取树形目录
     *
     * @param nodeId      节点ID
     * @param returnLevel 返回层级
     * @param queryType   查询方式，next下钻，pre上级
     */
    private void loadOrganizations(String nodeId, int returnLevel, String queryType) {
        JSONObject hashMap = new JSONObject();
        try {
            // The scope flag comes from local key-value storage and defaults to false.
            hashMap.put("isNeedOrgScope", MmkvUtils.getBoolean("contact:ShowOrgScope", false));
            hashMap.put("nodeId", nodeId);
            hashMap.put("returnLevel", returnLevel);
            hashMap.put("queryType", queryType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getOrganization")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("getOrganization")
                .json(true)
                .jsonBody(hashMap)
                .responseType(new TypeToken<Result<List<Organization>>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<List<Organization>>>() {
                    @Override
                    public void onError(int httpErrorCode, String errorMsg) {
                        ToastUtils.showShortToast(getContext(), errorMsg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (rvOrg != null) {
                            // Ends both the refresh and load-more indicators whether the call
                            // succeeded or failed. The null check covers callbacks that arrive
                            // after the views are unbound.
                            rvOrg.refreshComplete();
                            rvOrg.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onSuccess(Result<List<Organization>> result) {
                        if (result.getCode() == 0) {
                            atRoot = result.getData() == null || result.getData().isEmpty();
                            // An empty result shows only that the root is reached. The tree keeps
                            // its previous rows because showOrganizations is not called.
                            if (atRoot) {
                                ivBack.setVisibility(View.GONE);
                            } else {
                                Organization first = result.getData().get(0);
                                if ("pre".equals(queryType)) {
                                    // After climbing with "pre", the parent of the returned level
                                    // becomes the node that refresh and going up work from.
                                    currentNodeId = first.getParentId();
                                }
                                parentId = first.getParentId();
                                currentOrgId = first.getId();
                                // The root flag of the first entry overrides the value derived
                                // from the empty check above.
                                atRoot = first.getRoot();
                                ivBack.setVisibility(atRoot ? View.GONE : View.VISIBLE);
                                showOrganizations(result.getData());
                            }
                        } else {
                            ToastUtils.showShortToast(getContext(), result.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取会议室列表
     * @param nodeId    部门节点ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param page      当前页码
     * @param rows      页大小
     * @param isLoadMore 是否为加载更多
     */
    private void loadRooms(String nodeId, long startTime, long endTime, int page, int rows, boolean isLoadMore) {
        // Browsing by node sends a null name, so it is not a name search.
        requestRooms(null, nodeId, startTime, endTime, page, rows, isLoadMore);
    }

    /**
     * 根据条件获取会议室列表
     *
     * @param orgTitle  会议室名称
     * @param nodeId    部门节点ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    private void requestRooms(String orgTitle, String nodeId, long startTime, long endTime, int page, int rows, boolean isLoadMore) {
        // A fresh query cancels room requests still in flight, so a stale page cannot overwrite
        // newer results. Typing "a" then "ab" drops the "a" request. It also resets paging and
        // records the query that load-more will repeat.
        if (!isLoadMore) {
            HttpClient.cancel("getRoom");
            this.page = 1;
            roomQueryName = orgTitle;
            roomQueryNodeId = nodeId;
        }
        JSONObject params = new JSONObject();

        try {
            params.put("name", orgTitle);
            params.put("page", page);
            params.put("rows", rows);
            params.put("orgId", nodeId);
            params.put("startTime", startTime);
            params.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.getInstance()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getRoom")
                .addHeader("Authorization", Config.getVmsToken())
                .tag("getRoom")
                .json(true)
                .jsonBody(params)
                .responseType(new TypeToken<Result<RoomSelectorRes>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<RoomSelectorRes>>() {
                    @Override
                    public void onError(int httpErrorCode, String errorMsg) {
                        ToastUtils.showShortToast(getContext(), errorMsg);
                        if (isLoadMore) {
                            // Rolls a failed load-more back one page. If page 3 fails the field
                            // returns to 2, and the next load-more asks for 3 again.
                            RoomSelectorFragment.this.page = page - 1;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (rvPerson != null) {
                            // The room list turns off pull-refresh, so only the load-more
                            // indicator needs ending here.
                            rvPerson.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onSuccess(Result<RoomSelectorRes> result) {
                        if (result.getCode() == 0) {
                            List<CloudRoomSelector> res = result.getData().getRows();
                            if (isLoadMore) {
//                                判断返回的数据是否有效
                                if (res.size() != 0) {
                                    markSelected(res);
                                    rooms.addAll(res);
                                    refreshRooms(res);
                                } else {
                                    ToastUtils.showToast(getActivity(), getStringSafely(R.string.no_more));
                                }
                            } else {
                                // A fresh query replaces the list, and the marked list becomes the
                                // new data source for select-all.
                                rooms = markSelected(res);
                                showRooms(rooms);
                            }
                        } else {
                            ToastUtils.showShortToast(getContext(), result.getMessage());
                        }
                    }
                });

    }

    /**
     * 根据已选列表标记出已选的会议室
     *
     * @param rooms
     */
    private List<CloudRoomSelector> markSelected(List<CloudRoomSelector> rooms) {
        for (CloudRoomSelector room : rooms) {
//            设置默认状态为false，状态未选中
            room.setSelected(false);
            for (CloudRoomSelector cloudRoomSelector : selectedRooms) {
                if (TextUtils.equals(cloudRoomSelector.getId(), room.getId())) {
                    room.setSelected(true);
                }
            }
        }
        return rooms;
    }

    /**
     * 修改已选中会议室的统计数字
     */
    private void updateCountText() {
        if (selectedRooms != null) {
            // Puts the selection size into the count string resource. A null set shows 0.
            tvCount.setText(String.format(getStringSafely(R.string.selected_room_count), selectedRooms.size()));
        } else {
            tvCount.setText(String.format(getStringSafely(R.string.selected_room_count), 0));
        }
    }

    /**
     * 将选中的会议室返回给上级Activity
     */
    private void returnSelection() {
        if (getActivity() != null) {
            Intent data = new Intent();
            data.putExtra("result", new ArrayList<>(selectedRooms));
            // Returns the selection as a new ArrayList under "result" with result code 2.
            getActivity().setResult(2, data);
        }
    }

    @OnClick(R.id.btn_confirm)
    public void confirmSelect() {
        returnSelection();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(View v, CloudRoomSelector data, int position) {
        View iconView = v.findViewById(R.id.rb_select);
        if (iconView == null)
            return;
        RadioButton rb = (RadioButton) iconView;
        // A row without the rb_select view is ignored.
        boolean checked = rb.isChecked();
        rb.setChecked(!checked);
        if (!checked) {
//            不选中的情况下选中，将会议室加入已选列表
            LogUtil.debug("ContactFragment", "添加：" + (data).getName());
            selectedRooms.add((data));
        } else {
//            选中的情况下不选中，将会议室移除已选列表
            LogUtil.debug("ContactFragment", "移除：" + (data).getName());
            for (Iterator<CloudRoomSelector> iterator = selectedRooms.iterator(); iterator.hasNext(); ) {
                CloudRoomSelector entry = iterator.next();
                if (entry.getId().equals((data).getId())) {
                    iterator.remove();
                }
            }
        }
        updateCountText();
    }

    @OnClick(R.id.tv_select_all)
    public void selectAll() {
        // The state of the select-all button decides which way to toggle. Clearing empties the
        // whole selection, including rooms not in the current list.
        if (rbSelectAll.isChecked()) {
//            全选按钮已被选中，此时点击按钮会全部取消选中
            rbSelectAll.setChecked(false);
            selectedRooms = new HashSet<>();
            if (roomAdapter != null) {
                roomAdapter.selectAll(false);
            }
        } else {
//            全选按钮未被选中，此时点击按钮会全部选中，被占用的会议室除外
            rbSelectAll.setChecked(true);
            // Selecting replaces the set with the free rooms of the current list, so earlier picks
            // from other nodes or searches are dropped.
            selectedRooms = new HashSet<>();
            for (CloudRoomSelector room : rooms) {
                if (!isBusy(room)) {
//   这里过滤了被占用状态的会议室
                    selectedRooms.add(room);
                }
            }
            if (roomAdapter != null) {
                roomAdapter.selectAll(true);
            }
        }
        updateCountText();
    }

    @OnTouch(R.id.rb_select_all)
    public boolean touchSelectAllRadioButton(MotionEvent event) {
        // One tap selects or clears once, on release. The touch is consumed, so the radio button
        // does not toggle itself against selectAll.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectAll();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still in flight under both tags once the fragment is destroyed.
        HttpClient.cancel("getOrganization");
        HttpClient.cancel("getRoom");
    }

    @OnClick(R.id.iv_back)
    public void goUpperLevel() {
        // At the root nothing happens. The back key still returns unconsumed there.
        if (!atRoot) {
            // A hidden tree follows a non-leaf click or a search. Showing it again and reloading
            // currentNodeId's rooms is enough, because the tree rows were never replaced.
            if (rvOrg.getVisibility() == View.GONE) {
                rvOrg.setVisibility(View.VISIBLE);
                loadRooms(currentNodeId, startTime, endTime, 1, 50, false);
            } else {
                // Otherwise it loads the parent's rooms and asks for the level above currentOrgId.
                // The "pre" response then moves currentNodeId up.
                loadRooms(parentId, startTime, endTime, 1, 50, false);
                loadOrganizations(currentOrgId, 1, "pre");
            }
        }
    }

    /**
     * 根据输入的名称搜索会议室
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change, including clearing in onSearchTouch, hides the tree and back icon, shows
        // the clear icon, and searches by name across all nodes from page 1.
        rvOrg.setVisibility(View.GONE);
        ivBack.setVisibility(View.GONE);
        Drawable cancel = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel_search, activity.getTheme());
        if (cancel != null)
            cancel.setBounds(0, 0, cancel.getMinimumWidth(), cancel.getMinimumHeight());
        etSearch.setCompoundDrawables(null, null, cancel, null);

        requestRooms(s.toString(), "", startTime, endTime, 1, 50, false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
