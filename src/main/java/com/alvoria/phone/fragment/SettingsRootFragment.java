/*
 * Settings screen that opens the language and server pages and the version info, toggles writing
 * logs to file and a username watermark, and picks log files to zip and upload. Switch states live
 * in MMKV under sp_debug and sp_enable_username_watermark and are loaded in initData. Log upload
 * runs as a chain: showLogUploadDialog builds the file list, UploadConfirmListener submits a
 * LogCompressTask to uploadExecutor, LogCompressCallback zips and posts the archive, and
 * UploadCallback reports the result. The newest UpdateInfo arrives as a sticky event and decides
 * the version label and what openVersionInfo passes on.
 */
package com.alvoria.phone.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import api.model.UpdateInfo;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.alvoria.phone.activity.VersionInfoActivity;
import com.alvoria.phone.adapter.LogFileAdapter;
import com.alvoria.phone.model.LogFileInfo;
import com.alvoria.phone.utils.AppUpdateUtils;
import com.alvoria.phone.utils.LanguageUtils;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.cmview.view.TypeAnnotation;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.base.log.LogUtils;
import com.mideto.base.util.FastPermissions;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TypeAnnotation
public class SettingsRootFragment extends BaseFragment {
    /**
     * Shared log tag; the compress and upload callbacks in this package log under it too.
     */
    static final String TAG = SettingsRootFragment.class.getSimpleName();

    @BindView(R.id.tv_lang_selected)
    TextView langSelected;
    @BindView(R.id.tv_isp)
    TextView tvIsp;
    @BindView(R.id.sc_debug)
    SwitchCompat scDebug;
    @BindView(R.id.sc_username_watermark)
    SwitchCompat scUsernameWatermark;
    @BindView(R.id.tv_app_version)
    TextView tvAppVersion;
    @BindView(R.id.cl_version)
    ConstraintLayout clVersion;

    private final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private UpdateInfo updateInfo;

