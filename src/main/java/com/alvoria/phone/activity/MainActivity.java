/*
 * Main screen shown after login. It first asks the ECM server for agreements the user has not yet
 * accepted and accepts the active ones. Only then does loadMainData start the meeting service when
 * needed and fire independent requests for the user's profile, watermark, menu permissions,
 * conference types and password length. The menu reply decides the bottom tabs: menuItems, the
 * TabLayout tabs and the ViewPager2 pages are filled in the same order, so one index addresses all
 * three. Badges and the status dot are kept current by listener subscriptions and EventBus events.
 * A double back press exits by relaunching the activity with an "exit" extra, which onNewIntent
 * handles.
 */
package com.alvoria.phone.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import api.model.Result;
import api.model.UpdateInfo;
import api.model.User;

import butterknife.BindView;
import butterknife.OnClick;

import com.alvoria.phone.adapter.FragmentTabAdapter;
import com.alvoria.phone.fragment.ContactFragment;
import com.alvoria.phone.fragment.LiveListFragment;
import com.alvoria.phone.fragment.MeFragment;
import com.alvoria.phone.fragment.MeetingFragment;
import com.alvoria.phone.fragment.MyFlutterBoostFragment;
import com.alvoria.phone.fragment.OAFragment;
import com.alvoria.phone.fragment.RoomFragment;
import com.alvoria.phone.flutterbridge.FlutterBridge;
import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.GroupApplyNotify;
import com.alvoria.phone.model.MenuPermission;
import com.alvoria.phone.model.MenuViewModel;
import com.alvoria.phone.model.UserStatusNotify;
import com.alvoria.phone.model.WaterMarkConfig;
import com.alvoria.phone.service.MeetingService;
import com.alvoria.phone.utils.ActivityStateHelper;
import com.alvoria.phone.utils.AppStateUtils;
import com.alvoria.phone.utils.AppUpdateUtils;
import com.alvoria.phone.utils.DeviceUtil;
import com.alvoria.phone.utils.ImageUtil;
import com.alvoria.phone.utils.LanguageUtils;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.RelayTaskHandler;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.cmview.view.TypeAnnotation;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;
import com.mideto.ulink.cicem.R;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;

import app.CallManager;

import ecm.EcmClient;

import g.f.a.d0;
import g.f.a.l0;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData starts the call chain loadAgreements, then promiseAgreements if needed, then
 * loadMainData; the rest of the screen is set up from the replies.
 */
@TypeAnnotation
public class MainActivity extends BaseActivity {
    /**
     * Set in initData to the instance that was initialized most recently.
     */
    public static MainActivity currentInstance;
    /**
     * Parallel to the four arrays below: index i here pairs with index i of each icon and title
     * array, so all must keep the same order and length. Each name is matched against a server
     * permission code in buildMenuModels and against a switch case in setupTabs.
     */
    private final String[] tabNames = {"conf", "contact",
            "workspace", "room", "liveroom", "me",
            "chat"};
    /**
     * Icons for a tab that is not selected; applied by createTabView and restoreTabIcon.
     */
    private final int[] tabNormalIcons = {R.drawable.ic_meeting, R.drawable.ic_contacts,
            R.drawable.ic_developing, R.drawable.ic_developing, R.drawable.ic_live_room,
            R.drawable.ic_user, R.drawable.ic_message};
    /**
     * Icons for the selected tab; applied by selectTabIcon.
     */
    private final int[] tabSelectedIcons = {R.drawable.ic_meeting_selected, R.drawable.ic_contacts_selected,
            R.drawable.ic_developing_selected, R.drawable.ic_developing_selected, R.drawable.ic_live_room_selected,
            R.drawable.ic_user_selected, R.drawable.ic_message_selected};
    /**
     * Used only by useDefaultMenu, which reads index 5 ("me").
     */
    private final int[] tabTitleResIds = {R.string.meeting, R.string.contacts, R.string.work,
            R.string.work, R.string.live_room, R.string.mine, R.string.message};
    /**
     * Labels used when the locale is exactly Locale.US; for other locales the server-provided
     * permission name is used.
     */
    private final int[] tabTitleResIdsAlt = {R.string.meeting, R.string.contacts, R.string.work,
            R.string.work, R.string.live_room, R.string.mine,
            R.string.message};
    /**
     * Permission codes whose checked flag savePermissions stores as a boolean under the same key.
     * "chat" is also a tab name.
     */
    private final String[] permissionKeys = {"update_password", "update_user", "contact:ShowMobile", "contact:ShowIPPhone",
            "contact:ShowMail", "contact:ShowOrgScope", "conf:liveButton", "chat"};
    /**
     * Its view tag holds the User loaded by loadUserInfo. openUserSettings reads that tag, and the
     * status subscription updates it.
     */
    @BindView(R.id.iv_header)
    ImageView ivHeader;
    @BindView(R.id.tl_navigation)
    TabLayout tlNavigation;
    @BindView(R.id.vp_container)
    ViewPager2 vpContainer;
    /**
     * Tinted through statusColor, either from the user's online status or, when not logged in,
     * from the ECM connection state.
     */
    @BindView(R.id.iv_im_status_dot)
    ImageView ivImStatusDot;
    /**
     * Hidden while the "me" page is selected.
     */
    @BindView(R.id.base_tool_bar)
    View toolbar;
    /**
     * Shows the selected tab's label and is hidden on the "chat" page.
     */
    @BindView(R.id.base_toolbar_title)
    TextView tvTitle;
    @BindView(R.id.base_toolbar_options)
    View toolbarOptions;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press shows the hint.
     */
    private long lastBackPressTime;
    /**
     * Tab models in display order; index i is tab i and page i. Null until the menu reply arrives
     * or useDefaultMenu runs.
     */
    private ArrayList<MenuViewModel> menuItems;
    /**
     * Handles for the three subscriptions made in setupTabs when a chat tab exists. onDestroy
     * removes them.
     */
    private l0 unreadSubscription;
    private l0 userStatusSubscription;
    private l0 groupApplySubscription;
    /**
     * Created in initData; onPause and onResume forward to it.
     */
    private ActivityStateHelper activityState;
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private TabSwitchReceiver tabSwitchReceiver;

