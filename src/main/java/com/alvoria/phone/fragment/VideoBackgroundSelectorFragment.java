/*
 * Shows a full-screen dialog with a live camera preview and a horizontal list of virtual
 * backgrounds. Nothing is built until the camera permission callback grants access. Then
 * initStream creates a capturer, a processing controller and a stream only if the caller supplied
 * no stream. initViews connects the preview, restores the saved mirror setting and wires the list
 * and the confirm button. Picking a background records the choice in VideoBackgroundManager and
 * re-sends the current orientation to the controller. onDestroyView undoes this, releasing the
 * capturer and controller only when this fragment created them.
 */
package com.alvoria.phone.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.VideoBackground;

import com.alvoria.phone.adapter.VideoBackgroundAdapter;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.base.util.FastPermissions;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;
import com.gyf.immersionbar.ImmersionBar;

import app.conference.MlKitHelper;
import app.conference.VideoSourceProvider;
import app.util.VideoBackgroundManager;

import media.capture.CameraCapturer;

import java.util.Map;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

import owt.base.w;
import owt.base.x;

/**
 * 虚拟背景选择Fragment
 * 使用DialogFragment实现全屏弹窗
 * 包含实时预览和背景选择功能
 */
public class VideoBackgroundSelectorFragment extends DialogFragment {

    /**
     * 本地视频流
     */
    private w localStream;

    /**
     * 摄像头采集器
     */
    private CameraCapturer capturer;

    /**
     * 背景处理控制器
     */
    private MlKitHelper cameraController;

    /**
     * 视频预览视图
     */
    private SurfaceViewRenderer renderer;

    /**
     * 背景选项RecyclerView
     */
    private MRecyclerView backgroundList;

    /**
     * 确定按钮
     */
    private View confirmButton;

    /**
     * 预览镜像开关
     */
    private SwitchCompat previewMirrorSwitch;

    /**
     * 镜像状态监听器
     */
    private MirrorListener mirrorListener;

    /**
     * 镜像状态变化监听
     */
    public interface MirrorListener {
        void onMirrorChanged(boolean mirror);
    }

    /**
     * The no-argument form leaves stream, controller and listener null, so initStream builds its
     * own camera pipeline and mirror changes are only stored and shown on the renderer.
     */
    public VideoBackgroundSelectorFragment() {
    }

    /**
     * 构造函数
     *
     * @param localStream      本地视频流
     * @param cameraController 背景处理控制器
     * @param mirrorListener   镜像状态监听器
     */
    public VideoBackgroundSelectorFragment(w localStream,
                                            MlKitHelper cameraController,
                                            MirrorListener mirrorListener) {
        // On this path capturer stays null, so onDestroyView detaches the preview but never
        // disposes a capturer or releases the supplied controller; the caller keeps ownership of
        // them.
        this.localStream = localStream;
        this.cameraController = cameraController;
        this.mirrorListener = mirrorListener;
    }

    /**
     * 初始化摄像头流
     * 若外部未传入localStream，则自行创建摄像头采集器和背景处理控制器
     */
    private void initStream() {
        // A controller passed without a stream is replaced here by a new one, and the new stream
        // is built around that new controller.
        if (localStream == null) {
            capturer = CameraCapturer.create(720, 1280, 15, false, true);
            cameraController = new MlKitHelper();
            localStream = new w(capturer, new x(), cameraController);
        }
    }

