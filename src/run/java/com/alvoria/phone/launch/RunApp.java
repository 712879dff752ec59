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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alvoria.phone.utils.MmkvUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

/**
 * The start command, not a test: main() runs this class through JUnit, so that Robolectric (the
 * app's host here) creates UlinkApplication and starts the launcher screen, with the replacement
 * server running and set as the app's ECM server. Then it carries out the
 * steps it is given, as a person would on a phone, and after each one prints the top screen and
 * the texts on it. Steps (arguments separated by ';', or else lines typed on standard input):
 * tap ID-NAME|TEXT, type ID-NAME TEXT, back, wait SECONDS, shot FILE.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    private static final String SPLASH = "com.alvoria.phone.activity.SplashActivity";
    /** The nearest screen that is in the build while the launcher is not. */
    private static final String FALLBACK = "com.alvoria.phone.activity.DialogActivity";
    private static final List<String> steps = new ArrayList<>();
    private static boolean stepsGiven;
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** Screens started for a result: the screen that asked, and its request code. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    private final StubServer server = new StubServer();

    public static void main(String[] args) throws Exception {
        // Robolectric loads this class again in its own sandbox: the steps go across as a property.
        System.setProperty("runapp.steps", String.join(" ", args));
        Result r = JUnitCore.runClasses(RunApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** The next step: from the arguments, or else typed on standard input; null at the end. */
    private static String nextStep(BufferedReader in) throws Exception {
        if (!steps.isEmpty()) {
            return steps.remove(0);
        }
        if (stepsGiven) {
            return null;
        }
        System.out.print("step> ");
        System.out.flush();
        String line = in.readLine();
        return line == null ? null : line.trim();
    }

    @Test
    public void run() throws Exception {
        Class<? extends Activity> first;
        try {
            first = Class.forName(SPLASH).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println(SPLASH + " is not in the build yet; starting " + FALLBACK + " instead");
            first = Class.forName(FALLBACK).asSubclass(Activity.class);
        }
        int port = server.start(0);
        MmkvUtils.putString("sp_ecm_host", "https://127.0.0.1");
        MmkvUtils.putInt("sp_ecm_port", port);
        System.out.println("replacement server at " + server.httpsBase() + " (plain HTTP at " + server.httpBase() + ")");
        launch(new Intent(RuntimeEnvironment.getApplication(), first));
        settle();
        print("start");
        for (String step : System.getProperty("runapp.steps", "").split("[;\n]")) {
            if (!step.trim().isEmpty() && !step.trim().equals("-")) {
                steps.add(step.trim());
            }
        }
        stepsGiven = !steps.isEmpty();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String step; (step = nextStep(in)) != null; ) {
            if (step.isEmpty()) {
                continue;
            }
            String[] words = step.split("\\s+", 3);
            switch (words[0]) {
                case "tap":
                    View target = find(step.substring(4).trim());
                    if (target == null) {
                        System.out.println("no view " + step.substring(4).trim());
                    } else {
                        target.performClick();
                    }
                    break;
                case "type":
                    ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "back":
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "wait":
                    long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                    while (System.currentTimeMillis() < end) {
                        settle();
                        Thread.sleep(50);
                    }
                    break;
                case "shot":
                    shot(new File(words[1]));
                    break;
                default:
                    System.out.println("unknown step: " + step);
            }
            settle();
            print(step);
        }
        for (ActivityController<? extends Activity> c : running) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    private Class<?> load(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("not in the build yet: " + intent.getComponent().getClassName());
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
    private void settle() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                Activity caller = running.isEmpty() ? null : top();
                ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
                Activity started = launch(next);
                if (forResult != null && forResult.intent == next) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    callers.put(started, new Object[]{caller, forResult.requestCode});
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

    private Activity top() {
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

    private static View find(String key) {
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
        if (v.getId() > 0 && key.equals(idName(v))
                || v instanceof TextView && key.contentEquals(((TextView) v).getText())) {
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

    private void print(String step) {
        System.out.println("== after '" + step + "': top " + (running.isEmpty() ? "none" : top().getClass().getName()));
        for (View root : roots()) {
            texts(root);
        }
    }

    private static void texts(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   [" + idName(v) + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Draws the screen: each window in turn, one smaller than the screen centred over a dim. */
    private void shot(File file) throws Exception {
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
