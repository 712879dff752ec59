/*
 * Login screen that first works out a VMS host and then loads a login config from it. The host
 * comes from MMKV, or from the ECM endpoint and is then cached. The config decides which login
 * tabs (phone code, username/password) and which third-party buttons (Weixin, WeChat Work, SSO)
 * appear. Any failure falls back to enabling every option. Logins arrive three ways, all through
 * postLogin's shared endpoint: an SSO deep link, a "weixin_login" intent, or WeChat Work
 * authorization through the Umeng SDK. A response code of 0 saves the user and opens MainActivity,
 * and 8107 opens WeixinBindActivity. The loggingIn flag drops duplicate SSO codes while one
 * request is in flight.
 */
package com.alvoria.phone.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import api.model.Result;
import api.model.UserLoginRes;

import butterknife.BindView;
import butterknife.OnClick;

import cm.model.UlinkError;

import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.alvoria.phone.fragment.PhoneCodeLoginFragment;
import com.alvoria.phone.fragment.UserPasswordLoginFragment;
import com.alvoria.phone.model.BaseLoginReq;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.CustomEvent;
import com.alvoria.phone.model.MidetoSsoLoginReq;
import com.alvoria.phone.model.QyWxLoginReq;
import com.alvoria.phone.model.WxLoginReq;
import com.alvoria.phone.utils.DeviceUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.DefaultParser;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;
import com.mideto.base.util.FastPermissions;
import com.mideto.ulink.cicem.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResultCallback;

public class LoginActivity extends BaseActivity {

    /**
     * ButterKnife fills these fields. setupLoginTabs only ever makes the third-party buttons and
     * the title group visible; it never hides them.
     */
    @BindView(R.id.tab_login_type)
    TabLayout loginTypeTab;
    @BindView(R.id.vp_login)
    ViewPager2 vpLogin;
    @BindView(R.id.iv_weixin_login)
    ImageView ivWeixinLogin;
    @BindView(R.id.tv_weixin_login)
    TextView tvWeixinLogin;
    @BindView(R.id.iv_qyweixin_login)
    ImageView ivQywxLogin;
    @BindView(R.id.tv_qyweixin_login)
    TextView tvQywxLogin;
    @BindView(R.id.iv_sso_login)
    ImageView ivSSOLogin;
    @BindView(R.id.tv_sso_login)
    TextView tvSSOLogin;
    @BindView(R.id.login_type_title)
    Group loginTypeTitle;


    /**
     * 微信appid
     */
    private String wxAppId;

    /**
     * 企业微信appid
     */
    private String wwAppId;

    /**
     * 企业微信agentid
     */
    private String wwAgentId;

    /**
     * 企业微信schema
     */
    private String wwSchema;

    /**
     * Set to true only when handleIntent posts an SSO code. Cleared in each login request's
     * onFinish, or when that request's loading dialog is cancelled. While it is true, a further
     * SSO code is ignored.
     */
    private boolean loggingIn;