    /**
     * One worker thread, so log compress-and-upload tasks run one at a time in the order they were
     * confirmed.
     */
    final ExecutorService uploadExecutor = Executors.newSingleThreadExecutor();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings_root;
    }

    @Override
    public void onDestroy() {
        // After shutdown, tasks already queued still finish, but new submissions are rejected.
        uploadExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void initViews() {

    }


    @OnCheckedChanged(R.id.sc_username_watermark)
    public void enableUsernameWatermark(CompoundButton compoundButton, boolean checked) {
        // There is no isPressed guard here, so the setChecked call in initData also lands here and
        // writes back the value it just read.
        MmkvUtils.putBoolean("sp_enable_username_watermark", checked);
    }

    @OnClick(R.id.cl_multi_lang)
    public void openMultiLangSetting() {
        switchFragment(new MultiLangFragment(), R.id.fl_settings_container);
    }

    @OnClick(R.id.cl_server)
    public void openServerSetting() {
        switchFragment(new ServerSettingFragment(), R.id.fl_settings_container);
    }

    @OnClick(R.id.cl_version)
    public void openVersionInfo() {
        // 打开版本信息页
        Intent intent = new Intent(getContext(), VersionInfoActivity.class);
        // updateInfo is only set when an update is needed, so this extra is null until such an
        // event has arrived.
        intent.putExtra("UpdateInfo", updateInfo);
        startActivity(intent);
    }

    /**
     * Sticky, so the last posted UpdateInfo is delivered on registration even if it was posted
     * before this fragment existed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveUpdateInfo(UpdateInfo info) {
        // 判断是否需要升级
        if (AppUpdateUtils.needsUpdate(getContext(), info.getCode())) {
            this.updateInfo = info;
            tvAppVersion.setText("有新版本！");
        } else {
            tvAppVersion.setText("已是最新版本");
        }
    }

    @Override
    public void initData() {
        // Arguments with register_user set to true hide the version entry; with no arguments, or
        // false, it stays visible.
        clVersion.setVisibility(isRegisterUser() ? View.GONE : View.VISIBLE);

        langSelected.setText(LanguageUtils.getSelectedLanguage(activity).getDisplayName());
        // Log writing defaults to on when sp_debug has never been saved.
        scDebug.setChecked(MmkvUtils.getBoolean("sp_debug", true));
        scUsernameWatermark.setChecked(MmkvUtils.getBoolean("sp_enable_username_watermark", false));
    }


    private boolean isRegisterUser() {
        return getArguments() != null && getArguments().getBoolean("register_user", false);
    }

    @OnCheckedChanged(R.id.sc_debug)
    public void openWriteLog2File(CompoundButton button, boolean checked) {
        // setChecked in initData fires this listener too; the view is not pressed then, so
        // returning here keeps a programmatic change from rewriting the preference or asking for
        // permissions.
        if (!button.isPressed())
            return;

        if (checked) {
            // From API 21 (LOLLIPOP) up, logging is turned on directly; below it, storage
            // permission is requested first, and logging and the preference are turned on only if
            // it is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LogUtils.setWriteToFile(true);
                MmkvUtils.putBoolean("sp_debug", true);
            } else {
                new FastPermissions(this)
                        .setPermissions(storagePermissions)
                        .setRationale("为了保存日志，我们将使用您的存储权限")
                        .setCallback(new FastPermissions.PermissionCallback() {
                            @Override
                            public void onPermissionResult(int requestCode, boolean isAuthor, Map<String, Boolean> permissionMap) {
                                if (isAuthor) {
                                    LogUtils.setWriteToFile(true);
                                    MmkvUtils.putBoolean("sp_debug", true);
                                }
                            }
                        }).setShowRationale(true).request(0);
            }
        } else {
            LogUtils.setWriteToFile(false);
            MmkvUtils.putBoolean("sp_debug", false);
        }
    }

    @OnClick(R.id.cl_log)
    public void onLogUploadClick() {
        // Same API 21 split as openWriteLog2File: the dialog opens at once, or only after storage
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            showLogUploadDialog();
        } else {
            new FastPermissions(this)
                    .setPermissions(storagePermissions)
                    .setRationale("为了读取日志，我们将使用您的存储权限")
                    .setCallback(new FastPermissions.PermissionCallback() {
                        @Override
                        public void onPermissionResult(int requestCode, boolean isAuthor, Map<String, Boolean> permissionMap) {
                            if (isAuthor) {
                                showLogUploadDialog();
                            }
                        }
                    }).setShowRationale(true).request(0);
        }
    }

    private void showLogUploadDialog() {
        // Shared by reference with UploadConfirmListener, so the entries toggled below are what
        // the confirm button sees when it is clicked.
        final List<LogFileInfo> selected = new ArrayList<>();

        // The confirm listener does not dismiss the dialog; it stays open through compression and
        // upload, and UploadCallback dismisses it only when the server answers SUCCESS, so a
        // failed attempt can be retried with the same selection, while Cancel just dismisses.
        new NormalDialog(activity)
                .setTitle(getStringSafely(R.string.log_upload))
                .setContent(R.layout.dialog_log_upload)
                .setLimitWidth(false)
                .setOnCreateListener(new NormalDialog.OnCreateListener() {
                    @Override
                    public void onCreated(View view, Dialog dialog) {
                        MRecyclerView recyclerView = dialog.findViewById(R.id.rv_log_list);
                        recyclerView.setRefresh(false);
                        // Each log file becomes a LogFileInfo holding its name, size and modified
                        // time for display, plus the File itself, which LogCompressTask later
                        // zips.
                        final List<File> logFiles = LogUtils.getLogFiles(true);
                        final List<LogFileInfo> logFileInfoList = new ArrayList<>(logFiles.size());
                        for (File file : logFiles) {
                            LogFileInfo logFileInfo = new LogFileInfo();
                            logFileInfo.setFileName(file.getName());
                            logFileInfo.setFileSize(file.length());
                            logFileInfo.setLastModifyTime(new Date(file.lastModified()));
                            logFileInfo.setFile(file);

                            logFileInfoList.add(logFileInfo);
                        }
                        final LogFileAdapter adapter = new LogFileAdapter(logFileInfoList);
                        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<LogFileInfo>() {
                            @Override
                            public void onItemClick(View view, LogFileInfo data, int position) {
                                // Toggles the entry: a first tap marks it selected and adds it to
                                // selected, and a second tap unmarks it and removes it, so the
                                // list mirrors the checked rows.
                                final boolean selected_ = !data.isSelected();
                                data.setSelected(selected_);
                                adapter.replaceItemWithPayload(data, "select");

                                if (selected_) {
                                    selected.add(data);
                                } else {
                                    selected.remove(data);
                                }

                            }
                        });
                        recyclerView.setAdapter(adapter);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                        // 1 is LinearLayoutManager.VERTICAL.
                        layoutManager.setOrientation(1);
                        recyclerView.setLayoutManager(layoutManager);
                    }
                })
                .setYesOnclickListener(getStringSafely(R.string.confirm), new UploadConfirmListener(this, selected))
                .setNoOnclickListener(getStringSafely(R.string.cancel), new NormalDialog.OnNoClickListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();

    }
}
