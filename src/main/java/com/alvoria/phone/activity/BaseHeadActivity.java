package com.alvoria.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

/**
 * An activity whose layout includes the common header (layout_base_head): back button, title, a
 * right button (icon or text) and a share button. BaseHeadActivity_ViewBinding binds the header
 * and routes its clicks to onLeftButtonClick, onRightButtonClick and onShareButtonClick.
 */
public abstract class BaseHeadActivity extends BaseActivity {
    View headBar;
    ImageView ivBack;
    TextView tvTitle;
    ImageView ivRight;
    TextView tvRight;
    ImageView ivShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onPreCreate();
        super.onCreate(savedInstanceState);
        onPostCreate();
    }

    /** Runs before the layout is set. */
    protected void onPreCreate() {
    }

    /** Runs once the layout is bound and initData and initView have run. */
    protected void onPostCreate() {
    }

    @Override
    public void initView() {
        initHeader();
        if (!isTitleVisible()) {
            hideTitleBar();
        }
    }

    /** Whether the header shows; a screen that draws its own top says no. */
    public boolean isTitleVisible() {
        return true;
    }

    /** The header sits under the status bar, whose icons are dark on the light header. */
    public void initHeader() {
        ImmersionBar.with(this).titleBar(headBar).statusBarDarkFont(true).init();
    }

    public void setHeadTitle(String title) {
        tvTitle.setText(title);
    }

    public void showTitleBar() {
        headBar.setVisibility(View.VISIBLE);
    }

    public void hideTitleBar() {
        headBar.setVisibility(View.GONE);
    }

    public void setRightIcon(int resId) {
        ivRight.setImageResource(resId);
        ivRight.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.GONE);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public void showRightText() {
        tvRight.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.GONE);
    }

    public void hideRightButton() {
        ivRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.GONE);
    }

    public void setShareIcon(int resId) {
        ivShare.setImageResource(resId);
    }

    public void showShareButton() {
        ivShare.setVisibility(View.VISIBLE);
    }

    public void hideShareButton() {
        ivShare.setVisibility(View.GONE);
    }

    /** Puts the fragment into the container, on the back stack. */
    public void addFragment(Fragment fragment, int containerId) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).addToBackStack(null).commit();
    }

    /** The back button: closes the screen. */
    protected void onLeftButtonClick() {
        finish();
    }

    protected void onRightButtonClick() {
    }

    protected void onShareButtonClick() {
    }
}
