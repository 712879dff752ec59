/*
 * Connects LoginActivity's views to its fields and click handlers when constructed, and removes
 * those links in unbind. The WeChat, WeCom and SSO options each have an icon and a label. Both are
 * bound to separate fields but call the same handler, so tapping either does the same thing. The
 * join, settings and scanner buttons are looked up only to attach a click handler and get no field
 * on the activity. Every clickable view is also kept in a private field here, because unbind needs
 * it to detach the listener after the activity's own references are cleared.
 */
package com.alvoria.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.mideto.ulink.cicem.R;

/**
 * Binds the login screen: the login-type tabs and pager, the WeChat / WeCom / SSO buttons and the
 * join, settings and scanner buttons.
 */
public class LoginActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which uses the null to reject a second call.
     */
    private LoginActivity target;

    /**
     * Kept only so unbind can remove this view's click listener; the same holds for each View
     * field below.
     */
    private View viewIvWeixinLogin;

    private View viewTvWeixinLogin;

    private View viewIvQyweixinLogin;

    private View viewTvQyweixinLogin;

    private View viewIvSsoLogin;

    private View viewTvSsoLogin;

    private View viewBtnOpenJoinMeeting;

    private View viewIvLiveSetting;

    private View viewIvScanner;

    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // Butterknife's required lookups throw if the id is not in the layout, and the quoted text
        // names the missing field or method in the error message.
        target.loginTypeTab = Utils.findRequiredViewAsType(source, R.id.tab_login_type, "field 'loginTypeTab'", TabLayout.class);
        target.vpLogin = Utils.findRequiredViewAsType(source, R.id.vp_login, "field 'vpLogin'", ViewPager2.class);
        view = Utils.findRequiredView(source, R.id.iv_weixin_login, "field 'ivWeixinLogin' and method 'openWeixinLogin'");
        // castView checks the found view against the field's type and fails with the same
        // description if it does not match.
        target.ivWeixinLogin = Utils.castView(view, R.id.iv_weixin_login, "field 'ivWeixinLogin'", ImageView.class);
        viewIvWeixinLogin = view;
        // DebouncingOnClickListener ignores clicks on any debounced view until the main looper
        // re-enables it, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openWeixinLogin();
            }
        });
        // The label repeats the icon's handler, so tapping the text also starts this login.
        view = Utils.findRequiredView(source, R.id.tv_weixin_login, "field 'tvWeixinLogin' and method 'openWeixinLogin'");
        target.tvWeixinLogin = Utils.castView(view, R.id.tv_weixin_login, "field 'tvWeixinLogin'", TextView.class);
        viewTvWeixinLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openWeixinLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_qyweixin_login, "field 'ivQywxLogin' and method 'openQyWeixinLogin'");
        target.ivQywxLogin = Utils.castView(view, R.id.iv_qyweixin_login, "field 'ivQywxLogin'", ImageView.class);
        viewIvQyweixinLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openQyWeixinLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_qyweixin_login, "field 'tvQywxLogin' and method 'openQyWeixinLogin'");
        target.tvQywxLogin = Utils.castView(view, R.id.tv_qyweixin_login, "field 'tvQywxLogin'", TextView.class);
        viewTvQyweixinLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openQyWeixinLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_sso_login, "field 'ivSSOLogin' and method 'openSSOLogin'");
        target.ivSSOLogin = Utils.castView(view, R.id.iv_sso_login, "field 'ivSSOLogin'", ImageView.class);
        viewIvSsoLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openSSOLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_sso_login, "field 'tvSSOLogin' and method 'openSSOLogin'");
        target.tvSSOLogin = Utils.castView(view, R.id.tv_sso_login, "field 'tvSSOLogin'", TextView.class);
        viewTvSsoLogin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openSSOLogin();
            }
        });
        // loginTypeTitle is a ConstraintLayout Group, which gives one handle to show or hide
        // several referenced views together.
        target.loginTypeTitle = Utils.findRequiredViewAsType(source, R.id.login_type_title, "field 'loginTypeTitle'", Group.class);
        // There is no field for this view: the description names only the method, and the view is
        // kept solely so unbind can clear its listener.
        view = Utils.findRequiredView(source, R.id.btn_open_join_meeting, "method 'openJoinMeeting'");
        viewBtnOpenJoinMeeting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openJoinMeeting();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_live_setting, "method 'openSettings'");
        viewIvLiveSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openSettings();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_scanner, "method 'openScanner'");
        viewIvScanner = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openScanner();
            }
        });
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind fails at once instead of clearing the bindings again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is set to null before anything else is cleared, so the guard above catches any
        // later call.
        this.target = null;
        target.loginTypeTab = null;
        target.vpLogin = null;
        target.ivWeixinLogin = null;
        target.tvWeixinLogin = null;
        target.ivQywxLogin = null;
        target.tvQywxLogin = null;
        target.ivSSOLogin = null;
        target.tvSSOLogin = null;
        target.loginTypeTitle = null;
        // Listeners are detached only after the activity's fields are set to null; the stored
        // views still reach the clickable views, which is why they were kept.
        viewIvWeixinLogin.setOnClickListener(null);
        viewIvWeixinLogin = null;
        viewTvWeixinLogin.setOnClickListener(null);
        viewTvWeixinLogin = null;
        viewIvQyweixinLogin.setOnClickListener(null);
        viewIvQyweixinLogin = null;
        viewTvQyweixinLogin.setOnClickListener(null);
        viewTvQyweixinLogin = null;
        viewIvSsoLogin.setOnClickListener(null);
        viewIvSsoLogin = null;
        viewTvSsoLogin.setOnClickListener(null);
        viewTvSsoLogin = null;
        viewBtnOpenJoinMeeting.setOnClickListener(null);
        viewBtnOpenJoinMeeting = null;
        viewIvLiveSetting.setOnClickListener(null);
        viewIvLiveSetting = null;
        viewIvScanner.setOnClickListener(null);
        viewIvScanner = null;
    }
}
