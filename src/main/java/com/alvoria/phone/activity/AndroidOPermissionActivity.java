/*
 * Asks for external storage read and write access and reports the outcome through the static
 * callback, then finishes. onCreate starts the FastPermissions request, and its listener calls
 * onGranted or onDenied. onResume finishes at once with onGranted whenever both permissions are
 * already held.
 */
package com.alvoria.phone.activity;

import android.Manifest;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alvoria.phone.utils.ActivityStateHelper;
import com.mideto.base.util.FastPermissions;

import java.util.Map;

public class AndroidOPermissionActivity extends AppCompatActivity {
    private final String[] storagePermissions={
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    public void requestStoragePermission() {
        FastPermissions permissions = new FastPermissions(this);
        permissions.setPermissions(storagePermissions)
                .setRationale("为了存储下载的安装包，我们将使用您的文件存储权限").setShowRationale(true)
                .setListener(new FastPermissions.ResultListener() {
                    @Override
                    public void onResult(int requestCode, boolean allGranted, Map<String, Boolean> permissions) {
                        // The callback is static, so it has to be assigned before this screen
                        // starts. With none set, the screen still finishes.
                        if (callback != null) {
                            if (allGranted) {
                                callback.onGranted();
                            } else {
                                callback.onDenied();
                            }
                        }
                        finish();
                    }
                }).request(2);
    }

    public static ActivityStateHelper.PermissionCallback callback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestStoragePermission();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both permissions must be held. Otherwise this screen stays open until the permission
        // listener finishes it.
        if(FastPermissions.hasPermissions(this,storagePermissions)){
            if(callback!=null){
                callback.onGranted();
            }
            finish();
        }
    }


}
