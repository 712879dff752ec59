/*
 * Shows the fragment_room layout, with no view setup or data loading of its own.
 */
package com.alvoria.phone.fragment;

import com.mideto.ulink.cicem.R;

public class RoomFragment extends BaseFragment  {
    @Override
    public int getLayoutId() {
        return R.layout.fragment_room;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

}
