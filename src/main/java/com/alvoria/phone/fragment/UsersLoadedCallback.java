/*
 * Receives the master-resolved user page, appending it for a load-more and binding it as the new
 * list otherwise; onError stays empty because resolveMasterUsers only calls onSuccess.
 */
package com.alvoria.phone.fragment;

import api.model.User;

import com.mideto.base.http.callback.HttpCallback;

import java.util.List;

class UsersLoadedCallback extends HttpCallback<List<User>> {
    final UsersCallback usersCallback;

    UsersLoadedCallback(UsersCallback usersCallback) {
        this.usersCallback=usersCallback;
    }

    @Override
    public void onSuccess(List<User> userList) {
        if (usersCallback.loadMore) {
            usersCallback.owner.updateUsers(userList);
        } else {
            usersCallback.owner.bindUsers(userList);
        }
    }

    @Override
    public void onError(int errcode, String message) {

    }
}
