package com.alvoria.phone.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mideto.base.log.LogUtil;
import com.mideto.cmview.view.TypeAnnotation;

import org.greenrobot.eventbus.EventBus;

/**
 * className： BaseFragment
 * description： Base fragment
 */
public abstract class BaseFragment extends Fragment {
    private final static String TAG = "BaseFragment";

    protected Activity activity;
    protected View rootView;
    protected Unbinder unbinder;
    private boolean viewDestroyed; // A task posted to the old view after onDestroyView would never run
    private Handler mainHandler; // Fallback for posting to the main thread when neither the view nor the activity is usable

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        LogUtil.debug(TAG, "onAttach：" + this.getClass().getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG, "onCreate：" + this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.debug(TAG, "onCreateView：" + this.getClass().getSimpleName());
        // mainHandler stays null until the first view is created, so runOnMainThread has no last
        // fallback before then.
        mainHandler = new Handler(Looper.getMainLooper());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        viewDestroyed = false;
        // Binding must come before initViews so subclasses see their bound fields set.
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        initData();
        // Registration comes last so subscriber methods never run before views and data are set
        // up. It repeats for every new view, while unregistration happens only in onDestroy.
        registerEventBus();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        LogUtil.debug(TAG, "onDestroy：" + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
        LogUtil.debug(TAG, "onDestroyView：" + this.getClass().getSimpleName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.debug(TAG, "onDetach：" + this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause：" + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume: " + this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.debug(TAG, "onStart：" + this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "onStop：" + this.getClass().getSimpleName());
    }

    /**
     * Layout resource inflated as this fragment's view
     *
     * @return id of the layout for the fragment
     */
    public abstract int getLayoutId();

    /**
     * Initializes the views after they have been bound
     */
    public abstract void initViews();

    /**
     * Initializes the data after the views
     */
    public abstract void initData();

    protected void registerEventBus() {
        // Only subclasses annotated with TypeAnnotation take part in EventBus registration; others
        // are left alone.
        if (this.getClass().isAnnotationPresent(TypeAnnotation.class)) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    protected void unregisterEventBus() {
        if (this.getClass().isAnnotationPresent(TypeAnnotation.class)) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * Returns true when toFragment was not yet added or was hidden. Returns false when it was
     * already visible or there is no FragmentManager. containerId is used only for a fragment not
     * yet added.
     */
    public boolean switchFragment(Fragment toFragment, int containerId) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!toFragment.isAdded()) {
                transaction.add(containerId, toFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                return true;
            } else if (toFragment.isHidden()) {
                transaction.show(toFragment).commit();
                return true;
            } else {
                transaction.hide(toFragment).commit();
                return false;
            }
        } else {
            LogUtil.error(TAG, "getFragmentManager is NULL");
        }
        return false;
    }

    protected void runOnMainThread(Runnable task) {
        // Tries the view first (a view being created runs the task once attached; a destroyed one
        // never would), then the activity while the fragment is still added, then the handler. If
        // all three are missing, the task is silently dropped.
        if (rootView != null && !viewDestroyed)
            rootView.post(task);
        else if (activity != null && isAdded())
            activity.runOnUiThread(task);
        else if (mainHandler != null)
            mainHandler.post(task);
    }

    protected String getStringSafely(int resource) {
        // getString throws when the fragment has no host, so callers get an empty string instead.
        return isAdded() ? getString(resource) : "";
    }
}
