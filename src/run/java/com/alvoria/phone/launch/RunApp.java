package com.alvoria.phone.launch;

import com.alvoria.phone.activity.SplashActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/**
 * The start command, not a test: main() runs this class through JUnit, so that Robolectric (the
 * app's host here) creates UlinkApplication and starts the launcher screen, with the replacement
 * server running (its own, or the one -Dserver=https://127.0.0.1:PORT names) and set as the app's
 * server. Then it carries out the steps it is given, as a person would on a phone, and after each
 * one prints the toasts shown, the top screen and the texts on it. Steps (arguments separated by
 * ';', or else lines typed on standard input):
 * tap ID-NAME|TEXT, switch LABEL (the switch in that label's row), scroll ID-NAME|TEXT (until it shows), pull ID-NAME (a list, to refresh it), pick ID-NAME
 * ITEM (a picker wheel), pick FILE (answers the picker the app opened), type ID-NAME TEXT, send ID-NAME (the keyboard's send key), back, allow|deny (the permission asked for), wait SECONDS, shot FILE.png, open URI (a link from another app), signin CODE (the code WeChat/WeCom gives next), zone TIME-ZONE (the phone's time-zone setting),
 * network wifi|mobile|none (the phone's connectivity), flutter ROUTE [JSON-ARGS] | flutter meeting:url LINK (what a Flutter page asks),
 * notification TEXT (taps the notification showing it)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {
    public static void main(String[] args) throws Exception {
        // Robolectric loads this class again in its own sandbox: the steps go across as a property.
        System.setProperty("runapp.steps", String.join(" ", args));
        Result r = JUnitCore.runClasses(RunApp.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        List<String> steps = new ArrayList<>();
        for (String step : System.getProperty("runapp.steps", "").split("[;\n]")) {
            if (!step.trim().isEmpty() && !step.trim().equals("-")) {
                steps.add(step.trim());
            }
        }
        boolean typed = steps.isEmpty();
        Phone phone = new Phone(System.getProperty("server"));
        if (phone.server != null) {
            phone.server.ensureRabbitMq();
            phone.server.printSmsCodes();
            System.out.println("replacement server at " + phone.server.httpsBase() + " (plain HTTP at " + phone.server.httpBase() + ")");
        }
        phone.start(SplashActivity.class);
        System.out.print("== start: " + phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            String step;
            if (typed) {
                System.out.print("step> ");
                System.out.flush();
                step = in.readLine();
            } else {
                step = steps.isEmpty() ? null : steps.remove(0);
            }
            if (step == null) {
                break;
            }
            String[] words = step.trim().split("\\s+", 3);
            switch (words[0]) {
                case "":
                    continue;
                case "tap":
                    if (!phone.tap(step.trim().substring(4).trim())) {
                        System.out.println("no view " + step.trim().substring(4).trim());
                    }
                    break;
                case "switch":
                    if (!phone.tapSwitch(step.trim().substring(6).trim())) {
                        System.out.println("no switch beside " + step.trim().substring(6).trim());
                    }
                    break;
                case "scroll":
                    if (!phone.scrollTo(step.trim().substring(6).trim())) {
                        System.out.println("no view " + step.trim().substring(6).trim());
                    }
                    break;
                case "pull":
                    if (!phone.pull(words[1])) {
                        System.out.println("no list " + words[1]);
                    }
                    break;
                case "pick":
                    if (words.length == 2 && new File(words[1]).isFile()) {
                        if (!phone.pick(new File(words[1]))) {
                            System.out.println("no picker open");
                        }
                    } else if (words.length < 3 || !phone.pick(words[1], words[2])) {
                        System.out.println("no wheel item " + step.trim().substring(4).trim());
                    }
                    break;
                case "type":
                    if (phone.find(words[1]) instanceof android.widget.EditText) {
                        phone.type(words[1], words.length > 2 ? words[2] : "");
                    } else {
                        System.out.println("no field " + words[1]);
                    }
                    break;
                case "send":
                    // the keyboard's send key on that field
                    if (phone.find(words[1]) instanceof android.widget.EditText) {
                        ((android.widget.EditText) phone.find(words[1])).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
                        phone.settle();
                    } else {
                        System.out.println("no field " + words[1]);
                    }
                    break;
                case "back":
                    phone.back();
                    break;
                case "allow":
                case "deny":
                    phone.answerPermissions(words[0].equals("allow"));
                    break;
                case "wait":
                    phone.waitFor(Double.parseDouble(words[1]));
                    break;
                case "shot":
                    phone.shot(new File(words[1]));
                    break;
                case "open":
                    phone.open(words[1]);
                    break;
                case "signin":
                    phone.signIn(words[1]);
                    break;
                case "zone":
                    // the phone's time-zone setting, as the system's date & time settings set it
                    if (java.util.TimeZone.getTimeZone(words[1]).getID().equals(words[1])) {
                        ((android.app.AlarmManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE)).setTimeZone(words[1]);
                        phone.settle();
                        System.out.println("the phone's clock: " + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm zzz").format(new java.util.Date()));
                    } else {
                        System.out.println("no time zone " + words[1]);
                    }
                    break;
                case "network":
                    if (!phone.network(words.length > 1 ? words[1] : "")) {
                        System.out.println("no network kind " + step.trim().substring(7).trim() + " (wifi, mobile or none)");
                    }
                    break;
                case "flutter":
                    // what a Flutter page asks of the app through FlutterBoost: a native route with its arguments, or the method channel's meeting:url
                    if (g.f.a.f0.g().engine() == null) {
                        System.out.println("no Flutter engine running");
                    } else if (words.length > 1 && words[1].equals("meeting:url")) {
                        g.f.a.f0.g().engine().getDartExecutor().invokeMethod("im.ulinkChannel.from.flutter",
                                new io.flutter.plugin.common.MethodCall("meeting:url", java.util.Collections.singletonMap("url", words.length > 2 ? words[2] : null)),
                                reply -> System.out.println("flutter reply: " + reply));
                    } else if (words.length > 1) {
                        g.f.a.f0.g().pushNativeRoute(words[1], words.length > 2
                                ? new com.google.gson.Gson().<java.util.Map<String, Object>>fromJson(words[2], java.util.Map.class) : null);
                    }
                    phone.settle();
                    break;
                case "notification":
                    if (!phone.openNotification(step.trim().substring(12).trim())) {
                        System.out.println("no notification shows " + step.trim().substring(12).trim());
                    }
                    break;
                default:
                    System.out.println("unknown step: " + step);
            }
            phone.newToasts().forEach(toast -> System.out.println("toast: " + toast));
            phone.newNotifications().forEach(n -> System.out.println("notification: " + n));
            System.out.print("== after '" + step.trim() + "': " + phone.screen());
        }
        phone.stop();
    }
}
