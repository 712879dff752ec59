/*
 * Hosts a stack of ContactListSelectorFragment levels in a child fragment manager, adding a level
 * for each organization clicked and popping one on back. It owns the selected set: user clicks,
 * select all and the search screen's result all change it, and on each back stack change the set
 * is pushed to the level now on top so its rows match. The count label follows the set, and
 * confirm returns it as an activity result and through SelectionCallback.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import api.model.Organization;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;

import com.alvoria.phone.activity.BaseActivity;
import com.alvoria.phone.activity.SearchContactSelectorActivity;
import com.alvoria.phone.model.UserSelector;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactSelectorFragment extends BaseFragment implements ContactListSelectorFragment.ItemClickListener, FragmentManager.OnBackStackChangedListener {
    public interface SelectionCallback {
        void onSelected(HashSet<UserSelector> users);
    }

    private SelectionCallback listener;
    /**
     * Levels keep the set object they were given, so after this field is reassigned a level sees
     * the new set only once setSelectedUsers is called on it, as onBackStackChanged does.
     */
    private HashSet<UserSelector> selectedUsers;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rb_select_all)
    RadioButton rbSelectAll;
    @BindView(R.id.tv_count)
    TextView tvCount;

    /**
     * Key presses reach this fragment only when its activity extends BaseActivity.
     */
    private void registerBackKeyListener() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).setKeyDownListener((keyCode, event) -> {
                return onBackKey(keyCode, event);
            });
        }
    }

    /**
     * Levels are tagged "ContactFragment" + getBackStackEntryCount() as they are added, so this
     * looks up the count - 1. Example: with a count of 3 it finds ContactFragment2, the tag given
     * when the count was 2.
     */
    private Fragment findCurrentFragment() {
        LogUtil.debug("ContactFragment", "find fragment by tag: ContactFragment" + (getChildFragmentManager().getBackStackEntryCount() - 1));
        return getChildFragmentManager().findFragmentByTag("ContactFragment" + (getChildFragmentManager().getBackStackEntryCount() - 1));
    }

    /**
     * Back is consumed only when a level can be popped; at the root it returns false, leaving the
     * key to the activity, and goUpperLevel does nothing.
     */
    private boolean onBackKey(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                handled = true;
            }
            goUpperLevel();
        }
        return handled;
    }

    /**
     * Tags each level with the back stack count before the add, so the first level is
     * ContactFragment0 and the next ContactFragment1, matching findCurrentFragment. The new level
     * gets this fragment's original users_selected argument; the current set reaches it afterwards
     * through onBackStackChanged.
     */
    private void addChildFragment(String parentId) {
        ContactListSelectorFragment contactFragment = new ContactListSelectorFragment();
        Bundle args = new Bundle();
        args.putString("PARENT_ID", parentId);
        if (getArguments() != null) {
            ArrayList<UserSelector> selectedUsers = getArguments().getParcelableArrayList("users_selected");
            args.putParcelableArrayList("users_selected", selectedUsers);
        }
        contactFragment.setArguments(args);
        contactFragment.setItemClickListener(this);
        LogUtil.debug("ContactFragment", "add fragment with tag: ContactFragment" + getChildFragmentManager().getBackStackEntryCount());
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_contacts_selector_container, contactFragment, "ContactFragment" + getChildFragmentManager().getBackStackEntryCount())
                .addToBackStack("ContactFragment")
                .commit();
    }

    private void updateCount() {
        if (selectedUsers != null) {
            tvCount.setText(String.format(getString(R.string.selected_count), selectedUsers.size()));
        } else {
            tvCount.setText(String.format(getString(R.string.selected_count), 0));
        }
    }

    /**
     * The extra holds a list copy of the set. RESULT_CANCELED is also the code onActivityResult
     * accepts from the search screen, so both directions use it.
     */
    private void notifyResult() {
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("result", new ArrayList<>(selectedUsers));
            getActivity().setResult(Activity.RESULT_CANCELED, intent);
        }
        if (listener != null) {
            listener.onSelected(selectedUsers);
        }
    }

    @OnClick(R.id.btn_confirm)
    public void confirmSelect() {
        notifyResult();
        if (getActivity() != null) {

            getActivity().finish();
        }
    }

    @OnClick(R.id.iv_back)
    public void goUpperLevel() {
        // The root level is never popped.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void onOrganizationClick(View view, Organization item, int position) {
        // Each organization click pushes a new level with that organization's id as PARENT_ID.
        addChildFragment(item.getId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen returns the full set under result, which replaces this set rather than
        // merging into it.
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
            ArrayList<UserSelector> selectedUsers = data.getParcelableArrayListExtra("result");
            this.selectedUsers = new HashSet<>(selectedUsers);
            ContactListSelectorFragment fragment = (ContactListSelectorFragment) findCurrentFragment();
            fragment.setSelectedUsers(this.selectedUsers);
            updateCount();
        }
    }

    @Override
    public void onBackStackChanged() {
        LogUtil.debug("ContactFragment", "onBackStackChanged: " + getChildFragmentManager().getFragments().size());
        // The back arrow shows only when there is a level to pop.
        if(getChildFragmentManager().getBackStackEntryCount() > 1) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.GONE);
        }
        // Runs after both push and pop, so the level on top always gets the current set, including
        // changes made in deeper levels.
        ContactListSelectorFragment fragment = (ContactListSelectorFragment) findCurrentFragment();
        fragment.setSelectedUsers(this.selectedUsers);
    }

    @OnFocusChange(R.id.et_search)
    public void searchSelected(EditText view, boolean hasFocus) {
        // Focus is dropped at once so the field never takes typing; search runs in its own
        // activity, which receives the current selection and sends back the full set.
        if (hasFocus) {
            view.clearFocus();
            Intent intent = new Intent(activity, SearchContactSelectorActivity.class);
            intent.putExtra("users_selected", new ArrayList<UserSelector>(selectedUsers));
            startActivityForResult(intent, 0);
        }
    }

    @OnClick(R.id.tv_select_all)
    public void selectAll() {
        // Acts on the current level only. Clearing keeps just the entry whose login name matches
        // the stored signed-in user, so a set {A, B, self} becomes {self}; selecting adds every
        // row from the current level's getSelectableUsers(true).
        boolean allClicked = rbSelectAll.isChecked();
        ContactListSelectorFragment fragment = (ContactListSelectorFragment) findCurrentFragment();
        if (allClicked) {
            rbSelectAll.setChecked(false);
            HashSet<UserSelector> newSet = new HashSet<>();
            String loginName = MmkvUtils.getString("sp_auth_user", "");
            for (UserSelector selector : selectedUsers) {
                if (loginName.equals(selector.getLoginName())) {
                    newSet.add(selector);
                    break;
                }
            }
            selectedUsers = newSet;
            if (fragment != null) {
                fragment.getSelectableUsers(false);
            }
        } else {
            rbSelectAll.setChecked(true);
            List<UserSelector> allUser;
            if (fragment != null) {
                allUser = fragment.getSelectableUsers(true);
            } else {
                allUser = new ArrayList<UserSelector>();
            }
            LogUtil.debug("ContactFragment", "allUser size=" + allUser.size());
            selectedUsers.addAll(allUser);
        }
        updateCount();
    }

    @Override
    public void onUserClick(View view, UserSelector item, int position) {
        // Rows without an rb_select view are ignored.
        RadioButton radioButton = view.findViewById(R.id.rb_select);
        if (radioButton == null) {
            return;
        }
        boolean checked = radioButton.isChecked();
        // Locked rows stay checked: checked true with canUnSelect false gives true.
        radioButton.setChecked(!checked || !item.isCanUnSelect());
        // The row's radio button is flipped directly, unless the user cannot be unselected, and the
        // set is updated to match. Removal matches by id and happens only when isCanUnSelect() is
        // true.
        if (!checked) {
            LogUtil.debug("ContactFragment", "添加：" + item.getName());
            item.setSelected(true);
            selectedUsers.add(item);
        } else {
            if (item.isCanUnSelect()) {
                LogUtil.debug("ContactFragment", "移除：" + item.getName());
                for (UserSelector selected : selectedUsers) {
                    if (selected.getId().equals(item.getId())) {
                        selectedUsers.remove(selected);
                        break;
                    }
                }
            }
        }
        updateCount();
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
    public void initViews() {
        if (getArguments() == null){
            this.selectedUsers = new HashSet<>();
        } else {
            ArrayList<UserSelector> selectedUsers = getArguments().getParcelableArrayList("users_selected");
            this.selectedUsers = selectedUsers != null ? new HashSet<UserSelector>(selectedUsers) : new HashSet<UserSelector>();
        }
    }

    @Override
    public void initData() {
        // The back stack listener is registered before the first level is added, so that add
        // already sets the arrow and pushes the set; the first level is the root level and gets
        // its id through loadRootOrganization.
        registerBackKeyListener();
        getChildFragmentManager().addOnBackStackChangedListener(this);
        addChildFragment("");
        updateCount();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact_selector;
    }
}
