package com.mideto.base.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions from an activity or a fragment and hands the outcome to one
 * callback. Built fluently, e.g.
 * {@code new FastPermissions(this).setPermissions(perms).setRationale(text).setCallback(cb).request(0)}.
 * The callers spell the builder steps several ways; each spelling is listed beside the one it
 * stands for.
 * <p>
 * Permissions already held are reported at once, without asking. Otherwise the rationale, if set,
 * is shown first in a dialog: always when showRationale is on, and otherwise only when the system
 * says the user has refused before. The system request itself runs in a small fragment added to
 * the caller's fragment manager, which receives onRequestPermissionsResult, so the calling screen
 * needs no result handling of its own. MANAGE_EXTERNAL_STORAGE (Android 11 and later) is not a
 * runtime permission: for it the app's "all files access" settings page is opened and checked on
 * return.
 * <p>
 * The callback gets the request code, whether every permission is held, and each permission with
 * its outcome, in the order given.
 */
public class FastPermissions {
    private static final String FRAGMENT_TAG = "FastPermissions";

    private final FragmentActivity activity;
    private final Fragment fragment;
    private String[] permissions = new String[0];
    private String rationale;
    private boolean showRationale;
    private boolean cancelable = true;
    private PermissionCallback callback;

    public FastPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public FastPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * True when every permission is held. MANAGE_EXTERNAL_STORAGE counts as held when the app has
     * all files access.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public FastPermissions setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Same as {@link #setPermissions}. */
    public FastPermissions permissions(String... permissions) {
        return setPermissions(permissions);
    }

    /** Same as {@link #setPermissions}. */
    public FastPermissions with(String... permissions) {
        return setPermissions(permissions);
    }

    /** Same as {@link #setPermissions}. */
    public FastPermissions requestPermissions(String... permissions) {
        return setPermissions(permissions);
    }

    /** The text that explains why the permissions are needed. */
    public FastPermissions setRationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    /** Same as {@link #setRationale}. */
    public FastPermissions rationale(String rationale) {
        return setRationale(rationale);
    }

    /** Same as {@link #setRationale}. */
    public FastPermissions tips(String tips) {
        return setRationale(tips);
    }

    /**
     * When on, the rationale is shown before every request for permissions not yet held, not only
     * after a refusal.
     */
    public FastPermissions setShowRationale(boolean showRationale) {
        this.showRationale = showRationale;
        return this;
    }

    /** Same as {@link #setShowRationale}. */
    public FastPermissions showRationale(boolean showRationale) {
        return setShowRationale(showRationale);
    }

    /** Same as {@link #setShowRationale}. */
    public FastPermissions showTips(boolean showTips) {
        return setShowRationale(showTips);
    }

    /** Same as {@link #setShowRationale}. */
    public FastPermissions force(boolean force) {
        return setShowRationale(force);
    }

    /** Same as {@link #setShowRationale}. */
    public FastPermissions forceRequest(boolean forceRequest) {
        return setShowRationale(forceRequest);
    }

    /**
     * Whether the rationale dialog can be dismissed with back or a touch outside. Dismissing it
     * asks for nothing and reports the permissions as they stand. On by default.
     */
    public FastPermissions setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Same as {@link #setCancelable}. */
    public FastPermissions cancelable(boolean cancelable) {
        return setCancelable(cancelable);
    }

    public FastPermissions setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Same as {@link #setCallback}. */
    public FastPermissions callback(PermissionCallback callback) {
        return setCallback(callback);
    }

    /** Same as {@link #setCallback}. */
    public FastPermissions listener(PermissionCallback callback) {
        return setCallback(callback);
    }

    /** Same as {@link #setCallback}. */
    public FastPermissions setListener(PermissionCallback callback) {
        return setCallback(callback);
    }

    /**
     * Starts the request. The callback receives requestCode with the outcome, at once when nothing
     * is missing and otherwise after the user has answered.
     */
    public void request(int requestCode) {
        FragmentActivity host = activity != null ? activity : fragment.requireActivity();
        List<String> missing = missingPermissions(host);
        if (missing.isEmpty()) {
            deliver(host, requestCode);
            return;
        }
        if (!TextUtils.isEmpty(rationale) && (showRationale || shouldShowRationale(host, missing))) {
            new AlertDialog.Builder(host)
                    .setMessage(rationale)
                    .setCancelable(cancelable)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> startRequest(requestCode))
                    .setOnCancelListener(dialog -> deliver(host, requestCode))
                    .show();
        } else {
            startRequest(requestCode);
        }
    }

    /** Same as {@link #request}. */
    public void start(int requestCode) {
        request(requestCode);
    }

    private List<String> missingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private static boolean shouldShowRationale(FragmentActivity host, List<String> missing) {
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(host, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isGranted(Context context, String permission) {
        if (isAllFilesAccess(permission)) {
            AppOpsManager ops = context.getSystemService(AppOpsManager.class);
            return ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                    context.getApplicationInfo().uid, context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isAllFilesAccess(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission);
    }

    private void startRequest(int requestCode) {
        FragmentManager manager = fragment != null
                ? fragment.getChildFragmentManager()
                : activity.getSupportFragmentManager();
        RequestFragment requestFragment = new RequestFragment();
        requestFragment.request = this;
        requestFragment.requestCode = requestCode;
        manager.beginTransaction().add(requestFragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Reports every permission as it now stands. */
    private void deliver(Context context, int requestCode) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        boolean allGranted = true;
        for (String permission : permissions) {
            boolean granted = isGranted(context, permission);
            result.put(permission, granted);
            allGranted &= granted;
        }
        if (callback != null) {
            callback.onResult(requestCode, allGranted, result);
        }
    }

    /**
     * Receives the outcome of a permission request. Implement either method: onResult hands the
     * outcome on to onPermissionResult unless it is overridden.
     */
    public interface PermissionCallback {
        default void onResult(int requestCode, boolean allGranted, Map<String, Boolean> permissions) {
            onPermissionResult(requestCode, allGranted, permissions);
        }

        default void onPermissionResult(int requestCode, boolean allGranted, Map<String, Boolean> permissions) {
        }
    }

    /** The result callback under another name; it must implement onResult. */
    public interface Callback extends PermissionCallback {
        @Override
        void onResult(int requestCode, boolean allGranted, Map<String, Boolean> permissions);
    }

    /** The result callback under another name; it must implement onResult. */
    public interface ResultListener extends PermissionCallback {
        @Override
        void onResult(int requestCode, boolean allGranted, Map<String, Boolean> permissions);
    }

    /**
     * Headless fragment that runs one request and removes itself once the outcome is delivered.
     * One recreated by the system after a configuration change has no request and removes itself
     * straight away. Public with a no-argument constructor so the fragment manager can recreate it.
     */
    public static class RequestFragment extends Fragment {
        private FastPermissions request;
        private int requestCode;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (request == null) {
                finish();
                return;
            }
            askNext();
        }

        /** All files access goes first, through its settings page; the rest through the system. */
        private void askNext() {
            List<String> missing = request.missingPermissions(requireContext());
            for (String permission : missing) {
                if (isAllFilesAccess(permission)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.fromParts("package", requireContext().getPackageName(), null));
                    startActivityForResult(intent, requestCode);
                    return;
                }
            }
            if (missing.isEmpty()) {
                deliverAndFinish();
            } else {
                requestPermissions(missing.toArray(new String[0]), requestCode);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (request == null) {
                return;
            }
            if (isGranted(requireContext(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                askNext();
            } else {
                deliverAndFinish();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (request != null) {
                deliverAndFinish();
            }
        }

        private void deliverAndFinish() {
            request.deliver(requireContext(), requestCode);
            finish();
        }

        private void finish() {
            request = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
