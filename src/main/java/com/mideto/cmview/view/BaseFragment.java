/*
 * Base for fragments. It keeps the host activity from onAttach and, in onCreateView, inflates
 * getLayoutId into rootView, calls initData then initViews, and registers with EventBus when the
 * subclass carries TypeAnnotation. onDestroy unregisters. The other lifecycle methods only log.
 * postToUi lets subclasses run UI work through the view, the activity or a main-thread handler, in
 * that order of preference.
 */
package com.mideto.cmview.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mideto.base.log.LogUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach; postToUi checks it for null before using the activity route.
     */
    protected Activity activity;

    // 抽象方法，子类必须实现
    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    //如果子类标注了TypeAnnotation，则在onDestroy解除EventBus注册
    protected void unregisterEventBusIfNeeded() {
        if (getClass().isAnnotationPresent(TypeAnnotation.class)) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        LogUtils.debug("Activity", "onAttach：" + this.getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.debug("Activity", "onCreate：" + this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.debug("Activity", "onCreateView：" + this.getClass().getSimpleName());
        // Bound to the main looper, so postToUi's last fallback still runs on the UI thread after
        // the view is gone; it stays null before the first onCreateView.
        handler = new Handler(Looper.getMainLooper());
        // attachToRoot is false; the container only supplies layout parameters and the fragment
        // framework adds the view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // initData runs before initViews, so subclasses can prepare state that their view setup
        // reads.
        initData();
        initViews();
        // Registration comes after the views exist, and the isRegistered check keeps a second
        // onCreateView on the same instance from registering it twice.
        registerEventBusIfNeeded();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here rather than in onDestroyView keeps the subscription alive while only
        // the view is recreated.
        unregisterEventBusIfNeeded();
        LogUtils.debug("Activity", "onDestroy：" + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LogUtils.debug("Activity", "onDestroyView：" + this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.debug("Activity", "onDetach：" + this.getClass().getSimpleName());

    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.debug("Activity", "onPause：" + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.debug("Activity", "onResume: " + this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.debug("Activity", "onStart：" + this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.debug("Activity", "onStop：" + this.getClass().getSimpleName());
    }

    protected void registerEventBusIfNeeded() {
        if (getClass().isAnnotationPresent(TypeAnnotation.class)) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    protected void postToUi(Runnable runnable) {
        // This is false while rootView is null or the fragment's view has been destroyed. If the
        // view, an added activity and the handler are all unavailable, the runnable is dropped silently.
        if (rootView instanceof View && getView() != null) {
            rootView.post(runnable);
        } else if (activity != null && isAdded()) {
            activity.runOnUiThread(runnable);
        } else if (handler != null) {
            handler.post(runnable);
        }
    }

    private Handler handler;
    protected View rootView;
}