    /**
     * Sends the device id and user id and gets back the agreements still to accept. A non-empty
     * list goes to promiseAgreements. An empty or null list leads straight to loadMainData. An
     * error shows the retry dialog, whose retry calls this method again.
     */
    private void loadAgreements(String userId) {
        JSONObject object = new JSONObject();
        try {
            String deviceUniqueId = DeviceUtil.getOrCreateDeviceId(MainActivity.this);
            object.put("deviceString", deviceUniqueId);
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The anonymous TypeToken subclass keeps the generic type Result<List<Agreement>> at
        // runtime, so the parser can produce the typed result that onSuccess receives.
        HttpClient.post().url(Config.getEcmUrl() + "/ecm/agreement/getUnDoAgreement")
                .bodyString(object.toString())
                .parseResult(true)
                .parser(new ResultParser<List<Agreement>>())
                .resultType(new TypeToken<Result<List<Agreement>>>() {
                }.getType())
                .build()
                .enqueue(new HttpCallback<Result<List<Agreement>>>() {
                    @Override
                    public void onError(int code, String message) {
                        // The loading dialog is closed before the modal error dialog appears.
                        LoadingProgressDialog.stopLoading();
                        showDataErrorDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // This dialog stays open through promiseAgreements and is closed by
                        // whichever of its callbacks runs.
                        LoadingProgressDialog.showLoading(MainActivity.this, "加载中");
                    }

                    @Override
                    public void onSuccess(Result<List<Agreement>> result) {
                        // The loading dialog is left open on this branch; promiseAgreements closes
                        // it in its own callbacks.
                        if (result.getData() != null && result.getData().size() > 0) {
                            promiseAgreements(result.getData(), userId);
                        } else {
                            LoadingProgressDialog.stopLoading();
                            loadMainData();
                        }
                    }
                });
    }

    //未选中时显示文字，显示默认图标
    private void restoreTabIcon(TabLayout.Tab tab) {
        // getTabAt can return null, so a null tab is ignored. The tab position indexes menuItems,
        // which matches only because setupTabs adds the tabs in menuItems order.
        if (tab == null) {
            return;
        }
        View customView = tab.getCustomView();
        int position = tab.getPosition();
        if (customView != null) {
            ImageView ivIcon = customView.findViewById(R.id.icon);
            TextView tvTabTitle = customView.findViewById(R.id.text1);
            ivIcon.setImageBitmap(ImageUtil.getDrawableBitmap(this, menuItems.get(position).getNormalIcon()));
            tvTabTitle.setText(menuItems.get(position).getLabel());
        }
    }

    //选中时显示文字，显示图标
    private void selectTabIcon(TabLayout.Tab tab) {
        // Unlike restoreTabIcon, this also sets the toolbar title, even when the tab has no custom
        // view.
        if (tab == null) {
            return;
        }
        View customView = tab.getCustomView();
        int position = tab.getPosition();
        if (customView != null) {
            ImageView iv_icon = customView.findViewById(R.id.icon);
            TextView tvTabTitle = customView.findViewById(R.id.text1);
            iv_icon.setImageBitmap(ImageUtil.getDrawableBitmap(this, menuItems.get(position).getSelectedIcon()));
            tvTabTitle.setText(menuItems.get(position).getLabel());
        }
        tvTitle.setText(menuItems.get(position).getLabel());
    }

    /**
     * Shown only when notifications are disabled for the app. The confirm button goes through
     * onNotificationSettingsClick, and the other button only dismisses the dialog.
     */
    private void showNotificationPrompt() {
        // 如果通知关闭，需要弹出设置的对话框
        if (!NotificationManagerCompat.from(MainActivity.this).areNotificationsEnabled()) {
            new NormalDialog(this)
                    .setTitle(getString(R.string.prompt))
                    .setContent("为了能及时接收到会议开始提醒，请打开通知开关。")
                    .setYesOnclickListener("进入设置", (view, dialog) -> onNotificationSettingsClick(view, dialog))
                    .setNoOnclickListener("拒绝", (view, dialog) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * Logs out of ECM and disconnects the call client, and tells the Flutter side to disconnect
     * only when logged in. It then relaunches this activity with exit=true; onNewIntent reads that
     * flag, stops MeetingService and finishes.
     */
    private void exitApp() {
        EcmClient.getInstance().logout();
        CallManager.getInstance().disconnectClient();
        if (AppStateUtils.isLoggedIn()) {
            FlutterBridge.sendDisconnect();
        }
        Intent intent = new Intent(MainActivity.this, MainActivity.class);
        intent.putExtra("exit", true);
        startActivity(intent);
    }

    /**
     * Builds the tab models. For each name in tabNames order, every permission whose code equals
     * the name and is checked produces one model, so a repeated permission gives a repeated tab.
     * Example: conf checked with sort "1", me checked with sort "2", chat unchecked gives two
     * models, conf (index 0) and me (index 5). Chat is skipped. The final order comes from
     * MenuViewModel's compareTo, not from tabNames.
     */
    private ArrayList<MenuViewModel> buildMenuModels(ArrayList<MenuPermission> permissions) {
        ArrayList<MenuViewModel> result = new ArrayList<>();
        // A null list gives an empty result, which setupTabs treats as "no tabs" and replaces with
        // the default menu.
        if (permissions == null) {
            return result;
        }
        for (int i = 0; i < tabNames.length; i++) {
            String tabName = tabNames[i];
            for (int j = 0; j < permissions.size(); j++) {
                MenuPermission permission = permissions.get(j);
                if (tabName.equals(permission.getPermission()) && permission.isChecked()) {
                    MenuViewModel menu = new MenuViewModel();
                    menu.setName(tabName);
                    // The English resource label takes precedence over the server name only for
                    // Locale.US.
                    menu.setLabel(isEnglishLocale() ? getString(tabTitleResIdsAlt[i]) : permission.getName());
                    menu.setNormalIcon(tabNormalIcons[i]);
                    menu.setSelectedIcon(tabSelectedIcons[i]);
                    menu.setSort(NumberUtils.parseInt(permission.getSort()));
                    LogUtil.debug("MainActivity", "tab index=" + i);
                    result.add(menu);
                }
            }
        }
        // compareTo排序
        Collections.sort(result);
        LogUtil.debug("MainActivity", "sort menu: " + JsonUtils.toJson(result));
        return result;
    }

    /**
     * Inflated without a parent and starting with the normal icon; select and restore then swap
     * the icon. The same layout holds tv_subscript and iv_red_dot, which the badge handlers in
     * setupTabs use.
     */
    private View createTabView(MenuViewModel menuItem) {
        View customView = LayoutInflater.from(this).inflate(R.layout.layout_navigation_item, null);
        TextView tvTabTitle = customView.findViewById(R.id.text1);
        ImageView iv_icon = customView.findViewById(R.id.icon);
        tvTabTitle.setText(menuItem.getLabel());
        iv_icon.setImageResource(menuItem.getNormalIcon());
        return customView;
    }

    /**
     * Maps a status code to the dot color. "0" to "3" each have their own color. "4", an empty or
     * null code and any unknown code share one default color. onEcmStatus uses "0" for a connected
     * state and "4" otherwise.
     */
    private int statusColor(String status) {
        if (TextUtils.isEmpty(status)) {
            return Color.parseColor("#CDCDCD");
        }
        switch (status) {
            case "0":
                return Color.parseColor("#1EE55A");
            case "1":
                return Color.parseColor("#EEA43C");
            case "2":
                return Color.parseColor("#F35449");
            case "3":
                return Color.parseColor("#807F7F");
            case "4":
                return Color.parseColor("#CDCDCD");
        }
        return Color.parseColor("#CDCDCD");
    }

    /**
     * Returns the label for status "0" to "3". "4", unknown and empty codes give an empty string.
     */
    private String statusText(String status) {
        if (TextUtils.isEmpty(status)) {
            return "";
        }
        switch (status) {
            case "0":
                return "在线";
            case "1":
                return "离开";
            case "2":
                return "请勿打扰";
            case "3":
                return "隐身";
        }
        return "";
    }

    /**
     * Replaces menuItems with a single "me" entry taken from index 5 of the arrays and builds the
     * tabs from it. Because "me" always adds a tab, the fallback inside setupTabs runs at most one
     * level deep.
     */
    private void useDefaultMenu() {
        menuItems = new ArrayList<>();
        menuItems.add(new MenuViewModel(tabNames[5], getString(tabTitleResIds[5]), tabSelectedIcons[5], tabNormalIcons[5], 1));
        setupTabs(menuItems);
    }

    /**
     * Runs only after the agreement step has finished. With JumpFromLogin set, MeetingService is
     * started first, using the terminal name and credentials stored in MMKV. The requests that
     * follow do not wait for one another, so their replies may arrive in any order.
     */
    private void loadMainData() {
        boolean startMeeting = getIntent().getBooleanExtra("JumpFromLogin", false);
        if (startMeeting) {
            Intent intentService = new Intent(MainActivity.this, MeetingService.class);
            String terminalName = MmkvUtils.getString("sp_ecm_terminal_name", "");
            String authName = MmkvUtils.getString("sp_auth_user", "");
            String authPwd = MmkvUtils.getString("sp_auth_pwd", "");
            intentService.putExtra("TerminalName", terminalName);
            intentService.putExtra("AuthUser", authName);
            intentService.putExtra("AuthPwd", authPwd);
            //4.启动会议服务
            startMeetingService(intentService);
        }
        //5.初始化用户信息
        loadUserInfo();
        //6.获取水印配置
        loadWatermarkConfig();
        //7.动态菜单
        loadMenuTree();
        //8.初始化会议类型
        loadConferenceTypes();
        //9.初始化密码长度
        loadPasswordLength();
        //10.引导允许通知
        showNotificationPrompt();
        //11.执行待接续的任务
        RelayTaskHandler.resumePendingTask(MainActivity.this);
    }

    /**
     * Adds one fragment to the adapter and one tab per model in the same pass, which keeps page
     * index and tab index equal. Every name buildMenuModels or useDefaultMenu can produce has a
     * case below, so no tab is left without a page.
     */
    private void setupTabs(ArrayList<MenuViewModel> menuItems) {
        FragmentTabAdapter adapter = new FragmentTabAdapter(getSupportFragmentManager(), getLifecycle());
        for (MenuViewModel m : menuItems) {
            switch (m.getName()) {
                case "chat":
                    // These three subscriptions exist only when a chat tab exists. The unread
                    // count arrives as a String and anything unparsable counts as 0. The chat tab
                    // is looked up by name because its position is not the loop index. Example:
                    // "150" shows "99+", "7" shows "7", "abc" hides the badge.
                    unreadSubscription = g.f.a.f0.g().c("getTotalUnreadCount", new d0() {
                        @Override
                        public void a(String s, Map<String, Object> map) {
                            LogUtil.debug("MainActivity", "key: " + s + ", args: " + JsonUtils.toJson(map));
                            Object number = map.get("count");
                            if (number instanceof String) {
                                int count = NumberUtils.parseIntOrDefault((String) number, 0);
                                for (int i = 0; i < menuItems.size(); i++) {
                                    if ("chat".equals(menuItems.get(i).getName())) {
                                        View customView = tlNavigation.getTabAt(i).getCustomView();
                                        TextView tvUnreadCount = customView.findViewById(R.id.tv_subscript);
                                        if (count > 0) {
                                            if (count > 99) {
                                                tvUnreadCount.setText("99+");
                                            } else {
                                                tvUnreadCount.setText(String.valueOf(count));
                                            }
                                            tvUnreadCount.setVisibility(View.VISIBLE);
                                        } else {
                                            tvUnreadCount.setVisibility(View.GONE);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    // The status arrives as an Integer and is turned into a String for
                    // statusColor. It is also written into the User held in the header's tag so
                    // the settings popup shows it, and it is re-posted as a UserStatusNotify.
                    userStatusSubscription = g.f.a.f0.g().c("serviceUserStatusChange", new d0() {
                        @Override
                        public void a(String s, Map<String, Object> map) {
                            Object status = map.get("status");
                            if (status instanceof Integer) {
                                ivImStatusDot.setColorFilter(statusColor(String.valueOf(status)));
                                Object obj = ivHeader.getTag();
                                if (obj instanceof User) {
                                    ((User) obj).setOnlineStatus(String.valueOf(status));
                                    ivHeader.setTag(obj);
                                }
                                EventBus.getDefault().post(new UserStatusNotify((Integer) status));
                            }
                        }
                    });
                    // A positive count shows the red dot on the contact tab, and zero or less
                    // hides it. The GroupApplyNotify is posted inside the lookup, so it is sent
                    // only when a contact tab exists.
                    groupApplySubscription = g.f.a.f0.g().c("groupApplyNotify", new d0() {
                        @Override
                        public void a(String s, Map<String, Object> map) {
                            Object number = map.get("count");
                            if (number instanceof Integer) {
                                for (int i = 0; i < menuItems.size(); i++) {
                                    if ("contact".equals(menuItems.get(i).getName())) {
                                        View customView = tlNavigation.getTabAt(i).getCustomView();
                                        ImageView ivRedDot = customView.findViewById(R.id.iv_red_dot);
                                        if ((Integer) number <= 0) {
                                            ivRedDot.setVisibility(View.GONE);
                                        } else {
                                            ivRedDot.setVisibility(View.VISIBLE);
                                        }
                                        EventBus.getDefault().post(new GroupApplyNotify((Integer) number));
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    // The chat page is a MyFlutterBoostFragment created through its nested
                    // builder.
                    adapter.addFragment(new MyFlutterBoostFragment.a()
                            .c(false)
                            .d("home")
                            .a());
                    break;
                case "me":
                    MeFragment meFragment = new MeFragment();
                    adapter.addFragment(meFragment);
                    break;
                case "conf":
                    adapter.addFragment(new MeetingFragment());
                    break;
                case "room":
                    adapter.addFragment(new RoomFragment());
                    break;
                case "liveroom":
                    adapter.addFragment(new LiveListFragment());
                    break;
                case "contact":
                    adapter.addFragment(new ContactFragment());
                    break;
                case "workspace":
                    OAFragment oaFragment = new OAFragment();
                    adapter.addFragment(oaFragment);
                    break;
            }
            TabLayout.Tab tab = tlNavigation.newTab().setCustomView(createTabView(m));
            tlNavigation.addTab(tab);
        }

        // With no tabs the method falls back and returns before any adapter or listener is
        // attached; the nested setupTabs call does that wiring for the default menu.
        if (tlNavigation.getTabCount() == 0) {
            ToastUtils.showToast(this, "获取菜单为空");
            useDefaultMenu();
            return;
        }
        // Swiping is disabled, so pages change only through tab selection or setCurrentItem.
        // ViewPager2 keeps up to five pages on each side of the current one alive.
        vpContainer.setAdapter(adapter);
        vpContainer.setOffscreenPageLimit(5);
        vpContainer.setUserInputEnabled(false);
        tlNavigation.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                LogUtil.debug("MainActivity", "onTabReselected:" + tab.getPosition());
            }

            // Updates the icon and toolbar title, then jumps to the matching page without
            // animation.
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                LogUtil.debug("MainActivity", "onTabSelected:" + tab.getPosition());
                selectTabIcon(tab);
                vpContainer.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Puts the normal icon back on the tab that lost selection.
                LogUtil.debug("MainActivity", "onTabUnselected:" + tab.getPosition());
                restoreTabIcon(tab);
            }
        });
        vpContainer.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // The bounds check guards against a page index beyond the model list or the tab count.
            // Selecting the tab here also brings the tab strip in line after a setCurrentItem call
            // from elsewhere, such as TabSwitchReceiver.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position < menuItems.size() && position < tlNavigation.getTabCount()) {
                    tlNavigation.getTabAt(position).select();
                    String name = menuItems.get(position).getName();
                    if ("me".equals(name)) {
                        toolbar.setVisibility(View.GONE);
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                    if ("chat".equals(name)) {
                        tvTitle.setVisibility(View.GONE);
                    } else {
                        tvTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // TabLayout selects the first tab when it is added to an empty layout, which happened
        // before the listener was attached. That selection raised no callback, so its icon and
        // title are applied by hand here.
        selectTabIcon(tlNavigation.getTabAt(0));
    }

    /**
     * Only an exact match with Locale.US counts; other English locales use the server labels.
     */
    private boolean isEnglishLocale() {
        return Locale.US.equals(LanguageUtils.getLocale(this));
    }

    private void onNotificationSettingsClick(View view, Dialog dialog) {
        // 进入权限设置界面
        dialog.dismiss();
        openAppNotificationSettings();
    }

    /**
     * Dismisses the dialog and reruns the agreement check for the current user.
     */
    private void onRetryClick(View view, Dialog dialog) {
        dialog.dismiss();
        loadAgreements(UserUtils.getUserId());
    }

    /**
     * Opens SettingsActivity with register_user=true. The non-cancelable error dialog is not
     * dismissed, so it is still showing when the user comes back.
     */
    private void onSettingsClick(View view, Dialog dialog) {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        intent.putExtra("register_user", true);
        startActivity(intent);
    }

    /**
     * On API 26 and later, the standard package and channel extras are added. The same action is
     * then set for every version, together with the app_package and app_uid extras read by older
     * platform settings screens. If starting the activity throws, the app's details screen is
     * opened through a package URI instead.
     */
    private void openAppNotificationSettings() {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= 26) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra("android.intent.extra.CHANNEL_ID", "" + getApplicationInfo().uid);
            }
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", "" + getApplicationInfo().uid);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            //下面这种方案是直接跳转到当前应用的设置界面。
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    /**
     * Only agreements with isActive equal to 1 are accepted; an empty list is still posted.
     * Success stores do_user_agreement=true and continues to loadMainData. Failure stores false
     * and shows the retry dialog. Both paths close the loading dialog opened by loadAgreements.
     */
    private void promiseAgreements(List<Agreement> agreements, String userId) {
        JSONArray agreementIds = new JSONArray();
        for (Agreement agreement : agreements) {
            if (agreement.getIsActive() == 1) {
                agreementIds.put(agreement.getId());
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("promiseIds", agreementIds);
            object.put("operateSystem", "ANDROID");
            String deviceUniqueId = DeviceUtil.getOrCreateDeviceId(this);
            object.put("deviceString", deviceUniqueId);
            object.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getEcmUrl() + "/ecm/agreement/promiseAgreement")
                .tag("promiseAgreement")
                .bodyString(object.toString())
                .parseResult(true)
                .parser(new ResultParser<Object>())
                .resultClass(Result.class)
                .build()
                .enqueue(new HttpCallback<Result>() {
                    @Override
                    public void onError(int code, String message) {
                        MmkvUtils.putBoolean("do_user_agreement", false);
                        LoadingProgressDialog.stopLoading();
                        showDataErrorDialog();
                    }

                    @Override
                    public void onSuccess(Result result) {
                        MmkvUtils.putBoolean("do_user_agreement", true);
                        LoadingProgressDialog.stopLoading();
                        loadMainData();
                    }
                });
    }

    /**
     * Asks the dictionary for CONFTYPE with an empty dkey. Each entry of the data array is stored
     * as an MMKV string under the server's own key, so those keys become storage keys. Failures
     * are only logged.
     */
    private void loadConferenceTypes() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "CONFTYPE");
            obj.put("dkey", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary")
                .header("Authorization", Config.getVmsToken())
                .bodyJson(obj)
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.error("MainActivity", "查询会议类型失败：" + message);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject entity = new JSONObject(response);
                            JSONArray jsonArray = entity.optJSONArray("data");
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject conferenceType = (JSONObject) jsonArray.get(i);
                                    MmkvUtils.putString(conferenceType.optString("key"), conferenceType.optString("value"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The stored user id is appended to the path. The loading dialog opens in onStart and closes
     * in onFinish. An error or a null data list both fall back to the single "me" tab.
     */
    private void loadMenuTree() {
        String userId = MmkvUtils.getString("sp_userid", "");
        HttpClient.get().url(Config.getVmsUrl() + "/admin/api/v2/associated/getPortalMenuTreeList/" + userId)
                .header("Authorization", Config.getVmsToken())
                .tag("getPortalMenuTreeList")
                .parseResult(true)
                .converter(new ResultParser<ArrayList<MenuPermission>>())
                .dataType(new TypeToken<Result<ArrayList<MenuPermission>>>() {
                }.getType())
                .build()
                .enqueue(new HttpCallback<Result<ArrayList<MenuPermission>>>() {
                    @Override
                    public void onError(int code, String message) {
                        ToastUtils.showToast(MainActivity.this, "加载菜单失败");
                        useDefaultMenu();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(MainActivity.this, "初始化");
                    }

                    @Override
                    public void onSuccess(Result<ArrayList<MenuPermission>> result) {
                        if (result.getData() != null) {
                            savePermissions(result.getData());
                            // Permissions are saved before the tabs are built, so the stored flags
                            // are in place when the pages start reading them.
                            menuItems = buildMenuModels(result.getData());
                            //用户未登录，去掉im菜单
                            if (!AppStateUtils.isLoggedIn()) {
                                // The chat tab is removed when not logged in. Breaking right after
                                // remove is required, because continuing a for-each loop over an
                                // ArrayList after removing from it throws
                                // ConcurrentModificationException.
                                for (MenuViewModel viewModel : menuItems) {
                                    if ("chat".equals(viewModel.getName())) {
                                        menuItems.remove(viewModel);
                                        break;
                                    }
                                }
                            }
                            setupTabs(menuItems);
                        } else {
                            ToastUtils.showToast(MainActivity.this, "获取菜单为空");
                            useDefaultMenu();
                        }
                    }
                });
    }

    /**
     * Requests the profile for a one-element id list, with the photo included.
     */
    private void loadUserInfo() {
        // 查询用户信息
        JSONObject obj = new JSONObject();
        try {
            JSONArray ary = new JSONArray();
            ary.put(UserUtils.getUserId());
            obj.put("userIds", ary);
            obj.put("needPhoto", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/im/getUserInfoByLoginName")
                .tag("getUserInfoByLoginName")
                .bodyJson(obj)
                .header("Authorization", Config.getVmsToken())
                .parseResult(true)
                .resultType(new TypeToken<Result<List<User>>>() {
                }.getType())
                .parser(new ResultParser<List<User>>())
                .build()
                .enqueue(new HttpCallback<Result<List<User>>>() {
                    @Override
                    public void onError(int code, String message) {
                        // On failure only a name-based avatar is shown and the header tag stays
                        // unset, so tapping the header does nothing.
                        ImageUtil.loadAvatar(ivHeader, null, UserUtils.getUserName());
                    }

                    @Override
                    public void onSuccess(Result<List<User>> result) {
                        // Only the first user in the list is used.
                        if (result.getCode() == 0) {
                            List<User> users = result.getData();
                            if (!users.isEmpty()) {
                                User user = users.get(0);
                                // The tag set here is what openUserSettings and the status
                                // subscription read and update later.
                                ivHeader.setTag(user);
                                ImageUtil.loadAvatar(ivHeader, user.getPhotoPath(), user.getName());
                                // The dot is tinted from the profile status only when logged in,
                                // but it is made visible in either case.
                                if (AppStateUtils.isLoggedIn()) {
                                    ivImStatusDot.setColorFilter(statusColor(user.getOnlineStatus()));
                                }
                                ivImStatusDot.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    /**
     * Reads CONFCONFIG/passwordLength and stores the value under pwd_length only if the returned
     * key matches. A missing value parses as "0". A JSON failure, or a NumberFormatException if
     * one is raised, stores 0.
     */
    private void loadPasswordLength() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "CONFCONFIG");
            obj.put("dkey", "passwordLength");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary")
                .header("Authorization", Config.getVmsToken())
                .bodyJson(obj)
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onError(int code, String message) {
                        LogUtil.error("MainActivity", "查询密码长度失败：" + message);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject entity = new JSONObject(response);
                            JSONObject data = entity.optJSONObject("data");
                            if (data != null) {
                                String key = data.optString("key");
                                if ("passwordLength".equals(key)) {
                                    MmkvUtils.putInt("pwd_length", NumberUtils.parseInt(data.optString("value", "0")));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            MmkvUtils.putInt("pwd_length", 0);
                        } catch (NumberFormatException e1) {
                            MmkvUtils.putInt("pwd_length", 0);
                        }
                    }
                });
    }

    /**
     * The value of the watermark entry is itself a JSON string that is parsed into a
     * WaterMarkConfig. It is persisted and posted as sticky, so subscribers that register later
     * still receive it. Errors from the request are ignored.
     */
    private void loadWatermarkConfig() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "APPFUNCTIONS");
            obj.put("dkey", "watermark");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary")
                .header("Authorization", Config.getVmsToken())
                .bodyJson(obj)
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onError(int code, String message) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject entity = new JSONObject(response);
                            JSONObject data = entity.optJSONObject("data");
                            if (data != null) {
                                String key = data.optString("key");
                                if ("watermark".equals(key)) {
                                    // getString throws when "value" is absent; the catch below
                                    // then skips storing and posting.
                                    WaterMarkConfig config = JsonUtils.fromJson(data.getString("value"), WaterMarkConfig.class);
                                    MmkvUtils.putParcelable("watermark_config", config);
                                    EventBus.getDefault().postSticky(config);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stores a flag only for the codes in permissionKeys. Keys missing from the reply keep
     * whatever value was stored before.
     */
    private void savePermissions(List<MenuPermission> permissions) {
        for (MenuPermission permission : permissions) {
            for (String key : permissionKeys) {
                if (key.equals(permission.getPermission())) {
                    MmkvUtils.putBoolean(key, permission.isChecked());
                }
            }
        }
    }

    /**
     * Listens for the "switchTab" action; TabSwitchReceiver handles it.
     */
    private void registerTabSwitchReceiver() {
        tabSwitchReceiver = new TabSwitchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("switchTab");//指定BroadcastReceiver监听的Action
        // From API 33 a receiver of app broadcasts must say whether other apps may reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(tabSwitchReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tabSwitchReceiver, filter);
        }
    }

    /**
     * Not cancelable, so the user must choose Retry, which reruns the agreement check, or go to
     * the settings screen.
     */
    private void showDataErrorDialog() {
        new NormalDialog(this)
                .setTitle(getString(R.string.prompt))
                .setContent("数据处理异常，请点击重试，或修改服务器设置")
                .setDialogCancelable(false)
                .setYesOnclickListener("重试", (view, dialog) ->
                        onRetryClick(view, dialog))
                .setNoOnclickListener("去设置", (view, dialog) ->
                        onSettingsClick(view, dialog))
                .show();
    }

    /**
     * From API 26, startForegroundService is used, and the platform then requires MeetingService
     * to call startForeground shortly after it starts.
     */
    private void startMeetingService(Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    /**
     * Reaches ViewPager2's private RecyclerView by reflection and multiplies its touch slop by 5;
     * for example, a slop of 8 px becomes 40 px. If either field is missing, the error is printed
     * and the slop is left unchanged.
     */
    private void increaseTouchSlop() {
        try {
            Field ff = ViewPager2.class.getDeclaredField("mRecyclerView");
            ff.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) ff.get(vpContainer);
            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);
            touchSlopField.set(recyclerView, touchSlop * 5);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sticky, so an UpdateInfo posted before this subscriber registers is still delivered on the
     * main thread once it does.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void checkUpdate(UpdateInfo updateInfo) {
        LogUtils.info("MainActivity", "收到更新");
        AppUpdateUtils.checkAndShowUpdateDialog(this, updateInfo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * ImmersionBar pads the toolbar under the status bar and uses dark status-bar icons. The touch
     * slop is raised and the root content view is handed to a ParentTouchDelegate.
     */
    @Override
    public void initView() {
        ImmersionBar.with(this)
                .titleBar(R.id.base_tool_bar)
                .statusBarDarkFont(true)
                .init();
        increaseTouchSlop();
        setInterceptTouch(true);
        new ParentTouchDelegate((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * Cancels the profile request by the tag set in loadUserInfo, removes the three subscriptions
     * and unregisters the tab receiver created in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClient.cancel("getUserInfoByLoginName");
        if (unreadSubscription != null) {
            unreadSubscription.remove();
        }
        if (userStatusSubscription != null) {
            userStatusSubscription.remove();
        }
        if (groupApplySubscription != null) {
            groupApplySubscription.remove();
        }
        if (tabSwitchReceiver != null) {
            unregisterReceiver(tabSwitchReceiver);
        }
    }

    /**
     * Applies only when not logged in; while logged in, loadUserInfo and the status subscription
     * drive the dot. Visibility follows the stored ecm_binding flag. Code 200 takes the color of
     * status "0" and any other code the color of "4".
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEcmStatus(EcmConnectionState state) {
        if (AppStateUtils.isLoggedIn()) {
            return;
        }
        if (!MmkvUtils.getBoolean("ecm_binding", false)) {
            ivImStatusDot.setVisibility(View.GONE);
        } else {
            ivImStatusDot.setVisibility(View.VISIBLE);
        }
        if (state.getCode() == 200) {
            ivImStatusDot.setColorFilter(statusColor("0"));
        } else {
            ivImStatusDot.setColorFilter(statusColor("4"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If dispatchKeyDown consumes the back key, nothing else happens.
            if (dispatchKeyDown(keyCode, event)) {
                return true;
            }
            // A second press within 2000 ms exits. Example: a press at 10000 ms shows the hint;
            // one at 11500 ms (1500 later) exits; one at 13000 ms instead (3000 later) shows the
            // hint again.
            if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
                ToastUtils.showToast(MainActivity.this, "再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only the exit flag is handled. setIntent is not called, so getIntent, read in loadMainData,
     * still returns the original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            boolean exit = intent.getBooleanExtra("exit", false);
            if (exit) {
                // The meeting service is stopped before finishing, so it does not outlive the
                // exit.
                stopService(new Intent(MainActivity.this, MeetingService.class));
                finish();
            }
        }
    }

    /**
     * The null check covers calls made before initData has created the helper.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (activityState != null) {
            activityState.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activityState != null) {
            activityState.onResume();
        }
    }

    /**
     * Shows the options popup anchored on the toolbar button. Its content is set up in the
     * overridden callback.
     */
    @OnClick(R.id.base_toolbar_options)
    public void openOptions() {
        new f.a.a.c_2(toolbarOptions, R.layout.layout_header_options) {
            @Override
            protected void s(View contentView) {
                // Group creation is offered only when logged in.
                if (AppStateUtils.isLoggedIn()) {
                    contentView.findViewById(R.id.ll_group).setVisibility(View.VISIBLE);
                } else {
                    contentView.findViewById(R.id.ll_group).setVisibility(View.GONE);
                }
                // Opens ManualJoinActivity with the scanner requested.
                contentView.findViewById(R.id.ll_scan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        e();
                        Intent intent = new Intent(MainActivity.this, ManualJoinActivity.class);
                        intent.putExtra("register_user", true);
                        intent.putExtra("open_scanner", true);
                        MainActivity.this.startActivity(intent);
                    }
                });
                contentView.findViewById(R.id.ll_group).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        e();
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("pageFor", "createGroup");
                        // Opens the Flutter page_userSelect route with pageFor=createGroup on a
                        // cached engine. destroyEngineWithActivity(false) keeps that shared engine
                        // alive after the page closes.
                        FlutterBoostActivity.CachedEngineIntentBuilder builder =
                                new FlutterBoostActivity.CachedEngineIntentBuilder(MyFlutterBoostActivity.class)
                                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.opaque)
                                .destroyEngineWithActivity(false)
                                .e("page_userSelect")
                                .urlParams(params);
                        Intent intent = builder.build(g.f.a.f0.g().d());
                        g.f.a.f0.g().d().startActivity(intent);
                    }
                });
            }
        }.v(257)
                .A(-1)
                .D(Color.parseColor("#33000000"))
                .w(6)
                .C(4)
                .x(-12)
                .y(-10)
                .E(10)
                .F(80)
                .G(10)
                .H(-10)
                .z(false)
                .B(true)
                .I();

    }

    /**
     * Does nothing until loadUserInfo has stored a User in the header tag.
     */
    @OnClick(R.id.iv_header)
    public void openUserSettings() {
        User user = (User) ivHeader.getTag();
        if (user == null) {
            return;
        }
        new f.a.a.c_2(ivHeader, R.layout.layout_user_settings) {
            @Override
            protected void s(View contentView) {
                // Opens ContainerActivity with content_type 6 and the user's current status.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        e();
                        Intent intent = new Intent(MainActivity.this, ContainerActivity.class);
                        intent.putExtra("content_type", 6);
                        intent.putExtra("user_status", user.getOnlineStatus());
                        MainActivity.this.startActivity(intent);
                    }
                };
                // This local shadows the field of the same name; inside the popup it is the
                // popup's own avatar view.
                ImageView ivHeader = contentView.findViewById(R.id.iv_header);
                TextView tvUserName = contentView.findViewById(R.id.tv_user_name);
                TextView tvOrg = contentView.findViewById(R.id.tv_org_name);
                TextView tvStatus = contentView.findViewById(R.id.tv_user_status);
                ImageView ivStatus = contentView.findViewById(R.id.iv_user_status);
                ImageView ivStatusMore = contentView.findViewById(R.id.iv_user_status_more);
                // The status row and its click targets appear only when logged in.
                if (AppStateUtils.isLoggedIn()) {
                    tvStatus.setText(statusText(user.getOnlineStatus()));
                    ivStatus.setColorFilter(statusColor(user.getOnlineStatus()));
                    ivStatusMore.setVisibility(View.VISIBLE);
                    tvStatus.setOnClickListener(listener);
                    ivStatusMore.setOnClickListener(listener);
                } else {
                    ivStatus.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.GONE);
                    ivStatusMore.setVisibility(View.GONE);
                }
                ImageUtil.loadAvatar(ivHeader, user.getPhotoPath(), user.getName());
                tvUserName.setText(user.getName());
                // A missing organization shows an empty string.
                tvOrg.setText(user.getOrganization() != null ? user.getOrganization().getName() : "");
            }
        }.v(65)
                .A(-1)
                .D(Color.parseColor("#33000000"))
                .w(6)
                .C(4)
                .x(10)
                .y(0)
                .E(10)
                .F(80)
                .G(-10)
                .H(0)
                .z(false)
                .B(true)
                .I();

    }

    /**
     * Registers the tab receiver before the first request, then starts the agreement check that
     * leads to loadMainData.
     */
    @Override
    public void initData() {
        currentInstance = this;
        activityState = new ActivityStateHelper(this);
        registerTabSwitchReceiver();
        //1.处理协议
        loadAgreements(UserUtils.getUserId());
        LogUtil.debug("MainActivity", "沙箱：" + MmkvUtils.getBoolean("active_status", false));
    }

    /**
     * Selects the tab named by the TabName extra. setCurrentItem fires onPageSelected, which
     * selects the tab in the strip, and that in turn restores the icon of the previous tab.
     */
    class TabSwitchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String tabName = intent.getStringExtra("TabName");
            LogUtil.debug("MainActivity", "切换TAB：" + tabName);
            // The loop does not break, so with repeated names each match is applied and the last
            // one stays selected. An unknown name changes nothing.
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).getName().equals(tabName)) {
                    // Guards against an index that has no tab.
                    if (tlNavigation != null && i < tlNavigation.getTabCount()) {
                        TabLayout.Tab tab = tlNavigation.getTabAt(i);
                        selectTabIcon(tab);
                        vpContainer.setCurrentItem(tab.getPosition(), false);
                    }
                }
            }
        }
    }
}
