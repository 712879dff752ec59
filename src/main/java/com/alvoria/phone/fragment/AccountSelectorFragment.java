/*
 * Shows a pageable, searchable list of cloud room accounts fetched from the cloud-room admin
 * endpoint, and lets the user pick one to hand back to the calling activity. Fragment arguments
 * fix the account type, the time window, the preselected account and whether picking is enabled;
 * initViews then loads page 1. Every load, refresh, load-more or search keystroke goes through
 * requestAccounts, which tags the call with requestSeq so that only the newest response touches
 * the list. Each page passes through markSelected before showAccounts replaces the list or
 * refreshAccounts appends to it. The confirm button returns selectedAccount through setResult and
 * finishes the activity.
 */
package com.alvoria.phone.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.model.CloudRoom;
import api.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.adapter.RoomSelectorAdapter;
import com.alvoria.phone.model.CloudRoomSelector;
import com.alvoria.phone.model.CloudRoomSelectorRes;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSelectorFragment extends BaseFragment implements BaseListAdapter.OnItemClickListener<CloudRoomSelector>, TextWatcher {

    @BindView(R.id.rv_accounts)
    MRecyclerView rvAccounts;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.group_confirm)
    Group confirmViews;

    /**
     * Created by the first showAccounts call that finds a bound view; later full loads only swap
     * its data.
     */
    private RoomSelectorAdapter adapter;
    // 当前查询出来的帐号类型
    private int accountType;
    /**
     * Query window sent unchanged as startTime and endTime with every request; both stay 0 when
     * the arguments lack them.
     */
    private long startTime;
    private long endTime;
    /**
     * Sent as "userid"; it is null when accountType is 0, and JSONObject.put with a null value
     * drops the key from the request body.
     */
    private String userId;
    /**
     * Page number last reported by the server. Load-more pre-increments it before sending, so
     * after page 2 the request asks for page 3, and a failed load-more writes 3 - 1 = 2 back.
     */
    private int currentPage = 1;
    // 最近一次发出的请求序号
    private int requestSeq;
    // 是否显示List选中标识
    private boolean chooseEnable;
    // 当前选中的帐号
    private CloudRoomSelector selectedAccount;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enterprice_selector;
    }

    @Override
    public void initViews() {
        // Without arguments the fields keep their defaults (type 0, window 0 to 0, no selection,
        // picking disabled) and the first load still runs.
        if (getArguments() != null) {
            selectedAccount = getArguments().getParcelable("account_selected");
            accountType = getArguments().getInt("account_type", 0);
            startTime = getArguments().getLong("start_time", 0);
            endTime = getArguments().getLong("end_time", 0);
            chooseEnable = getArguments().getBoolean("choose_enable", true);
            userId = accountType == 0 ? null : MmkvUtils.getString("sp_userid", "");
        }
        // First page of 50 with no keyword.
        loadAccounts(accountType, startTime, endTime, 1, 50, false);
    }

    @Override
    public void initData() {
        // The confirm group shows only when picking is enabled, the same flag passed to the
        // adapter's setSelectable in showAccounts.
        confirmViews.setVisibility(chooseEnable ? View.VISIBLE : View.GONE);
        etSearch.addTextChangedListener(this);
        etSearch.setOnTouchListener(((v, event) -> onSearchTouch(v, event)));
    }

    // 显示帐号
    private void showAccounts(List<CloudRoomSelector> accounts) {
        // The view fields are nulled when the bindings are cleared, so a response arriving after
        // that is dropped here.
        if (rvAccounts == null) {
            return;
        }
        if (adapter == null) {
            adapter = new RoomSelectorAdapter(accounts);
            adapter.setSelectable(chooseEnable);
            adapter.setOnItemClickListener(this);
            LinearLayoutManager llm = new LinearLayoutManager(activity);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            rvAccounts.setLayoutManager(llm);
            rvAccounts.setAdapter(adapter);
            rvAccounts.setOnRefreshListener(new MRecyclerView.OnRefreshListener() {
                @Override
                public void onRefresh2() {
                    // Pull-to-refresh restarts at page 1 with the current search text and replaces
                    // the list.
                    requestAccounts(etSearch.getText().toString(), accountType, startTime, endTime, 1, 50, false);
                }

                @Override
                public void onLoadMore() {
                    // Load-more asks for the next page and appends it; the page field is then
                    // taken from the response, or stepped back on failure.
                    requestAccounts(etSearch.getText().toString(), accountType, startTime, endTime, ++currentPage, 50, true);
                }
            });
        } else {
            adapter.setData(accounts);
        }
    }

    // 显示帐号
    private void refreshAccounts(List<CloudRoomSelector> accounts) {
        if (rvAccounts == null) {
            return;
        }
        if (adapter != null) {
            adapter.addData(accounts);
        }
    }

    private boolean onSearchTouch(View v, MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; a finger lifted within its
        // width of the right edge counts as a tap on the clear icon. Example: a 600 px field with
        // a 48 px icon accepts x from 552 up.
        if (event.getAction() == MotionEvent.ACTION_UP &&
                etSearch.getCompoundDrawables()[2] != null &&
                event.getX() >= etSearch.getWidth() - etSearch.getCompoundDrawables()[2].getBounds().width()
        ) {
            // setText fires onTextChanged, which sets the clear icon and sends a request for the
            // empty keyword; the lines below put the search icon back on the left and send a
            // keyword-less load, whose higher sequence number makes the earlier response be
            // ignored.
            etSearch.setText("");
            etSearch.clearFocus();
            Drawable search = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_search, activity.getTheme());
            if (search != null) {
                search.setBounds(0, 0, search.getMinimumWidth(), search.getMinimumHeight());
            }
            etSearch.setCompoundDrawables(search, null, null, null);
            loadAccounts(accountType, startTime, endTime, 1, 50, false);
            // Returning true consumes the touch, so the field does not handle it further.
            return true;
        }
        return false;
    }

    /**
     * Passes a null keyword, so the "name" key is left out of the request.
     */
    private void loadAccounts(int accountType, long startTime, long endTime, int currentPage, int pageSize, boolean loadMore) {
        requestAccounts(null, accountType, startTime, endTime, currentPage, pageSize, loadMore);
    }

    private void requestAccounts(String keyword, int accountType, long startTime, long endTime, int currentPage, int pageSize, boolean loadMore) {
        // Each call takes a new number; callbacks compare it with requestSeq and drop themselves
        // if a later request was sent. Example: typing two letters quickly sends requests 5 and 6,
        // and only 6 may update the list.
        final int seq = ++requestSeq;
        JSONObject params = new JSONObject();
        try {
            params.put("name", keyword);
            params.put("type", accountType);
            params.put("startTime", startTime);
            params.put("endTime", endTime);
            params.put("page", currentPage);
            params.put("rows", pageSize);
            params.put("userid", userId);
        } catch (JSONException e) {
            // A failed put only logs the stack trace; the request is still sent with the keys set
            // so far.
            e.printStackTrace();
        }
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/api/v2/cloudRoom/getCloudRoom").
                addHeader("Authorization", Config.getVmsToken()).tag("queryCloudRoom").json(true).params(params)
                .resultType(new TypeToken<Result<CloudRoomSelectorRes>>() {
                }.getType()).parser(new ResultParser<>()).build()
                .enqueue(new HttpCallback<Result<CloudRoomSelectorRes>>() {
                    @Override
                    public void onSuccess(Result<CloudRoomSelectorRes> result) {
                        if (seq != requestSeq) {
                            return;
                        }
                        if (result.getCode() == 0) {
                            CloudRoomSelectorRes data = result.getData();
                            List<CloudRoomSelector> roomList = data.getCloudRooms();
                            if (loadMore) {
                                // An empty load-more page only shows the no-more toast; the list
                                // stays as it is.
                                if (roomList.size() == 0) {
                                    ToastUtils.showToast(activity, getStringSafely(R.string.no_more));
                                } else {
                                    refreshAccounts(markSelected(roomList));
                                }
                            } else {
                                showAccounts(markSelected(roomList));
                            }
                            // The server's page number overwrites the local counter, also after
                            // full loads that asked for page 1.
                            AccountSelectorFragment.this.currentPage = result.getData().getCurrentPage();
                        } else {
                            ToastUtils.showToast(activity, result.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (seq != requestSeq) {
                            return;
                        }
                        ToastUtils.showToast(activity, msg);
                        // A failed load-more keeps the list and steps the page counter back. Any
                        // other failure replaces the list with an empty one.
                        if (loadMore) {
                            // currentPage here is the parameter of requestAccounts, the page that
                            // was asked for, not the field.
                            AccountSelectorFragment.this.currentPage = currentPage - 1;
                        } else {
                            showAccounts(new ArrayList<>());
                        }
                    }

                    @Override
                    public void onFinish() {
                        // This callback does not check the sequence number, so a stale request
                        // finishing also closes the loading dialog and ends the refresh and
                        // load-more indicators.
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                        if (rvAccounts != null) {
                            rvAccounts.refreshComplete();
                            rvAccounts.loadComplete();
                        }
                    }
                });
    }

    /**
     * Resets the flag on every item of the page so only the one whose id equals the current
     * selection's id shows as chosen; with no selection all are cleared. The same list is
     * returned, changed in place.
     */
    private List<CloudRoomSelector> markSelected(List<CloudRoomSelector> roomList) {
        for (CloudRoomSelector selector : roomList) {
            // 如果当前帐号正好是选中的列再标识为选中状态
            if (selectedAccount != null && selectedAccount.getId().equals(selector.getId())) {
                selector.setSelected(Boolean.TRUE);
            } else {
                selector.setSelected(Boolean.FALSE);
            }
        }
        return roomList;
    }

    @Override
    public void onItemClick(View v, CloudRoomSelector item, int position) {
        // 占用的帐号需要提供占用帐号的详情
        if (item.getBusyInfo() != null && item.getBusyInfo().size() > 0) {
            // Only the first busy entry is shown in the occupancy dialog.
            CloudRoom.BusyInfo busyInfo = item.getBusyInfo().get(0);
            new NormalDialog(activity)
                    .setTitle(getStringSafely(R.string.meeting_occupancy_details))
                    .setContent(R.layout.dialog_account_occupancy_detail)
                    .noButtonHide(true)
                    .setLimitWidth(false)
                    .setOnCreateListener(new NormalDialog.OnCreateListener() {
                        @Override
                        public void onCreated(View parentView, Dialog dialog) {
                            TextView tvMeetingTitle = dialog.findViewById(R.id.tv_meeting_title);
                            TextView tvMeetingStartTime = dialog.findViewById(R.id.tv_meeting_start_time);
                            TextView tvMeetingEndTime = dialog.findViewById(R.id.tv_meeting_end_time);
                            TextView tvBookingUser = dialog.findViewById(R.id.tv_booking_user);
                            TextView tvBookingUserEmail = dialog.findViewById(R.id.tv_booking_user_email);
                            TextView tvBookingUserPhone = dialog.findViewById(R.id.tv_booking_user_phone);

                            tvMeetingTitle.setText(busyInfo.getDescription());
                            // Start and end times are formatted with the pattern yyyy-MM-dd HH:mm.
                            tvMeetingStartTime.setText(DateUtils.formatDate(busyInfo.getStartTime(), "yyyy-MM-dd HH:mm"));
                            tvMeetingEndTime.setText(DateUtils.formatDate(busyInfo.getEndTime(), "yyyy-MM-dd HH:mm"));
                            tvBookingUser.setText(busyInfo.getUserName());
                            tvBookingUserEmail.setText(busyInfo.getUserEmail());
                            tvBookingUserPhone.setText(busyInfo.getUserMobilephone());
                        }
                    })
                    .setYesOnclickListener(getStringSafely(R.string.dialog_confirm), (view, dialog) -> {
                        dialog.dismiss();
                    }).show();
        } else {
            // 选中操作
            this.selectedAccount = item;
            // The clicked row's radio button is checked directly, then the adapter receives the
            // item through selectRoom.
            RadioButton radioButton = v.findViewById(R.id.rb_select);
            if (radioButton != null) {
                radioButton.setChecked(true);
            }
            adapter.selectRoom(item);
        }
    }

    @OnClick(R.id.btn_confirm)
    public void confirmSelect() {
        // The result is set before finish so the calling activity receives it.
        returnSelection();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void returnSelection() {
        if (getActivity() != null) {
            Intent intent = new Intent();
            // Carries null when nothing was preselected or clicked; the result code passed is 1.
            intent.putExtra("result", selectedAccount);
            getActivity().setResult(1, intent);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text change, including deleting down to empty, puts the clear icon on the right and
        // searches from page 1 with the whole current text.
        Drawable search = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cancel_search, activity.getTheme());
        if (search != null) {
            search.setBounds(0, 0, search.getMinimumWidth(), search.getMinimumHeight());
        }
        etSearch.setCompoundDrawables(null, null, search, null);
        requestAccounts(s.toString(), accountType, startTime, endTime, 1, 50, false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
