/*
 * Connects native Android screens with Flutter pages: init gives f0.g().i a g0 whose a, b and c
 * handle route requests carrying an i0, plus an engine callback that opens one event channel
 * toward Dart and one method channel from Dart. The event sink captured when Dart starts listening
 * is kept in a static field for sendToFlutter and sendDisconnect, so anything sent before then is
 * logged and dropped. init also replaces the "iMLog" listener, removing any earlier registration
 * first, and release only calls f0.g().l().
 */
package com.alvoria.phone.flutterbridge;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alvoria.phone.activity.MyFlutterBoostActivity;
import com.alvoria.phone.activity.UserInfoActivity;
import com.alvoria.phone.utils.ConfJoiner;
import com.mideto.base.log.LogUtil;
import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.idlefish.flutterboost.containers.b_2;
import com.idlefish.flutterboost.containers.d_2;

import g.f.a.d0;
import g.f.a.f0;
import g.f.a.g0;
import g.f.a.i0;
import g.f.a.l0;

import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlutterBridge {
    /**
     * Set only from onListen on the event channel and read by sendToFlutter; it stays null until
     * the Dart side subscribes.
     */
    private static EventChannel.EventSink eventSink;
    /**
     * Kept so a repeated init can remove the previous "iMLog" registration before adding a new
     * one.
     */
    private static l0 logRegistration;

    public static void init(Application application) {
        f0.g().i(application, new g0() {
            @Override
            public void a(i0 options) {
                LogUtil.debug("sisyphus", "pushFlutterRoute: " + options.c());
                // f0.g().d() is both the context given to the intent builder and the activity that
                // starts it, so nothing is pushed while it is null.
                if (f0.g().d() == null) return;
                Intent intent = new FlutterBoostActivity.a(MyFlutterBoostActivity.class)
                        .a(options.b() ? FlutterActivityLaunchConfigs.BackgroundMode.opaque : FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                        .c(false)
                        .d(options.d())
                        .e(options.c())
                        .f(options.a())
                        .b(f0.g().d());
                f0.g().d().startActivity(intent);
            }

            // Always answers true; the container's o is called only when options.d() is non-null,
            // b_2.g().c returns a container for it and that container's f() is a
            // FlutterBoostActivity, so an unknown id is ignored.
            @Override
            public boolean b(i0 options) {
                LogUtil.debug("sisyphus", "popRoute: " + options.c());
                String uniqueId = options.d();
                if (uniqueId != null) {
                    d_2 container = b_2.g().c(uniqueId);
                    if (container != null) {
                        Activity act = container.f();
                        if (act instanceof FlutterBoostActivity) {
                            container.o(options.a());
                        }
                    }
                }
                return true;
            }

            @Override
            public void c(i0 options) {
                LogUtil.debug("sisyphus", "pushNativeRoute: " + options.c());
                // Only two names are handled; any other value of options.c() does nothing.
                if ("page_native_contactUser".equals(options.c())) {
                    Intent intent = new Intent(application, UserInfoActivity.class);
                    // 通过值类型进行区分，如：String/Integer
                    for (Map.Entry<String, Object> entry : options.a().entrySet()) {
                        // Only Integer, String and Boolean values become extras: for {"uid": 7,
                        // "name": "Ann", "ratio": 1.5} the intent gets uid and name, and ratio is
                        // dropped.
                        if (entry.getValue() instanceof Integer) {
                            intent.putExtra(entry.getKey(), ((Integer) entry.getValue()).intValue());
                        } else if (entry.getValue() instanceof String) {
                            intent.putExtra(entry.getKey(), (String) entry.getValue());
                        } else if (entry.getValue() instanceof Boolean) {
                            intent.putExtra(entry.getKey(), (Boolean) entry.getValue());
                        }
                    }
                    // The intent is built with the application as context but started from
                    // f0.g().d().
                    f0.g().d().startActivity(intent);
                } else if ("page_native_openUrl".equals(options.c())) {
                    // A "url" value that is not a String throws ClassCastException here; a missing
                    // one is logged and ignored.
                    String url = (String) options.a().get("url");
                    if (url == null) {
                        LogUtil.warn("flutter", "链接为空");
                        return;
                    }
                    Activity activity = f0.g().d();
                    if (activity == null) {
                        LogUtil.warn("flutter", "当前页面为空");
                        return;
                    }
                    ConfJoiner joiner = new ConfJoiner(url);
                    joiner.join(activity);
                }
            }
        }, engine -> {
            // Channel names must match the ones the Dart side opens; each onListen replaces the
            // stored sink.
            new EventChannel(engine.getDartExecutor(), "im.ulinkChannel.from.mobile").setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onCancel(Object o) {
                    LogUtil.debug("sisyphus", "EventSink onCancel");
                }

                @Override
                public void onListen(Object o, EventChannel.EventSink eventSink) {
                    LogUtil.debug("sisyphus", "EventSink onListen");
                    FlutterBridge.eventSink = eventSink;
                }
            });
            new MethodChannel(engine.getDartExecutor(), "im.ulinkChannel.from.flutter").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
                @Override
                public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
                    // Matching ignores case; any other method name gets no reply on result.
                    if ("meeting:url".equalsIgnoreCase(methodCall.method)) {
                        // A missing "url" argument yields null, which is passed to ConfJoiner
                        // unchanged.
                        String url = methodCall.<String>argument("url");
                        ConfJoiner joiner  = new ConfJoiner(url);
                        joiner.resolveJoinAction(new ConfJoiner.JoinActionCallback() {
                            @Override
                            public void onJoinAction(boolean meeting, boolean live, boolean check, boolean deep) {
                                String type = "unknown";
                                boolean push = true;
                                // The first true flag wins in the order meeting, live, check: with
                                // live and check both true, type is "live" and push true; with
                                // none true, type stays "unknown" and push is false.
                                if (meeting) {
                                    // 会议
                                    type = "meeting";
                                } else if (live) {
                                    // 直播
                                    type = "live";
                                } else if (check) {
                                    // 签到
                                    type = "checkIn";
                                } else {
                                    push = false;
                                }
                                // The reply map holds url, push and type and goes back through
                                // result.success each time the callback fires.
                                Map map = new HashMap();
                                map.put("url", url);
                                map.put("push", push);
                                map.put("type", type);
                                result.success(map);
                            }
                        });
                    }
                }
            });
        });
        // 注册监听 iMLog 的消息
        if (logRegistration != null) {
            // Removing first keeps init from stacking one more "iMLog" listener per call.
            logRegistration.remove();
        }
        logRegistration = f0.g().c("iMLog", new d0() {
            @Override
            public void a(String s, Map<String, Object> map) {
                // String.valueOf turns a missing "data" entry into the text "null" instead of
                // failing.
                LogUtil.debug("flutter", String.valueOf(map.get("data")));
            }
        });
    }

    /**
     * 发送断开事件到flutter侧
     */
    public static void sendDisconnect() {
        // Builds {"operation":"disconnect","data":{}} and sends it as a JSON string, not as a map.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("operation", "disconnect");
            jsonObj.put("data", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendToFlutter(jsonObj.toString());
    }

    /**
     * 发送消息到 Flutter
     */
    public static void sendToFlutter(Object message) {
        LogUtil.debug("sisyphus", "发送消息到flutter：" + message);
        // With no listening Dart side the message is only logged as an error, not queued.
        if (eventSink != null) {
            eventSink.success(message);
        } else {
            LogUtil.error("sisyphus", "发送失败，mEventSink is NULL");
        }
    }

    /**
     * 释放
     */
    public static void release() {
        f0.g().l();
    }
}
