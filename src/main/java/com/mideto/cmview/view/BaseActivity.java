/*
 * Base for activities. onCreate sets the content layout, calls initData then initView, and
 * registers with EventBus when the subclass carries TypeAnnotation; onDestroy unregisters it.
 * dispatchTouchEvent drops any ACTION_DOWN that arrives within 200 ms of the previous one unless a
 * subclass disables the check. setFullScreen and switchFragment are helpers for subclasses, the
 * second toggling a fragment between added, shown and hidden.
 */
package com.mideto.cmview.view;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mideto.base.log.LogUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * 设置Activity为全屏显示
     *
     * @param activity 目标Activity
     */
    public static void setFullScreen(Activity activity) {
        // 请求无标题模式，移除默认标题栏
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏标志，隐藏状态栏
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 适配不同Android版本的全屏实现
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+使用新的WindowInsets API
            activity.getWindow().setDecorFitsSystemWindows(false);
        } else {
            // Android 11以下使用传统系统UI可见性标志
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }


    public interface BaseActivityMarker {
    }

    /**
     * 抽象方法：获取布局资源ID
     *
     * @return 布局资源ID
     */
    public abstract int getContentLayout();

    /**
     * 抽象方法：初始化视图组件
     */
    public abstract void initView();

    /**
     * 抽象方法：初始化数据
     */
    public abstract void initData();

    /**
     * Returning false lets every ACTION_DOWN through, but isRapidClick is still evaluated first
     * and keeps updating the shared timestamp.
     */
    public boolean isRapidClickEnabled() {
        return true; // 默认启用快速点击检测
    }

    /**
     * @param event 分发事件
     * @return 是否处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The activity's own onTouchEvent gets the event first; returning true there consumes it
        // before any view sees it.
        if (onTouchEvent(event)) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isRapidClick() && isRapidClickEnabled()) {
                LogUtils.debug("BaseActivity", "快速点击");
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Static, so one timestamp is shared by all BaseActivity instances; a tap in a newly opened
     * activity within 200 ms of a tap in another also counts as rapid.
     */
    private static long lastTouchTime = 0;

    /**
     * 快速点击检测方法
     *
     * @return 是否是快速点击状态
     */
    public boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        // Example: taps at 1000 and 1150 ms differ by 150, so the second is rapid; the timestamp
        // still moves to 1150, so taps every 150 ms stay rapid indefinitely.
        boolean isRapidClick = (currentTime - lastTouchTime) < 200; // 小于200ms认为是快速点击
        lastTouchTime = currentTime;
        return isRapidClick;
    }

    /**
     * 切换Fragment
     *
     * @param fragment  要切换的Fragment
     * @param containId 容器ID
     * @return 是否成功
     */
    public boolean switchFragment(Fragment fragment, int containId) {
        // Returns true when the fragment ends up visible and false when it was hidden; containId
        // matters only on the first add, and only that add goes onto the back stack.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 未添加过Fragment
        if (!fragment.isAdded()) {
            transaction.add(containId, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
            return true;
        } else {
            if (fragment.isHidden()) {
                // 已添加且处于隐藏状态
                transaction.show(fragment).commit();
                return true;
            } else {
                // 已添加且未隐藏
                transaction.hide(fragment).commit();
                return false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
        // Both run after setContentView, so views can be looked up in either; initData runs first.
        initData();
        initView();
        if (getClass().isAnnotationPresent(TypeAnnotation.class)) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getClass().isAnnotationPresent(TypeAnnotation.class)) {
            EventBus.getDefault().unregister(this);
        }

        marker = null;
    }

    /**
     * 标记实例，在onDestroy中置空
     */
    private BaseActivityMarker marker;
}
