/*
 * A full-screen dialog that stacks ContactFragment levels in a child container, so the user can
 * drill down an organization tree and step back. Each level gets a copy of this dialog's arguments
 * with its own parentId. The first level gets an empty parentId, which makes it look up the root.
 * Selecting an organization pushes the next level onto the child back stack. The back button is
 * shown only while more than one level is stacked.
 */
package com.mideto.cmview.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import app.res.id.LayoutRes;
import app.res.id.ViewIds;

import com.mideto.cmview.core.ContactItem;

public class ContactSelectorFragment extends BaseFullDialogFragment implements FragmentManager.OnBackStackChangedListener {
    
    private static  final String TAG = ContactSelectorFragment.class.getSimpleName();
    private ImageView backButton;
    public ContactSelectorFragment() {
    }

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return LayoutRes.fragment_contact_call;
    }
    @Override
    public void initData() {
        getChildFragmentManager().addOnBackStackChangedListener(this);
        // commit() in openContacts runs later on the main thread, so backButton is assigned below
        // before onBackStackChanged first fires.
        openContacts("");
        backButton = contentView.findViewById(ViewIds.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom level is never popped; closing the whole selector is left to the
                // dismiss view.
                if(getChildFragmentManager().getBackStackEntryCount()>1)
                    getChildFragmentManager().popBackStack();
            }
        });

        View dismiss = contentView.findViewById(ViewIds.tv_dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactSelectorFragment.this.dismiss();
            }
        });
    }


    /**
     * 打开某个目录下一级部门和人员
     */
    private void openContacts(String parentId){
        ContactFragment contactFragment = new ContactFragment();
        Bundle data = new Bundle(getArguments());
        // parentId is written into a copy of this fragment's own arguments before it is handed to
        // the new level.
        data.putString("parentId",parentId);
        contactFragment.setArguments(data);
        // Levels are added, not replaced, so lower levels stay in the container underneath and
        // come back when the back stack is popped.
        getChildFragmentManager().beginTransaction().add(ViewIds.fl_contacts_container,contactFragment).addToBackStack(TAG).commit();
        // Setting the listener after commit() still works because the commit, and the new level's
        // views, are processed later.
        contactFragment.setOnContactSelectedListener(new ContactFragment.OnContactSelectedListener() {
            @Override
            public void onContactSelected(ContactItem contactItem) {
                openContacts(contactItem.getId());
            }
        });
    }
    @Override
    public void onBackStackChanged() {
        if(getChildFragmentManager().getBackStackEntryCount()>1)
            backButton.setVisibility(View.VISIBLE);
        else
         backButton.setVisibility(View.GONE);
    }
}
