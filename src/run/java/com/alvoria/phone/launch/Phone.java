package com.alvoria.phone.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.alvoria.phone.utils.MmkvUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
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
 * Android would (screens and services the app starts are started, finished ones closed and their
 * results handed back), with the replacement server set as the app's ECM, VMS and EMCU server, and acts on the
 * screen as a person does.
 */
public class Phone {
    public final StubServer server = new StubServer();
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** Screens started for a result: the screen that asked, and its request code. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /** A system page opened for a result (e.g. all-files access): the screen that asked, its code. */
    private Object[] systemPage;

    /** Starts the replacement server and points the app's ECM, VMS and EMCU server settings at it. */
    public Phone() throws Exception {
        int port = server.start(0);
        MmkvUtils.putString("sp_ecm_host", "https://127.0.0.1");
        MmkvUtils.putInt("sp_ecm_port", port);
        MmkvUtils.putString("sp_vms_host", server.httpsBase());
        MmkvUtils.putString("sp_emcu_url", server.httpsBase());
        // the package manager of a phone knows which app runs under the app's uid
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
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
        for (ActivityController<? extends Activity> c : running) {
            c.pause().stop().destroy();
        }
        running.clear();
        server.stop();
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
        if (target == null) {
            return false;
        }
        // the touch lands on the view, or on the nearest one around it that takes clicks
        View clicked = target;
        while (!clicked.isClickable() && clicked.getParent() instanceof View) {
            clicked = (View) clicked.getParent();
        }
        (clicked.isClickable() ? clicked : target).performClick();
        settle();
        return true;
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    public void back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Answers the permission request of the top screen as a person would: allow or deny. */
    public void answerPermissions(boolean allow) {
        Activity a = top();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        if (request == null && systemPage != null) {
            // the system's all-files access page: the person switches it on or not, and comes back
            if (allow) {
                Application app = RuntimeEnvironment.getApplication();
                shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                        .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
                                app.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
            }
            Object[] page = systemPage;
            systemPage = null;
            ReflectionHelpers.callInstanceMethod(Activity.class, page[0], "onActivityResult",
                    ClassParameter.from(int.class, page[1]), ClassParameter.from(int.class, Activity.RESULT_CANCELED),
                    ClassParameter.from(Intent.class, null));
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
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    private Class<?> load(Intent intent) {
        if (intent.getComponent() == null) {
            System.out.println("opens outside the app: " + intent);
            return null;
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
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup();
        running.add(c);
        return c.get();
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
                Activity started = launch(next);
                if (forResult != null && forResult.intent == next) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    if (started == null) {
                        systemPage = new Object[]{caller, forResult.requestCode};
                    } else {
                        callers.put(started, new Object[]{caller, forResult.requestCode});
                    }
                }
            }
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; changed = true) {
                Class<?> type = load(service);
                if (type != null) {
                    Robolectric.buildService(type.asSubclass(Service.class), service).create().startCommand(0, 1);
                }
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(running)) {
                Activity a = c.get();
                if (a.isFinishing()) {
                    c.pause().stop().destroy();
                    running.remove(c);
                    Object[] caller = callers.remove(a);
                    if (caller != null) {
                        ReflectionHelpers.callInstanceMethod(Activity.class, caller[0], "onActivityResult",
                                ClassParameter.from(int.class, caller[1]),
                                ClassParameter.from(int.class, shadowOf(a).getResultCode()),
                                ClassParameter.from(Intent.class, shadowOf(a).getResultIntent()));
                    }
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
        }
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

    public static View find(String key) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View find(View v, String key) {
        if (!v.isShown()) {
            return null;
        }
        if ((v.getId() > 0 && key.equals(idName(v))
                || v instanceof TextView && key.contentEquals(((TextView) v).getText()))
                && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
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
        for (View root : roots()) {
            texts(root, out);
        }
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("   [").append(idName(v)).append("] ").append(((TextView) v).getText()).append("\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen: each window in turn, one smaller than the screen centred over a dim. */
    public void shot(File file) throws Exception {
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bmp = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        for (View root : roots()) {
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
