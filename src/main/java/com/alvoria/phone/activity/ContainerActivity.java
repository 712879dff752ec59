/*
 * Hosts one of several selector or status fragments inside R.id.fl_container, chosen by the int
 * extra content_type on the launching intent. initData reads the type, sets the header title, and
 * passes the entire intent extras to the new fragment as its arguments. Callers therefore put the
 * fragment's parameters on the same intent that starts this activity.
 */
package com.alvoria.phone.activity;

import androidx.fragment.app.Fragment;

import com.alvoria.phone.fragment.AccountSelectorFragment;
import com.alvoria.phone.fragment.ContactSelectorFragment;
import com.alvoria.phone.fragment.RoomSelectorFragment;
import com.alvoria.phone.fragment.ScheduleFragment;
import com.alvoria.phone.fragment.UserSelectedFragment;
import com.alvoria.phone.fragment.UserStatusFragment;
import com.alvoria.phone.view.phonecode.CountryPickerFragment;
import com.mideto.ulink.cicem.R;

//根据content_type参数显示不同的fragment
public class ContainerActivity extends BaseHeadActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_container;
    }

    @Override
    public void initView() {
        super.initView();
        initHeader();
    }

    @Override
    public void initData() {
        // A missing extra gives -1, and like any value outside 0 to 6 it matches no branch,
        // leaving the container empty and the title unset.
        int type = getIntent().getIntExtra("content_type", -1);
        if (type == 0) {

            setHeadTitle(getString(R.string.participants));

            Fragment contactSelectorFragment = new ContactSelectorFragment();
            contactSelectorFragment.setArguments(this.getIntent().getExtras());
            switchFragment(contactSelectorFragment, R.id.fl_container);
        } else if (type == 1) {
            // account_type only picks the title: 0, or absent, shows the company account title,
            // and any other value shows the personal conference account title. The fragment reads
            // its own copy from the extras.
            int accountType = getIntent().getIntExtra("account_type", 0);
            setHeadTitle(accountType == 0 ? getString(R.string.company_account) : getString(R.string.personal_conference_account));

            Fragment accountSelectorFragment = new AccountSelectorFragment();
            accountSelectorFragment.setArguments(this.getIntent().getExtras());
            switchFragment(accountSelectorFragment, R.id.fl_container);
        } else if (type == 2) {

            setHeadTitle(getString(R.string.room));

            Fragment roomSelectorFragment = new RoomSelectorFragment();
            roomSelectorFragment.setArguments(this.getIntent().getExtras());
            switchFragment(roomSelectorFragment, R.id.fl_container);
        } else if (type == 3) {
            setTitle(R.string.schedule);
            Fragment scheduleFragment = new ScheduleFragment();
            scheduleFragment.setArguments(this.getIntent().getExtras());
            switchFragment(scheduleFragment, R.id.fl_container);
        } else if (type == 4) {
            setHeadTitle(getString(R.string.selected_participants));

            Fragment userSelectedFragment = new UserSelectedFragment();
            userSelectedFragment.setArguments(getIntent().getExtras());
            switchFragment(userSelectedFragment, R.id.fl_container);
        } else if (type == 5) {
            // Types 5 and 6 take their titles from literal strings instead of string resources.
            setHeadTitle("选择国家和地区");
            Fragment userSelectedFragment = new CountryPickerFragment();
            userSelectedFragment.setArguments(getIntent().getExtras());
            switchFragment(userSelectedFragment, R.id.fl_container);
        } else if (type == 6) {
            setHeadTitle("我的状态");
            Fragment userStatusFragment = new UserStatusFragment();
            userStatusFragment.setArguments(getIntent().getExtras());
            switchFragment(userStatusFragment, R.id.fl_container);
        }
    }
}