    /**
     * 初始化视图组件
     */
    private void initViews(View view) {
        renderer = view.findViewById(R.id.renderer);
        backgroundList = view.findViewById(R.id.rv_background);
        confirmButton = view.findViewById(R.id.btn_confirm);
        previewMirrorSwitch = view.findViewById(R.id.switch_preview_mirror);

        // 为底部确定按钮添加导航栏高度的底部间距
        int navBarHeight = ImmersionBar.getNavigationBarHeight(this);
        ConstraintLayout.LayoutParams btnLp =
                (ConstraintLayout.LayoutParams) confirmButton.getLayoutParams();
        // Adds the navigation bar height on top of the layout's own margin so the button sits
        // above the system bar.
        btnLp.bottomMargin = btnLp.bottomMargin + navBarHeight;
        confirmButton.setLayoutParams(btnLp);

        // 初始化预览镜像开关（从本地存储读取上次设置）
        boolean mirrorPref = MmkvUtils.getBoolean("preview_mirror", false);
        // The saved value is applied before the listener is registered, so restoring it neither
        // rewrites storage nor notifies mirrorListener; the renderer gets the value directly a few
        // lines below instead.
        previewMirrorSwitch.setChecked(mirrorPref);
        previewMirrorSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            MmkvUtils.putBoolean("preview_mirror", isChecked);
            renderer.setMirror(isChecked);
            if (mirrorListener != null) {
                mirrorListener.onMirrorChanged(isChecked);
            }
        });
        renderer.setMirror(mirrorPref);

        // 初始化视频预览（使用VideoSourceProvider获取EglBase上下文）
        renderer.init(VideoSourceProvider.getEglBase().getEglBaseContext(), null);
        renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        // 建立本地流与预览组件的连接
        localStream.a(renderer);

        // 按当前屏幕方向通知背景处理控制器
        if (cameraController != null) {
            // Example: a phone held sideways reports ORIENTATION_LANDSCAPE, giving
            // setLandscape(true); portrait or an undefined orientation gives false.
            boolean isLandscape = getResources().getConfiguration()
                    .orientation == Configuration.ORIENTATION_LANDSCAPE;
            cameraController.setLandscape(isLandscape);
        }

        // 设置背景选项列表
        VideoBackgroundAdapter adapter = new VideoBackgroundAdapter(VideoBackgroundManager.getBackgrounds());
        backgroundList.setAdapter(adapter);
        backgroundList.setLayoutManager(new LinearLayoutManager(view.getContext(),
                RecyclerView.HORIZONTAL, false));
        // 添加水平间距
        backgroundList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                // Adds 15 pixels to the right of every item, including the last one, with no left,
                // top or bottom offset.
                outRect.right = 15;
            }
        });

        // 处理背景选择事件
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<VideoBackground>() {
            @Override
            public void onItemClick(View view, VideoBackground background, int position) {
                // The same index goes to the adapter and to VideoBackgroundManager; it names the
                // same item in both because the adapter was filled from
                // VideoBackgroundManager.getBackgrounds().
                adapter.selectBackground(position);
                // 切换当前背景
                VideoBackgroundManager.select(position);
                if (cameraController != null) {
                    boolean isLandscape = getResources().getConfiguration()
                            .orientation == Configuration.ORIENTATION_LANDSCAPE;
                    cameraController.setLandscape(isLandscape);
                }
            }
        });

        // 禁用刷新
        backgroundList.setRefresh(false);

        // 点击确定按钮关闭弹窗
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 屏幕方向变化时按新方向重复通知背景处理控制器
        if (cameraController != null) {
            for (int i = 0; i < 30; i++) {
                cameraController.setLandscape(
                        newConfig.orientation ==
                                Configuration.ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is returned at once but left empty; the permission callback fills it
        // later, and on denial the dialog is dismissed with no stream ever created.
        View view = inflater.inflate(R.layout.fragment_video_background_selector,
                container, false);
        // 检测相机权限，授权后初始化摄像头和视图，否则关闭弹窗
        new FastPermissions(this)
                .permissions(Manifest.permission.CAMERA)
                .rationale("为了预览虚拟背景的效果，我们将使用您的摄像头权限")
                .callback(new FastPermissions.Callback() {
                    @Override
                    public void onResult(int requestCode,
                                         boolean allGranted,
                                         Map<String, Boolean> permissions) {
                        if (allGranted) {
                            // initStream runs first because initViews calls a method on
                            // localStream, which would still be null on the no-argument path.
                            initStream();
                            initViews(view);
                        } else {
                            dismiss();
                        }
                    }
                })
                .forceRequest(true)
                .request(0);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 释放本地资源：先解绑预览，再停止采集，最后释放背景处理
        if (localStream != null) {
            localStream.c(renderer);
        }
        // capturer is non-null only when initStream built the pipeline, so this branch frees just
        // what the fragment itself created.
        if (capturer != null) {
            capturer.dispose();
            if (cameraController != null) {
                cameraController.release();
            }
        }
        // Null when the permission was denied, since initViews never ran.
        if (renderer != null) {
            renderer.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // 设置全屏样式
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Runs in onStart because the dialog window exists by then; MATCH_PARENT in both
                // directions makes the dialog cover the screen.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                window.setWindowAnimations(R.style.BottomDialogAnimation);
                // 点击外部不关闭
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    @Override
    public int getTheme() {
        // DialogFragment applies this style when it creates the dialog, before onStart resizes the
        // window.
        return R.style.FullScreenDialog;
    }
}
