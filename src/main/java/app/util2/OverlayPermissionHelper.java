/*
 * Starts ScreenSharingOverlayService with a screen-projection result once the app may draw
 * overlays, and otherwise asks the user, through a dialog posted to the main thread, to grant that
 * permission in system settings. Static flags shared by all calls track whether the dialog is up
 * and whether the user refused; while either is set, startOverlayService neither starts the
 * service nor asks again. Before Android M no overlay permission is checked.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.mideto.base.log.LogUtils;
import com.mideto.cmview.view.NormalDialog;
import com.mideto.cmview.view.ScreenSharingOverlayService;

public class OverlayPermissionHelper {
    private static final String TAG = "h";
    /**
     * Set by the refuse button and never cleared, so one refusal stops all further prompts for the
     * life of the process.
     */
    private static boolean permissionDenied;
    private static boolean dialogShowing;
    /**
     * Last dialog built, kept so dismissOverlayDialog can close it from outside.
     */
    private static NormalDialog overlayDialog;

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    public static void dismissOverlayDialog() {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            overlayDialog.dismiss();
        }
    }

    public static void stopOverlayService(Context context) {
        context.stopService(new Intent(context, ScreenSharingOverlayService.class));
    }

    public static void showOverlayPermissionDialog(Context context) {
        // Set before posting so calls made before the runnable runs do not queue a second dialog;
        // the dismiss listener clears it, or the runnable when it skips the dialog.
        dialogShowing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog is skipped only for an Activity that is finishing; application or
                // service contexts still get it.
                if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                    overlayDialog = new NormalDialog(context)
                            .titleHide(true)
                            .setContent("为了在会议中退到后台，程序仍然能够运行，请打开悬浮窗权限")
                            .setYesOnclickListener("进入设置", (v, dialog) -> {
                                dialog.dismiss();
                                try {
                                    // Opens the overlay permission screen for this package; a
                                    // failure to launch is only printed.
                                    context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + context.getPackageName())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }).setNoOnclickListener("拒绝", (v, dialog) -> {
                                dialog.dismiss();
                                permissionDenied = true;
                            }).setOnDialogDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Runs for either button and for any other dismissal, so a new
                                    // prompt becomes possible afterwards unless the user refused.
                                    dialogShowing = false;
                                }
                            });
                    overlayDialog.show();
                } else {
                    dialogShowing = false;
                }
            }
        });
    }

    public static void startOverlayService(Context context, Intent resultData) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                LogUtils.log(TAG, "显示悬浮窗");
                Intent intent = new Intent(context, ScreenSharingOverlayService.class);
                intent.putExtra("ProjectionIntent", resultData);
                // On O and later the service is started as a foreground service, which requires it
                // to call startForeground soon after starting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
                return;
            } else {
                // With no permission and either a dialog already showing or a recorded refusal,
                // the call does nothing and the service is not started.
                if (!dialogShowing && !permissionDenied) {
                    LogUtils.log(TAG, "显示悬浮权限请求");
                    showOverlayPermissionDialog(context);
                    return;
                }
            }
        } else {
            LogUtils.log(TAG, "显示悬浮窗");
            Intent intent = new Intent(context, ScreenSharingOverlayService.class);
            intent.putExtra("ProjectionIntent", resultData);
            context.startService(intent);
            return;
        }
    }
}
