package com.alvoria.phone.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvoria.phone.AppBootstrap;
import com.alvoria.phone.utils.MmkvUtils;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

/**
 * The phone, for the start command and the tests: runs the app's screens under Robolectric as
 * Android would (screens and services the app starts are started, covered screens paused and
 * stopped until they are on top again, finished ones closed and their results handed back, stopped
 * services destroyed), with the replacement server set as the app's ECM, VMS and EMCU server, and acts on the
 * screen as a person does.
 */
public class Phone {
    /** The replacement server this phone started, or null when it uses one already running. */
    public final StubServer server;
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** Running screens that another covers: paused, and stopped when it covers them whole. */
    private final java.util.Set<Activity> paused = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final java.util.Set<Activity> stopped = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private final List<org.robolectric.android.controller.ServiceController<? extends Service>> services = new ArrayList<>();
    /** Screens started for a result: the screen that asked, and its request code. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /** A system page opened for a result (all-files access, drawing over apps, screen capture): the screen that asked, its code, the page. */
    private Object[] systemPage;
    /** The last picker (gallery, file) opened for a result that no app here took: the screen that asked, its code. */
    private Object[] picker;
    /** The phone's language, which the app may change for the process it runs in. */
    private static final java.util.Locale SYSTEM_LOCALE = java.util.Locale.getDefault();
    /** What the app handed to other apps (installer, browser, dialer, ...), oldest first. */
    public final List<Intent> handedOut = new ArrayList<>();
    /** Toasts already reported by {@link #newToasts()}. */
    private int toastsSeen;
    /** Notifications already reported by {@link #newNotifications()}. */
    private final java.util.Set<android.app.Notification> notificationsSeen = Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Starts the replacement server and points the app's ECM, VMS and EMCU server settings at it. */
    public Phone() throws Exception {
        this(null);
    }

