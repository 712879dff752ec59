/*
 * Hosts a child fragment back stack of contact lists, starting with one ContactListFragment at the
 * root. The back icon and the activity's back key both pop one level, but only while more than one
 * entry exists. Each back stack change shows or hides the icon, and when the stack shrank it asks
 * the list now on top to refresh. Focusing the search field opens a separate search activity
 * instead. A process-wide listener, registered once, keeps the static starred list in step with
 * "setUserStar" events.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.alvoria.phone.activity.BaseActivity;
import com.alvoria.phone.activity.SearchContactActivity;
import com.alvoria.phone.im.holder.StringHolder;
import com.mideto.ulink.cicem.R;

import plugin.event.core.EventCallback;
import plugin.event.core.EventCenter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;

    @BindView(R.id.et_search)
    EditText etSearch;

    /**
     * Count seen at the previous change, compared with the new count to tell a pop from a push; it
     * starts at 0, so the first add never counts as going up.
     */
    private int lastBackStackCount;

    /**
     * Shared by all instances and written from the event callback, hence a copy-on-write list;
     * removal finds entries through StringHolder's equals.
     */
    public static List<StringHolder> starredContacts = new CopyOnWriteArrayList<StringHolder>();

    private void registerKeyListener() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setKeyDownListener((keyCode, event) -> handleKeyEvent(keyCode, event));
        }
    }

    private static final EventCallback USER_STAR_CALLBACK = new EventCallback() {
        @Override
        public void onEvent(String key, Map<String, Object> event) {
            String loginName = (String) event.get("loginName");
            Boolean value = (Boolean) event.get("value");
            if (loginName != null && value != null) {
                if (value) {
                    starredContacts.add(new StringHolder(loginName));
                } else {
                    starredContacts.remove(new StringHolder(loginName));
                }
            }
        }
    };

    /**
     * Static so the callback is added to EventCenter only once per process, however many fragments
     * run initViews.
     */
    private static boolean userStarListenerRegistered;

    private void registerUserStarListener() {
        if (userStarListenerRegistered) {
            return;
        }
        userStarListenerRegistered = true;
        EventCenter.getInstance().addListener("setUserStar", USER_STAR_CALLBACK);
    }

    private void expandBackTouchArea() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).addTouchDelegateArea(ivBack, 50, 50 ,50 ,50);
        }
    }
    private boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean isVisible = this.isVisible();
        boolean goBackHandled = false;
        if (!isVisible) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Computed before goUpperLevel pops: with two entries it returns true (consumed) and
            // pops to the root; at the root it returns false so the activity handles back itself.
            goBackHandled = getChildFragmentManager().getBackStackEntryCount() > 1;
            goUpperLevel();
        }
        return goBackHandled;
    }

    @Override
    public void initData() {
        expandBackTouchArea();
        registerKeyListener();
        getChildFragmentManager().addOnBackStackChangedListener(this);
        // The root list is itself put on the back stack, so the top level has a count of 1, which
        // is why every check uses "> 1".
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.fl_contacts_contaner, new ContactListFragment())
                .addToBackStack("ContactFragment")
                .commitAllowingStateLoss();
    }

    @OnClick(R.id.iv_back)
    public void goUpperLevel() {
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
        }
    }


    @OnFocusChange(R.id.et_search)
    public void searchSelected(EditText editText, boolean selected) {
        if (selected) {
            // Dropping focus right away lets a later tap gain focus again and reopen the search
            // screen.
            editText.clearFocus();
            startActivity(new Intent(activity, SearchContactActivity.class));
        }
    }

    @Override
    public void onBackStackChanged() {
        int stackCount = getChildFragmentManager().getBackStackEntryCount();
        boolean goUp = stackCount < lastBackStackCount;

        lastBackStackCount = stackCount;

        if (stackCount > 1) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.GONE);
        }

        // After popping a level, let the list now on top refresh itself
        if (goUp) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            // The last fragment in the list is taken as the one now on top; anything other than a
            // ContactListFragment is left alone.
            Fragment fragment = fragments.get(fragments.size() - 1);
            if (fragment instanceof ContactListFragment) {
                ((ContactListFragment) fragment).onReturnToTop();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override
    public void initViews() {
        registerUserStarListener();
    }
}
