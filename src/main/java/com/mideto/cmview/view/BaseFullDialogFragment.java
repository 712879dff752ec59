/*
 * Base for dialog fragments. It inflates getLayoutId into contentView and calls initViews before
 * initData. In onStart it stretches the dialog window to full size with no background, the
 * bottom-dialog animation and no cancel on outside touch.
 */
package com.mideto.cmview.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import lib.common.res.StyleIds;

/**
 * 基础全屏对话框Fragment类
 */
public abstract class BaseFullDialogFragment extends DialogFragment {
    protected View contentView;

    /**
     * 获取布局资源ID
     */
    public abstract int getLayoutId();

    /**
     * 初始化视图组件
     */
    public abstract void initViews();

    /**
     * 初始化数据
     */
    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(getLayoutId(), container, false);
        // This order is the reverse of BaseFragment, so here initData can rely on views that
        // initViews has already set up.
        initViews();
        initData();
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置全屏显示
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then the window setup
        // is skipped.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // 去除默认的背景样式
                window.setBackgroundDrawable(null);
                window.setWindowAnimations(StyleIds.BottomDialogAnimation);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // 设置点击空白区域不关闭
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    }
}
