/*
 * Shows the selected users, taken from the users_selected argument, in a vertical list that can be
 * reordered by dragging. Confirm puts the adapter's user list into the activity result under
 * "result", with result code 0, and closes the activity. initViews must run before initData,
 * because initData builds the list from selectedUsers. Without arguments the list starts empty.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.adapter.UserSelectorAdapter;
import com.alvoria.phone.model.UserSelector;
import com.mideto.base.log.LogUtil;
import com.mideto.base.view.recyclerview.DragCallback;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;

public class UserSelectedFragment extends BaseFragment {

    @BindView(R.id.rv_user_list)
    RecyclerView rvUserList;

    private ArrayList<UserSelector> selectedUsers;
    private UserSelectorAdapter adapter;

    /**
     * The adapter receives drag callbacks as the DragCallback listener. The ItemTouchHelper is
     * attached after the adapter and layout manager are set.
     */
    private void setupRecyclerView(ArrayList<UserSelector> users) {
        adapter = new UserSelectorAdapter(users);

        //支持移动
        DragCallback dragCallback = new DragCallback();
        dragCallback.setListener(adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvUserList.setLayoutManager(linearLayoutManager);
        rvUserList.setAdapter(adapter);

        itemTouchHelper.attachToRecyclerView(rvUserList);
    }

    /**
     * Returns silently when the fragment has no activity.
     */
    private void setResultData() {
        if (getActivity() == null) return;

        Intent intent = new Intent();
        LogUtil.debug("test", "updateResultData: " + adapter.getUsers().size());
        intent.putExtra("result", adapter != null ? adapter.getUsers() : null);
        getActivity().setResult(0, intent);
    }

    /**
     * The result is set before finish so the calling activity receives the list.
     */
    @OnClick(R.id.btn_confirm)
    public void confirm() {
        if (getActivity() == null) return;

        setResultData();
        getActivity().finish();
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            selectedUsers = getArguments().getParcelableArrayList("users_selected");
        } else {
            selectedUsers = new ArrayList<>();
        }
    }

    @Override
    public void initData() {
        setupRecyclerView(selectedUsers);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_users_selected;
    }
}