    /** Points the app's servers at this running replacement server (https://HOST:PORT), or at its own when null or empty. */
    public Phone(String serverBase) throws Exception {
        if (serverBase == null || serverBase.isEmpty()) {
            server = new StubServer();
            server.start(0);
            serverBase = server.httpsBase();
        } else {
            server = null;
        }
        Uri base = Uri.parse(serverBase);
        MmkvUtils.putString("sp_ecm_host", base.getScheme() + "://" + base.getHost());
        MmkvUtils.putInt("sp_ecm_port", base.getPort());
        MmkvUtils.putString("sp_vms_host", serverBase);
        MmkvUtils.putString("sp_emcu_url", serverBase);
        // a new process: the SDKs are set up again once the person consents, in the phone's language
        AppBootstrap.getInstance().stop();
        java.util.Locale.setDefault(SYSTEM_LOCALE);
        // the package manager of a phone knows which app runs under the app's uid
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        // a new install has no all-files access until the person allows it (Robolectric reads an unset op as allowed)
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
        // the process lifecycle's provider starts with the process, as on Android (Robolectric
        // starts none): it tells the call engine whether the app is in the foreground
        Robolectric.buildContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class).create();
        // and the app's file provider, which hands its saved files to other apps: it reads this
        // phone's folders anew (the public ones, Documents..., lie in the external storage's root,
        // as on a phone; Robolectric keeps them apart)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS).getParentFile().toPath());
        java.lang.reflect.Field folders = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((java.util.Map<?, ?>) folders.get(null)).clear();
        Robolectric.buildContentProvider(androidx.core.content.FileProvider.class).create();
        // the system's screen capture consent is there to ask (an allow or deny step answers it)
        ResolveInfo consent = new ResolveInfo();
        consent.activityInfo = new ActivityInfo();
        consent.activityInfo.packageName = "android";
        consent.activityInfo.name = "ScreenCaptureConsent";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(screenCapture(), consent);
    }

    /** The intent of the system's screen capture consent. */
    private static Intent screenCapture() {
        return RuntimeEnvironment.getApplication().getSystemService(android.media.projection.MediaProjectionManager.class).createScreenCaptureIntent();
    }

    /** The person allowed storage access (and all-files access) when the app asked before. */
    public void allowStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
    }

    /** Logs in on the login screen's Account tab; tells whether the main screen came. */
    public boolean logIn(String user, String password) throws InterruptedException {
        start(new Intent(RuntimeEnvironment.getApplication(), com.alvoria.phone.activity.LoginActivity.class));
        waitUntil(() -> find("账号") != null);
        tap("账号");
        type("et_username", user);
        type("et_password", password);
        tap("btn_login");
        return waitUntil(() -> top() instanceof com.alvoria.phone.activity.MainActivity && find("我的") != null);
    }

    /** Logs in on the login screen with the code the server texts to this phone number; tells whether the main screen came. */
    public boolean logInByCode(String phoneNumber) throws InterruptedException {
        start(new Intent(RuntimeEnvironment.getApplication(), com.alvoria.phone.activity.LoginActivity.class));
        waitUntil(() -> find("et_phone") != null);
        type("et_phone", phoneNumber);
        tap("btn_get_phone_code");
        waitUntil(() -> server.lastSmsCode(phoneNumber) != null);
        type("et_phone_code", server.lastSmsCode(phoneNumber));
        tap("btn_login");
        return waitUntil(() -> top() instanceof com.alvoria.phone.activity.MainActivity && find("我的") != null);
    }

    /** What a login of alice stores (UserUtils.save), as if she had logged in before; her session token. */
    public String aliceLoggedIn() {
        String token = server.sessionToken("alice");
        MmkvUtils.putString("sp_token", token);
        MmkvUtils.putLong("sp_expire_time", System.currentTimeMillis() + 3_600_000L);
        MmkvUtils.putString("im_token", "im");
        MmkvUtils.putString("sp_userid", "u1001");
        MmkvUtils.putString("sp_auth_user", "alice");
        MmkvUtils.putString("ulink_name", "王丽");
        return token;
    }

    public Activity start(Class<? extends Activity> screen) {
        return start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Opens a screen as another app would, e.g. a link the browser hands over. */
    public Activity start(Intent intent) {
        Activity a = launch(intent);
        settle();
        return a;
    }

    public void stop() {
        // the phone is switched off: answers that came are taken, those still on their way (also to
        // what the taken ones asked) reach no one
        shadowOf(Looper.getMainLooper()).idle();
        com.mideto.base.http.HttpClient.getOkHttpClient().dispatcher().cancelAll();
        com.mideto.base.http.HttpClient.DELIVERING.forEach(okhttp3.Call::cancel);
        running.forEach(this::close);
        running.clear();
        // the process lifecycle marks the app stopped a moment after its last screen
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        services.forEach(c -> c.destroy());
        services.clear();
        // its signalling connection ends with it and does not try again, also one that a registration
        // answered just now began: once the login under way has made its socket
        ecm.EcmClient ecmClient = ecm.EcmClient.getInstance();
        try {
            ReflectionHelpers.<java.util.concurrent.ExecutorService>getField(ecmClient, "loginExecutor").submit(() -> { })
                    .get(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ecmClient.closeConnection();
        // and is off (its screens told) before the next phone starts
        for (long end = System.currentTimeMillis() + 10000; ecmClient.isConnected() && System.currentTimeMillis() < end; ) {
            java.util.concurrent.locks.LockSupport.parkNanos(25_000_000L);
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Lets the app work (main thread, network answers) for this long. */
    public void waitFor(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            settle();
            Thread.sleep(25);
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the app work until the condition holds, at most 10 s; tells whether it does. */
    public boolean waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
            Thread.sleep(25);
        }
        return condition.getAsBoolean();
    }

    /** Taps the view with this id name or text; false when there is none. */
    public boolean tap(String key) {
        View target = find(key);
        return target != null && tap(target, key);
    }

    /** Taps the switch in the row this label names (rows of settings whose switches share one id); false when there is none. */
    public boolean tapSwitch(String label) {
        for (View row = find(label); row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            View found = switchIn(row);
            if (found != null) {
                return tap(found, label);
            }
        }
        return false;
    }

    private static View switchIn(View v) {
        if (v instanceof android.widget.CompoundButton && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = switchIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean tap(View target, String key) {
        // a touch focuses a view that takes focus by touch (a text field)
        if (target.isFocusableInTouchMode()) {
            target.requestFocus();
        }
        // the touch lands on the view, or on the nearest one around it that takes clicks
        View clicked = target;
        while (!clicked.isClickable() && clicked.getParent() instanceof View) {
            clicked = (View) clicked.getParent();
        }
        // the finger presses it while the click happens (a switch's listener tells a touch from code by that)
        View touched = clicked.isClickable() ? clicked : target;
        if (!touched.isEnabled()) {
            System.out.println(key + " is disabled: the tap does nothing");
            return true;
        }
        touched.setPressed(true);
        touched.performClick();
        touched.setPressed(false);
        settle();
        return true;
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    /** The back key, to the window on top that takes focus: a pop-up or dialog closes, else the screen takes it. */
    public void back() {
        View window = top().getWindow().getDecorView();
        for (View shown : windows(true)) {
            // a window that takes no focus (a floating window over other apps) gets no keys
            if (!(shown.getLayoutParams() instanceof android.view.WindowManager.LayoutParams)
                    || (((android.view.WindowManager.LayoutParams) shown.getLayoutParams()).flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                window = shown;
            }
        }
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Answers the permission request of the top screen as a person would: allow or deny. */
    public void answerPermissions(boolean allow) {
        Activity a = top();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // a system page opened last is what shows
        if (systemPage != null) {
            Object[] page = systemPage;
            systemPage = null;
            Intent asked = (Intent) page[2];
            if (asked.filterEquals(screenCapture())) {
                // the screen capture consent: start now, or cancel
                handBack(page[0], (int) page[1], allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, allow ? new Intent() : null);
                settle();
                return;
            }
            // a settings page (all-files access, drawing over other apps): the person switches it on or not, and comes back
            Application app = RuntimeEnvironment.getApplication();
            if (allow && android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(asked.getAction())) {
                org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
            } else if (allow) {
                shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                        .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                                app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
            }
            handBack(page[0], (int) page[1], Activity.RESULT_CANCELED, null);
            settle();
            return;
        }
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        // answered, as the system does: the screen may ask again (else Android answers its next request at once, as refused)
        org.robolectric.util.ReflectionHelpers.setField(a, "mHasCurrentPermissionsRequest", false);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /**
     * Plays the WeChat and WeCom apps for the sign-in stand-in: both are installed, and the next
     * authorisation the app asks of them answers with this code.
     */
    public void signIn(String code) {
        for (String app : new String[]{"com.tencent.mm", "com.tencent.wework"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        UMShareAPI.setNextAuthResult(Collections.singletonMap("code", code));
    }

    /** The phone's network becomes "wifi", "mobile" or "none", and the system tells the apps; false for another kind. */
    public boolean network(String kind) {
        int type = kind.equals("wifi") ? android.net.ConnectivityManager.TYPE_WIFI : android.net.ConnectivityManager.TYPE_MOBILE;
        if (!kind.equals("wifi") && !kind.equals("mobile") && !kind.equals("none")) {
            return false;
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(kind.equals("none") ? null
                : org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, kind.equals("none")));
        settle();
        return true;
    }

    /** Opens the screen the manifest names for a link of this address, as another app would. */
    public Activity open(String uri) {
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /** Answers the last picker the app opened (gallery, file) with this file, as a content address; false when none was opened. */
    public boolean pick(File file) throws java.io.IOException {
        if (picker == null) {
            return false;
        }
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        Uri uri = Uri.parse("content://media/external/file/" + Uri.encode(file.getName()));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new java.io.ByteArrayInputStream(bytes));
        Object[] asked = picker;
        picker = null;
        handBack(asked[0], (int) asked[1], Activity.RESULT_OK, new Intent().setData(uri));
        settle();
        return true;
    }

    /** The notifications posted since the last call, as the shade shows them: "TITLE TEXT". */
    public List<String> newNotifications() {
        List<String> texts = new ArrayList<>();
        for (android.app.Notification n : notifications()) {
            if (notificationsSeen.add(n)) {
                texts.add(shown(n));
            }
        }
        return texts;
    }

    private static String shown(android.app.Notification n) {
        CharSequence title = n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE);
        CharSequence text = n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
        return ((title == null ? "" : title) + " " + (text == null ? "" : text)).replace('\n', ' ').trim();
    }

    /** Taps the notification showing this text, as a person does in the shade; false when none does. */
    public boolean openNotification(String text) throws android.app.PendingIntent.CanceledException {
        for (android.app.Notification n : notifications()) {
            if (shown(n).contains(text) && n.contentIntent != null) {
                n.contentIntent.send();
                settle();
                return true;
            }
        }
        return false;
    }

    private static List<android.app.Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications();
    }

    /** The texts of the toasts shown since the last call. */
    public List<String> newToasts() {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (Toast toast : shown.subList(Math.min(toastsSeen, shown.size()), shown.size())) {
            if (toast.getView() == null) {
                texts.add(ReflectionHelpers.getField(shadowOf(toast), "text"));
            } else {
                StringBuilder out = new StringBuilder();
                allTexts(toast.getView(), out);
                texts.add(out.toString().trim());
            }
        }
        toastsSeen = shown.size();
        return texts;
    }

    /** Waits until a toast with this text shows; tells whether it did. */
    public boolean toastShown(String text) throws InterruptedException {
        List<String> toasts = new ArrayList<>();
        return waitUntil(() -> {
            toasts.addAll(newToasts());
            return toasts.contains(text);
        });
    }

    private static void allTexts(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append(' ');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            allTexts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The screen's class for an intent: named, or the one the manifest resolves in this app; null outside the app. */
    private Class<?> load(Intent intent) {
        if (intent.getComponent() == null) {
            Application app = RuntimeEnvironment.getApplication();
            ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
            if (found == null || !app.getPackageName().equals(found.activityInfo.packageName)) {
                handedOut.add(intent);
                // the system's chooser offers the apps for the intent it wraps
                Intent shown = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
                System.out.println("intent: " + shown.getAction() + " " + (shown.getType() == null ? "-" : shown.getType())
                        + " " + (shown.getDataString() == null ? "-" : shown.getDataString()));
                return null;
            }
            intent.setClassName(app, found.activityInfo.name);
        }
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("not in the build: " + intent.getComponent().getClassName());
            return null;
        }
    }

    private Activity launch(Intent intent) {
        Class<?> type = load(intent);
        if (type == null) {
            return null;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : running) {
                c.get().finish();
            }
        }
        // a single-top screen on top, or a single-task one anywhere, takes the intent itself
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // not in the manifest: a new screen each time
        }
        for (int i = running.size() - 1; i >= 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && i == running.size() - 1); i--) {
            if (running.get(i).get().getClass() == type && !running.get(i).get().isFinishing()) {
                for (ActivityController<? extends Activity> above : running.subList(i + 1, running.size())) {
                    above.get().finish();
                }
                if (stopped.remove(running.get(i).get())) {
                    running.get(i).restart();
                }
                running.get(i).newIntent(intent);
                return running.get(i).get();
            }
        }
        // the screens beneath pause, and stop once the new one covers them whole
        for (ActivityController<? extends Activity> beneath : running) {
            if (paused.add(beneath.get())) {
                beneath.pause();
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
        android.util.TypedValue translucent = new android.util.TypedValue();
        if (!c.get().getWindow().isFloating() && !(c.get().getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, translucent, true) && translucent.data != 0)) {
            for (ActivityController<? extends Activity> beneath : running) {
                if (stopped.add(beneath.get())) {
                    beneath.stop();
                }
            }
        }
        running.add(c);
        return c.get();
    }

    /** A finished screen goes: paused and stopped unless it is already, then destroyed. */
    private void close(ActivityController<? extends Activity> c) {
        if (!paused.remove(c.get())) {
            c.pause();
        }
        if (!stopped.remove(c.get())) {
            c.stop();
        }
        c.destroy();
    }

    /**
     * Runs what is due on the main thread, starts the screens and services asked for, closes
     * finished screens and hands their results to the screens that asked for them.
     */
    public void settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 20; i++) {
            // a frame of the phone's clock passes, so delayed work (layout frames, timers) runs too
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            boolean changed = false;
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                Activity caller = running.isEmpty() ? null : top();
                ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
                // the system's permission question is answered by an allow or deny step
                boolean permissions = android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction());
                boolean capture = next.filterEquals(screenCapture());
                if (capture) {
                    System.out.println("the system asks to capture the screen (allow or deny)");
                }
                Activity started = permissions || capture ? null : launch(next);
                if (forResult != null && forResult.intent == next) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    if (permissions) {
                        continue;
                    } else if (capture || started == null && next.getAction() != null && next.getAction().startsWith("android.settings.")) {
                        systemPage = new Object[]{caller, forResult.requestCode, next};
                    } else if (started == null) {
                        // no app here takes it: the person comes back with nothing (a pick step may answer it later)
                        picker = new Object[]{caller, forResult.requestCode};
                        handBack(caller, forResult.requestCode, Activity.RESULT_CANCELED, null);
                    } else {
                        callers.put(started, new Object[]{caller, forResult.requestCode});
                    }
                }
            }
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; changed = true) {
                Class<?> type = load(service);
                // a running service takes the new start itself, as Android gives it to the same instance
                org.robolectric.android.controller.ServiceController<? extends Service> same = null;
                for (org.robolectric.android.controller.ServiceController<? extends Service> c : services) {
                    same = c.get().getClass() == type ? c : same;
                }
                if (same != null) {
                    same.withIntent(service).startCommand(0, services.size() + 1);
                } else if (type != null) {
                    services.add(Robolectric.buildService(type.asSubclass(Service.class), service).create().startCommand(0, 1));
                }
            }
            // a service stopped, or that stopped itself, is destroyed
            for (Intent service; (service = shadowOf(app).getNextStoppedService()) != null; changed = true) {
                Class<?> type = load(service);
                destroyServices(s -> s.getClass() == type);
            }
            changed |= destroyServices(s -> shadowOf(s).isStoppedBySelf());
            // finished screens go; the one then on top comes back (restarted, handed the results, resumed)
            List<ActivityController<? extends Activity>> finished = new ArrayList<>();
            for (ActivityController<? extends Activity> c : running) {
                if (c.get().isFinishing()) {
                    finished.add(c);
                    if (paused.add(c.get())) {
                        c.pause();
                    }
                }
            }
            running.removeAll(finished);
            if (!running.isEmpty() && stopped.remove(top())) {
                running.get(running.size() - 1).restart();
            }
            for (ActivityController<? extends Activity> c : finished) {
                Object[] caller = callers.remove(c.get());
                if (caller != null) {
                    handBack(caller[0], (int) caller[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                }
            }
            if (!running.isEmpty() && paused.remove(top())) {
                running.get(running.size() - 1).resume().topActivityResumed(true);
            }
            finished.forEach(this::close);
            changed |= !finished.isEmpty();
            if (!changed) {
                return;
            }
        }
    }

    /** Destroys the running services that this tells are stopped; tells whether there were any. */
    private boolean destroyServices(java.util.function.Predicate<Service> isStopped) {
        List<org.robolectric.android.controller.ServiceController<? extends Service>> gone = new ArrayList<>();
        for (org.robolectric.android.controller.ServiceController<? extends Service> c : services) {
            if (isStopped.test(c.get())) {
                gone.add(c);
            }
        }
        services.removeAll(gone);
        gone.forEach(c -> c.destroy());
        return !gone.isEmpty();
    }

    private static void handBack(Object caller, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
    }

    public Activity top() {
        return running.get(running.size() - 1).get();
    }

    /** Window roots, bottom first: the activities, then dialogs and pop-ups above them. */
    private static List<View> roots() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /**
     * Window roots, bottom first: each running screen's window, then the dialogs and pop-ups it
     * opened (a dialog shown in onCreate is added before the screen's own window); then windows of
     * no screen. Only the top screen that shows a window, and what lies over it, when topOnly.
     */
    private List<View> windows(boolean topOnly) {
        List<View> roots = roots();
        List<View> ordered = new ArrayList<>();
        List<View> owned = new ArrayList<>();
        for (ActivityController<? extends Activity> c : running) {
            View decor = c.get().getWindow().peekDecorView();
            List<View> own = new ArrayList<>();
            for (View root : roots) {
                if (root == decor) {
                    own.add(0, root);
                } else if (owner(root.getContext()) == c.get()) {
                    own.add(root);
                }
            }
            if (topOnly && !own.isEmpty()) {
                ordered.clear();
            }
            ordered.addAll(own);
            owned.addAll(own);
        }
        for (View root : roots) {
            // a window left open by a screen that is gone went with it
            if (!owned.contains(root) && owner(root.getContext()) == null) {
                ordered.add(root);
            }
        }
        return ordered;
    }

    private static Activity owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    public View find(String key) {
        return find(key, true);
    }

    /** The view with this id name or text on the top windows; only one on the screen when onScreen. */
    private View find(String key, boolean onScreen) {
        List<View> roots = windows(true);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key, onScreen);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Scrolls the screen until the view with this id name or text shows; false when there is none. */
    public boolean scrollTo(String key) {
        View target = find(key, false);
        if (target == null) {
            return false;
        }
        target.requestRectangleOnScreen(new android.graphics.Rect(0, 0, target.getWidth(), target.getHeight()), true);
        settle();
        return find(key) != null;
    }

    /** Pulls the list with this id name down, as a person does to refresh it; false when there is none. */
    public boolean pull(String idName) {
        View list = find(idName);
        if (!(list instanceof com.mideto.base.view.recyclerview.XRecyclerView)) {
            return false;
        }
        ((com.mideto.base.view.recyclerview.XRecyclerView) list).refresh();
        settle();
        return true;
    }

    /** Turns the wheel (picker column) with this id name until it rests on the item with this text; false when it has none. */
    public boolean pick(String idName, String item) {
        View wheel = find(idName, false);
        int index = wheel == null ? -1 : ReflectionHelpers.<List<String>>getField(wheel, "items").indexOf(item);
        if (index < 0) {
            return false;
        }
        ReflectionHelpers.callInstanceMethod(wheel, "select", ClassParameter.from(int.class, index));
        settle();
        return true;
    }

    private static View find(View v, String key, boolean onScreen) {
        if (!v.isShown()) {
            return null;
        }
        if ((v.getId() > 0 && key.equals(idName(v))
                || v instanceof TextView && key.contentEquals(((TextView) v).getText())
                || v instanceof EditText && ((EditText) v).length() == 0 && ((EditText) v).getHint() != null && key.contentEquals(((EditText) v).getHint()))
                && (!onScreen || v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), key, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0) {
            return ""; // not a resource id: one the code set itself
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The top screen's class and the texts on the screen, a line each: [id-name] text. */
    public String screen() {
        StringBuilder out = new StringBuilder("top " + (running.isEmpty() ? "none" : top().getClass().getName()) + "\n");
        for (View root : windows(true)) {
            texts(root, out);
        }
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("   [").append(idName(v)).append("] ").append(((TextView) v).getText()).append("\n");
        } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
            out.append("   [").append(idName(v)).append("] (").append(((EditText) v).getHint()).append(")\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen: each window in turn, one smaller than the screen centred over a dim. */
    public void shot(File file) throws Exception {
        // what came in since the last step shows first (the screen goes on between steps)
        settle();
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bmp = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        for (View root : windows(false)) {
            canvas.save();
            if (root.getWidth() < screen.widthPixels || root.getHeight() < screen.heightPixels) {
                canvas.drawColor(0x99000000);
                canvas.translate((screen.widthPixels - root.getWidth()) / 2f, (screen.heightPixels - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
        }
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to " + file + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }
}
