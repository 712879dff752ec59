/*
 * Handles one getUser page response for a ContactListFragment and remembers whether it was a
 * load-more. It shows the loading dialog on start; on finish it closes the dialog and ends both
 * the refresh and load-more spinners of the person list. A successful page updates currentPage and
 * goes through resolveMasterUsers, whose result UsersLoadedCallback then appends or binds.
 */
package com.alvoria.phone.fragment;

import api.model.Result;
import api.model.UsersRes;

import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;

class UsersCallback extends HttpCallback<Result<UsersRes>> {
    final ContactListFragment owner;
    final boolean loadMore;

    UsersCallback(ContactListFragment owner, boolean loadMore) {
        this.owner=owner;
        this.loadMore = loadMore;
    }

    @Override
    public void onError(int code, String message) {
        ToastUtils.showToast(owner.activity, message);
        // A failure on a first-page load replaces the person list with an empty one; a load-more keeps it
        // and steps the page counter back.
        if (!loadMore) {
            owner.bindUsers(new ArrayList<>());
        } else {
            owner.currentPage--;
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        LoadingProgressDialog.stopLoading();
        if (owner.rvPerson != null) {
            owner.rvPerson.refreshComplete();
            owner.rvPerson.loadMoreComplete();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LoadingProgressDialog.showLoading(owner.activity, owner.getString(R.string.loading), "getUser");
    }

    @Override
    public void onSuccess(Result<UsersRes> result) {
        if (result.getCode() == 0) {
            UsersRes usersRes = result.getData();
            // The server's page number replaces the local counter, so the next load-more continues
            // from it.
            owner.currentPage = usersRes.getCurrentPage();
            owner.resolveMasterUsers(usersRes.getRows(), new UsersLoadedCallback(this));
        } else {
            ToastUtils.showToast(owner.activity, result.getMessage());
        }
    }
}