    private static final String TAG = LoginActivity.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarDarkFont(true).init();
        // Handling the launching intent here covers the cold start. onNewIntent covers login
        // intents that arrive while the activity already exists.
        handleIntent(getIntent());
        // A non-empty "Reason" extra on the launching intent is shown once as a toast.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("Reason"))) {
            ToastUtils.showToast(LoginActivity.this, getIntent().getStringExtra("Reason"));
        }

        loadLoginConfig();

    }

    /**
     * 查询VMS服务器地址
     */
    private void fetchVmsHost(ResultCallback<String> callback) {
        // A non-empty stored host is reused and skips the network call entirely; the empty-string
        // default means no host has been fetched yet.
        String vmsHost = MmkvUtils.getString("sp_vms_host", "");
        if (vmsHost.isEmpty()) {
            HttpClient.get().url(Config.getEcmUrl() + "/ecm/terminal/vms")
                    .tag("queryVmsServer")
                    .showLoading(true)
                    .build().enqueue(new SimpleCallback() {
                @Override
                public void onSuccess(String s) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // optString yields "" for a missing key, so a missing domain and an empty
                        // one both take the same failure branch.
                        String domain = jsonObject.optString("domain");
                        if (domain.isEmpty()) {
                            callback.onFailure(new UlinkError(0, "服务器地址为空"));
                        } else {
                            // The domain is cached before the callback fires, so later launches go
                            // straight to the else branch below.
                            MmkvUtils.putString("sp_vms_host", domain);
                            HttpClient.url(domain + "/admin/api/v2/auth/getSysTime");
                            callback.onSuccess(domain);
                        }
                    } catch (JSONException e) {
                        callback.onFailure(new UlinkError(0, "服务器地址解析失败"));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    callback.onFailure(new UlinkError(0, errorMessage));
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // cancelling the dialog closes the login screen
                    LoadingProgressDialog.showLoading(LoginActivity.this, "初始化", "queryVmsServer", tag -> {
                        LoginActivity.this.finish();
                    });
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    LoadingProgressDialog.stopLoading();
                }
            });
        } else {
            // On the cached path the callback runs synchronously, before fetchVmsHost returns, and
            // no loading dialog is shown.
            callback.onSuccess(vmsHost);
        }
    }

    /**
     * Chains two requests: fetchVmsHost, then the LOGIN_CONFIG dictionary on that host. The host
     * failure, a non-zero result code, an unparsable payload and a network error each end in
     * showDefaultLoginTabs.
     */
    private void loadLoginConfig() {
        fetchVmsHost(new ResultCallback<String>() {
            @Override
            public void onSuccess(String vmsHost) {
                HttpClient.get().url(vmsHost + "/admin/dict/getDictName/LOGIN_CONFIG/ANDROID_CONFIG")
                        .tag("queryLoginTypePermission")
                        .body(Result.class)
                        .parser(new ResultParser<>())
                        .showLoading(true)
                        .build().enqueue(new HttpCallback<Result>() {
                    @Override
                    public void onSuccess(Result result) {
                        // The config arrives as a JSON string inside the result's message field,
                        // so it is parsed a second time here.
                        if (result.getCode() == 0) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result.getMessage());
                            } catch (JSONException e) {
                                LogUtils.error(TAG, e.getLocalizedMessage());
                            }
                            if (jsonObject == null) {
                                ToastUtils.showToast(LoginActivity.this, "配置解析出错");
                                showDefaultLoginTabs();
                                return;
                            }
                            // Missing id keys fall back to the bundled wx_app_id or to placeholder
                            // strings. optBoolean gives false for a missing flag, so an omitted
                            // flag hides that option. For example, {"phoneLogin":true} yields only
                            // the phone tab and no third-party buttons.
                            wxAppId = jsonObject.optString("wxAppId", getString(R.string.wx_app_id));
                            wwAppId = jsonObject.optString("wwAppId", "YOUR_WW_APP_ID");
                            wwAgentId = jsonObject.optString("wwAgentId", "YOUR_WW_AGENT_ID");
                            wwSchema = jsonObject.optString("wwSchema", "YOUR_WW_SCHEMA");
                            boolean phoneLogin = jsonObject.optBoolean("phoneLogin");
                            boolean userNameLogin = jsonObject.optBoolean("userNameLogin");
                            boolean WXSSO = jsonObject.optBoolean("WXSSO");
                            boolean MidetoSSO = jsonObject.optBoolean("MidetoSSO");
                            boolean WXWork = jsonObject.optBoolean("WXWork");

                            // Only this success path registers the ids with Umeng PlatformConfig;
                            // the default-tab fallback leaves PlatformConfig untouched.
                            PlatformConfig.setWeixin(wxAppId, "");
                            PlatformConfig.setWXWork(wwAppId, "", wwAgentId, wwSchema);

                            setupLoginTabs(phoneLogin, userNameLogin, WXSSO, MidetoSSO, WXWork);
                        } else {
                            ToastUtils.showToast(LoginActivity.this, result.getMessage());
                            showDefaultLoginTabs();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ToastUtils.showToast(LoginActivity.this, errorMessage);
                        showDefaultLoginTabs();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(LoginActivity.this, "请求中", "queryLoginTypePermission");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }
                });
            }

            @Override
            public void onFailure(UlinkError error) {
                ToastUtils.showToast(LoginActivity.this, error.errorMessage);
                showDefaultLoginTabs();
            }
        });
    }

    private void showDefaultLoginTabs() {
        // Argument order is phoneLogin, userNameLogin, WXSSO, MidetoSSO, WXWork, so every option
        // is enabled.
        setupLoginTabs(true, true, true, true, true);
    }

    /**
     * A fresh adapter is built on each call. Fragments and tabTitles are appended in the same
     * order, so page position i is titled by tabTitles.get(i). For example, with phoneLogin false
     * and userNameLogin true there is one page, and position 0 gets username_login_type.
     */
    private void setupLoginTabs(boolean phoneLogin, boolean userNameLogin, boolean WXSSO, boolean MidetoSSO, boolean WXWork) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), getLifecycle());

        List<Integer> tabTitles = new ArrayList<>();
        if (phoneLogin) {
            adapter.addFragment(new PhoneCodeLoginFragment());
            tabTitles.add(R.string.phone_login_type);
        }

        if (userNameLogin) {
            adapter.addFragment(new UserPasswordLoginFragment());
            tabTitles.add(R.string.username_login_type);
        }
        vpLogin.setAdapter(adapter);
        // There are at most two pages, so a limit of 2 keeps both login fragments created while
        // switching tabs.
        vpLogin.setOffscreenPageLimit(2);

        // The mediator creates one tab per adapter item and calls bindTabView for each. attach
        // needs the adapter already set, which is why this comes after setAdapter.
        new TabLayoutMediator(loginTypeTab, vpLogin, (tab, position) -> {
            bindTabView(tabTitles, tab, position);
        }).attach();


        if (loginTypeTab.getTabCount() > 1) {
            // The cast assumes TabLayout's first child is its tab strip, a LinearLayout; the
            // divider is only drawn when there is something to separate.
            LinearLayout linearLayout = (LinearLayout) loginTypeTab.getChildAt(0);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.shape_login_type_divider));
            linearLayout.setDividerPadding(getResources().getDimensionPixelSize(R.dimen.dp_18));
        }

        // getCustomView is non-null in each callback because bindTabView gives every tab a custom
        // view. Reselected gets the same bold style as selected because of the explicit select()
        // below.
        loginTypeTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                TextView tvTab = tab.getCustomView().findViewById(R.id.tv_tab);
                tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvTab.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_login_tab_text));
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tvTab = tab.getCustomView().findViewById(R.id.tv_tab);
                tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvTab.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.color_login_tab_text));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tvTab = tab.getCustomView().findViewById(R.id.tv_tab);
                tvTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvTab.setTextColor(Color.parseColor("#8C8F98"));
            }
        });

        // The mediator may already have selected tab 0 before this listener existed. Selecting it
        // again fires onTabReselected, which applies the selected style to the first tab.
        if (loginTypeTab.getTabCount() > 0) {
            loginTypeTab.getTabAt(0).select();
        }

        // The shared title group becomes visible if any one of the three third-party options is
        // enabled.
        if (WXSSO) {
            ivWeixinLogin.setVisibility(View.VISIBLE);
            tvWeixinLogin.setVisibility(View.VISIBLE);

            loginTypeTitle.setVisibility(View.VISIBLE);
        }

        if (MidetoSSO) {
            ivSSOLogin.setVisibility(View.VISIBLE);
            tvSSOLogin.setVisibility(View.VISIBLE);

            loginTypeTitle.setVisibility(View.VISIBLE);
        }

        if (WXWork) {
            ivQywxLogin.setVisibility(View.VISIBLE);
            tvQywxLogin.setVisibility(View.VISIBLE);

            loginTypeTitle.setVisibility(View.VISIBLE);
        }
    }

    private void goToMain() {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so going back from MainActivity cannot return
        // to this login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("JumpFromLogin", true);
        startActivity(intent);
        finish();
    }

    private void goToWeixinBind(String wxId) {
        Intent intent = new Intent(LoginActivity.this, WeixinBindActivity.class);
        // wxId is the "data" field of an 8107 login response; the login screen closes behind the
        // bind screen.
        intent.putExtra("wxId", wxId);
        startActivity(intent);
        finish();
    }

    private void bindTabView(List<Integer> tabTitles, TabLayout.Tab tab, int position) {
        // A new view is inflated for every tab, with no parent, and the title is looked up by the
        // tab's position in tabTitles.
        View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.layout_login_type_text, null);
        TextView tabView = view.findViewById(R.id.tv_tab);
        tabView.setText(getString(tabTitles.get(position)));
        tab.setCustomView(view);
    }

    /**
     * Every login method posts to the same endpoint with tag "login". DefaultParser hands the raw
     * body to SimpleCallback as a string, which is why each caller parses the JSON itself.
     */
    private void postLogin(BaseLoginReq req, SimpleCallback callback) {
        HttpClient
                .post()
                .url(Config.getVmsUrl() + "/admin/api/auth/login")
                .tag("login")
                .showLoading(true)
                .body(req)
                .parser(new DefaultParser())
                .build()
                .enqueue(callback);
    }

    /**
     * Skips the permission prompt once "active_status" is stored as true. Otherwise it asks for
     * MANAGE_EXTERNAL_STORAGE on Android 11 (API 30) and later, or WRITE_EXTERNAL_STORAGE before
     * that. Login proceeds only if every permission is granted; a denial does nothing further.
     */
    @OnClick({R.id.iv_weixin_login, R.id.tv_weixin_login})
    public void openWeixinLogin() {
        if (MmkvUtils.getBoolean("active_status", false)) {
            loginWithWeixin();
        } else {
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new String[]{
                    "android.permission.MANAGE_EXTERNAL_STORAGE"
            } : new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            };

            new FastPermissions(this)
                    .permissions(permissions)
                    .rationale(getString(R.string.login_device_verify_tips))
                    .setCancelable(true)
                    .setCallback(new FastPermissions.PermissionCallback() {
                        @Override
                        public void onResult(int requestCode, boolean grantedAll, Map<String, Boolean> permissionMap) {
                            if (grantedAll) {
                                loginWithWeixin();
                            }
                        }
                    })
                    .request(0);
        }
    }

    /**
     * Same permission gate as openWeixinLogin, leading to loginWithWxWork instead.
     */
    @OnClick({R.id.iv_qyweixin_login, R.id.tv_qyweixin_login})
    public void openQyWeixinLogin() {
        if (MmkvUtils.getBoolean("active_status", false)) {
            loginWithWxWork();
        } else {
            String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new String[]{
                    "android.permission.MANAGE_EXTERNAL_STORAGE"
            } : new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE"
            };
            new FastPermissions(this)
                    .permissions(permissions)
                    .rationale(getString(R.string.login_device_verify_tips))
                    .setCancelable(true)
                    .setCallback(new FastPermissions.PermissionCallback() {
                        @Override
                        public void onResult(int requestCode, boolean grantedAll, Map<String, Boolean> permissionMap) {
                            if (grantedAll) {
                                loginWithWxWork();
                            }
                        }
                    })
                    .request(0);
        }
    }

    @OnClick({R.id.iv_sso_login, R.id.tv_sso_login})
    public void openSSOLogin() {
        // Hands off to an external app by custom-scheme URL; if no installed app handles it,
        // startActivity throws and a toast asks for the app.
        Intent intent = new Intent();
        // The result comes back as an ACTION_VIEW intent on the mideto_sso_schema scheme, which
        // handleIntent handles.
        String url = "examplemobileapp://authorize/"
                + getString(R.string.mideto_sso_schema)
                + "?client_id=YOUR_CLIENT_ID";
        intent.setData(Uri.parse(url));
        intent.setAction("android.intent.action.VIEW");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(TAG, e.getMessage());
            ToastUtils.showToast(LoginActivity.this, "请先安装示例办公");
        }
    }

    /**
     * Stops with a toast if Weixin is not installed. Otherwise it asks the Umeng SDK for platform
     * info with authorization forced by isNeedAuthOnGetUserInfo.
     */
    private void loginWithWeixin() {
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        if (!umShareAPI.isInstall(LoginActivity.this, platform)) {
            ToastUtils.showToast(this, "请先安装微信");
            return;
        }

        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        umShareAPI.setShareConfig(config);
        umShareAPI.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                ToastUtils.showToast(LoginActivity.this, "登录成功");
                LogUtils.info(TAG, "登录成功===============================");
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    // values can hold tokens, so only the keys are logged
                    LogUtils.info(TAG, key);
                }
                LogUtils.info(TAG, "======================================");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                ToastUtils.showToast(LoginActivity.this, "登录失败：" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtils.showToast(LoginActivity.this, "取消登录");
            }
        });
    }

    /**
     * Stops with a toast if WeChat Work is not installed. Otherwise it shows a loading dialog from
     * onStart and, on completion, posts the returned "code" as a QyWxLoginReq. The dialog is
     * stopped in each SDK callback before the next step, and postLogin's own callbacks then show
     * and clear a dialog for the server request.
     */
    private void loginWithWxWork() {
        UMShareAPI umShareAPI = UMShareAPI.get(this);
        SHARE_MEDIA platform = SHARE_MEDIA.WXWORK;
        if (!umShareAPI.isInstall(LoginActivity.this, platform)) {
            ToastUtils.showToast(this, "请先安装企业微信");
            return;
        }

        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        umShareAPI.setShareConfig(config);
        umShareAPI.getPlatformInfo(LoginActivity.this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                LoadingProgressDialog.showLoading(LoginActivity.this, "登录中", "login");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.showToast(LoginActivity.this, "登录成功");
                LogUtils.info(TAG, "登录成功===============================");
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    // values can hold tokens, so only the keys are logged
                    LogUtils.info(TAG, key);
                }
                LogUtils.info(TAG, "======================================");

                // The authorization code from the SDK result map is exchanged with the server
                // here. The routing below matches the weixin_login branch of handleIntent.
                postLogin(new QyWxLoginReq(map.get("code")), new SimpleCallback() {
                    @Override
                    public void onSuccess(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                        } catch (JSONException e) {
                            LogUtils.error(TAG, e.getLocalizedMessage());
                        }
                        // A body that is not JSON ends here without a toast; onFinish still closes
                        // the dialog.
                        if (jsonObject == null) {
                            return;
                        }
                        // Response codes are routed three ways: 0 saves the user and opens main,
                        // 8107 opens the bind screen, and anything else shows the server's
                        // message.
                        if (jsonObject.optInt("code") != 0) {
                            // 8107: the account still has to be bound
                            if (jsonObject.optInt("code") == 8107) {
                                goToWeixinBind(jsonObject.optString("data"));
                            } else {
                                ToastUtils.showToast(LoginActivity.this, jsonObject.optString("message"));
                            }
                        } else {
                            // The TypeToken keeps the generic Result<UserLoginRes> type so Gson
                            // can fill the nested user object. The whole JSON object is parsed
                            // again for this.
                            Type type = new TypeToken<Result<UserLoginRes>>() {
                            }.getType();
                            Result<UserLoginRes> response = JsonUtils.fromJsonAs(jsonObject.toString(), type);
                            saveLoginResult(response, "");

                            goToMain();
                        }

                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ToastUtils.showToast(LoginActivity.this, errorMessage);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Cancelling the dialog also resets loggingIn.
                        LoadingProgressDialog.showLoading(LoginActivity.this, "登录中", "login", tag -> {
                            loggingIn = false;
                        });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loggingIn = false;
                        LoadingProgressDialog.stopLoading();
                    }
                });
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.showToast(LoginActivity.this, "登录失败：" + throwable.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                LoadingProgressDialog.stopLoading();
                ToastUtils.showToast(LoginActivity.this, "取消登录");
            }
        });
    }

    /**
     * Loads stored user info with empty callbacks, then removes every sticky EventBus event before
     * the config is loaded again.
     */
    @Override
    public void initData() {
        UserUtils.loadUserInfo(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }

            @Override
            public void onFailure(UlinkError error) {

            }
        });
        EventBus.getDefault().removeAllStickyEvents();
        loadLoginConfig();
    }

    @OnClick({R.id.btn_open_join_meeting})
    public void openJoinMeeting() {
        startActivity(new Intent(this, ManualJoinActivity.class));
    }

    @OnClick(R.id.iv_live_setting)
    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @OnClick(R.id.iv_scanner)
    public void openScanner() {
        // Opens the same screen as the join button, with the open_scanner flag set.
        Intent intent = new Intent(this, ManualJoinActivity.class);
        intent.putExtra("open_scanner", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The host and config requests are cancelled by tag so their callbacks do not act on a
        // destroyed activity. The Umeng instance is then released for this activity.
        HttpClient.cancel("queryLoginTypePermission");
        HttpClient.cancel("queryVmsServer");
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    /**
     * Stores the android key before the user record; every caller passes an empty host.
     */
    private void saveLoginResult(Result<UserLoginRes> response, String host) {
        DeviceUtil.saveAndroidKey(response.getAndroidKey());
        UserUtils.saveUser(response, host);
    }

    /**
     * Two intent kinds are accepted and anything else is ignored. An ACTION_VIEW deep link from
     * the SSO app has host "cancel" when the user aborts, and otherwise carries a "code" query
     * parameter. A "weixin_login" action carries its code as an extra.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }
            String host = uri.getHost();

            if ("cancel".equals(host)) {
                ToastUtils.showToast(this, "取消登录");
                return;
            }

            String code = uri.getQueryParameter("code");
            // The conditional is inverted on purpose for masking: an empty or null code is logged
            // as is, while a real code is always logged as "***".
            LogUtils.info(TAG, "onNewIntent: " + intent.getAction() + ", code=" + (TextUtils.isEmpty(code) ? code : "***"));
            if (TextUtils.isEmpty(code)) {
                return;
            }
            if (loggingIn) {
                return;
            }
            loggingIn = true;
            String redirectUrl = getString(R.string.mideto_sso_schema) + "://authorize";
            postLogin(new MidetoSsoLoginReq(code, redirectUrl), new SimpleCallback() {
                @Override
                public void onSuccess(String s) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                    } catch (JSONException e) {
                        LogUtils.error(TAG, e.getLocalizedMessage());
                    }
                    if (jsonObject == null) {
                        return;
                    }

                    if (jsonObject.optInt("code") != 0) {
                        ToastUtils.showToast(LoginActivity.this, jsonObject.optString("message"));
                    } else {
                        Type type = new TypeToken<Result<UserLoginRes>>() {
                        }.getType();
                        Result<UserLoginRes> response = JsonUtils.fromJsonAs(jsonObject.toString(), type);
                        saveLoginResult(response, "");

                        goToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ToastUtils.showToast(LoginActivity.this, errorMessage);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    LoadingProgressDialog.showLoading(LoginActivity.this, "登录中", "login", tag -> {
                        loggingIn = false;
                    });
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loggingIn = false;
                    LoadingProgressDialog.stopLoading();
                }
            });
        } else if ("weixin_login".equals(action)) {
            String code = intent.getStringExtra("code");
            String platform = getString(R.string.wx_app_id);
            // The platform value is the bundled wx_app_id string, not the wxAppId loaded from the
            // config.
            postLogin(new WxLoginReq(platform, code), new SimpleCallback() {
                @Override
                public void onSuccess(String s) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                    } catch (JSONException e) {
                        LogUtils.error(TAG, e.getLocalizedMessage());
                    }
                    if (jsonObject == null) {
                        return;
                    }

                    if (jsonObject.optInt("code") != 0) {
                        // 8107: the account still has to be bound
                        if (jsonObject.optInt("code") == 8107) {
                            goToWeixinBind(jsonObject.optString("data"));
                        } else {
                            ToastUtils.showToast(LoginActivity.this, jsonObject.optString("message"));
                        }
                    } else {
                        Type type = new TypeToken<Result<UserLoginRes>>() {
                        }.getType();
                        Result<UserLoginRes> response = JsonUtils.fromJsonAs(jsonObject.toString(), type);
                        saveLoginResult(response, "");

                        goToMain();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    ToastUtils.showToast(LoginActivity.this, errorMessage);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    LoadingProgressDialog.showLoading(LoginActivity.this, "登录中", "login", tag -> {
                        loggingIn = false;
                    });
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loggingIn = false;
                    LoadingProgressDialog.stopLoading();
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so handleIntent and the onStart check both read
        // the newest one rather than the launching intent.
        setIntent(intent);
        handleIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared on the intent before posting, so the event is posted once per intent
        // instead of on every return to the foreground. The event is sticky, so a subscriber that
        // registers later still receives it.
        if (getIntent().getBooleanExtra("queryUndoAgreement", false)) {
            getIntent().putExtra("queryUndoAgreement", false);
            EventBus.getDefault().postSticky(new CustomEvent("queryUndoAgreement"));
        }
    }
}
