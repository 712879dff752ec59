/*
 * Runs in the background to register this terminal with the ECM server and keep its sessions
 * alive. onStartCommand takes the terminal name and credentials from the intent, logs out of ECM
 * and calls registerDevice, which gets a location and then calls loginWithIsp. EcmClient answers
 * through the ClientListener callbacks. On success onLoginResult stores server details in MMKV,
 * then opens a RabbitMQ subscription, the ECM signalling channel and the CM engine. The other
 * callbacks turn ECM events into EventBus posts, toasts, booked-conference notifications, log
 * uploads or a relogin dialog. RabbitMQ work runs on a single-thread executor, and UI work is
 * posted to a main-thread handler.
 */
package com.alvoria.phone.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import api.model.Result;
import api.model.UpdateInfo;

import app.CallManager;
import app.callback.ResultCallback;
import app.listener.ClientListener;

import cm.model.UlinkError;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.DialogActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.broadcast.NetworkReceiver;
import com.alvoria.phone.flutterbridge.FlutterBridge;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.EcmConnectionState;
import com.alvoria.phone.model.TerminalStatus;
import com.alvoria.phone.utils.AppStateUtils;
import com.alvoria.phone.utils.AppUpdateUtils;
import com.alvoria.phone.utils.DateUtils;
import com.alvoria.phone.utils.DeviceUtil;
import com.alvoria.phone.utils.FileCompressUtil;
import com.alvoria.phone.utils.LocationUtil;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.NotificationHelper;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.callback.UploadCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.http.request.UploadRequest;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;
import com.mideto.base.util.Base64Util;
import com.mideto.base.util.CryptoConfig;
import com.mideto.base.util.Md5Util;
import com.mideto.cmview.core.CmEngine;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import ecm.EcmClient;
import ecm.EcmSignalingChannel;
import ecm.model.CallMessage;
import ecm.model.ConfInfo;
import ecm.model.ConfMessage;
import ecm.model.LiveMessage;
import ecm.model.LiveOperator;
import ecm.model.LoginResponse;
import ecm.model.SubscribeMessage;

import g.f.a.l0;

import plugin.event.core.EventCallback;
import plugin.event.core.EventCenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks arrive only between onCreate, which adds this service as an EcmClient observer, and
 * onDestroy, which removes it.
 */
public class MeetingService extends Service implements ClientListener {
    private static final String TAG = "MeetingService";
    /**
     * Set by onCallEvent when a conference is joined and compared in onConferenceInfo. It is never
     * cleared here, so it keeps the last joined id after leaving. While it is null,
     * TextUtils.equals also matches messages whose conf id is null.
     */
    private String joinedConfId;
    /**
     * Static, so the ids outlive a single service instance for as long as the process lives.
     * recordBookedConf adds ids with status 0, and handleBookedConf removes an id when that
     * conference reports status 1.
     */
    private static final Set<String> bookedConfIds = new HashSet<>();
    /**
     * Lets callbacks run toasts and the relogin flow on the main thread, whatever thread calls
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These three fields hold the values from the last start intent with a non-empty TerminalName.
     * onClosed reuses them to register again, and onLoginResult puts authUser and authPwd on the
     * new signalling channel. The deviceId fallback in onLoginResult passes other values to
     * registerDevice but does not change these fields.
     */
    private String terminalName;
    private String authUser;
    private String authPwd;
    // Set when a live connection has to close before registering again
    private boolean reconnectPending;
    /**
     * Read and written only inside tasks run on rabbitExecutor: it is assigned in
     * subscribeTerminalStatus and aborted in startRabbitConnection and onDestroy. The single
     * thread keeps those steps in order.
     */
    private Connection rabbitConnection;
    /**
     * One thread, so replacing a connection and tearing it down never overlap. onDestroy queues
     * its abort before calling shutdown, so the abort still runs after any connection task already
     * queued.
     */
    private final ExecutorService rabbitExecutor = Executors.newSingleThreadExecutor();
    /**
     * Handle for the kicked-offline listener. initIm registers it at most once, and onDestroy
     * removes it.
     */
    private l0 kickListener;
    private NetworkReceiver networkReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service is only started, never bound.
        return null;
    }

    private void showConfMessage(ConfMessage confMessage) {
        // Turns the duration in seconds into a 0/1 toast length: 5 seconds gives 1, 3 seconds
        // gives 0.
        int toastLength = confMessage.getDurationInSeconds() >= 4 ? 1 : 0;

        // The switch below would throw on a null string, so a missing position is handled first.
        // This path passes the raw seconds value, not toastLength.
        if (confMessage.getPosition() == null) {
            ToastUtils.showContextToast(getApplicationContext(), confMessage.getMessage(), Gravity.CENTER, confMessage.getDurationInSeconds());
            return;
        }

        switch (confMessage.getPosition()) {
            case "top":
                ToastUtils.showContextToast(getApplicationContext(), confMessage.getMessage(), Gravity.TOP, toastLength);
                break;
            case "middle":
                ToastUtils.showContextToast(getApplicationContext(), confMessage.getMessage(), Gravity.CENTER, toastLength);
                break;
            case "bottom":
                ToastUtils.showContextToast(getApplicationContext(), confMessage.getMessage(), Gravity.BOTTOM, toastLength);
                break;
            // Any unknown position is centered, the same as "middle".
            default:
                ToastUtils.showContextToast(getApplicationContext(), confMessage.getMessage(), Gravity.CENTER, toastLength);
                break;
        }
    }

    /**
     * Login happens only inside one of the location callbacks, so it is asynchronous and waits for
     * a location result or a permission refusal. A resolved address is cached under
     * "user_location" and sent with the login. A refusal sends an empty address. Both paths stop
     * location updates before logging in.
     */
    private void registerDevice(final String terminalName, final String authUser, final String authPwd) {
        LocationUtil.requestLocation(MeetingService.this, new LocationUtil.LocationCallback() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                String addr = LocationUtil.getAddressFromLocation(MeetingService.this, location);
                MmkvUtils.putString("user_location", addr);
                LogUtil.debug(TAG, "位置：" + addr);
                LocationUtil.stopLocationUpdates();
                EcmClient.getInstance().loginWithIsp(Config.getEcmUrl(), terminalName, authUser, authPwd, addr, AppUpdateUtils.getVersionCode(MeetingService.this));
            }

            @Override
            public void onPermissionDenied() {
                LogUtil.error(TAG, "位置权限被拒绝");
                LocationUtil.stopLocationUpdates();
                EcmClient.getInstance().loginWithIsp(Config.getEcmUrl(), terminalName, authUser, authPwd, "", AppUpdateUtils.getVersionCode(MeetingService.this));
            }
        });
    }

    /**
     * Loads the username input hints from the VMS dictionary at the given host and stores
     * result.getMessage() under "username_input_hints". A failure is only logged, so any value
     * stored before stays.
     */
    private void fetchUsernameHints(String vms) {
        HttpClient.getInstance().url(vms + "/admin/dict/getDictName/CONFCONFIG/nickname_title")
                .parser(new ResultParser<>()).responseType(new TypeToken<Result>() {
                }.getType()).build().execute(new HttpCallback<Result>() {
                    @Override
                    public void onSuccess(@NonNull Result result) {
                        MmkvUtils.putString("username_input_hints", result.getMessage());
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        LogUtil.error(TAG, error);
                    }
                });
    }

    /**
     * Gets the VMS domain from the ECM server, stores it under "sp_vms_host", then chains
     * fetchUsernameHints with that domain. optString returns an empty string when the key is
     * absent, and that value is still stored and used. Network failures are ignored, and a JSON
     * error only prints a stack trace.
     */
    private void fetchVmsHost() {
        HttpClient.getInstance().url(Config.getEcmUrl() + "/ecm/terminal/vms").build().execute(new SimpleCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String domain = obj.optString("domain");
                    MmkvUtils.putString("sp_vms_host", domain);
                    fetchUsernameHints(domain);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
            }
        });
    }

    /**
     * The order matters here. saveEcmInfo and saveEmcuInfo must run before connectCm, because
     * connectCm reads "isp_name" and "sp_emcu_auth" back from MMKV rather than from the response.
     */
    @Override
    public void onLoginResult(LoginResponse response) {
        String result = response.getResult();
        // Only the result string "100" takes the success path. Every other value goes to the
        // failure branch.
        if ("100".equals(result)) {
            LogUtil.debug(TAG, "预注册成功");

            LoginResponse.TerminalInfo terminalInfo = response.getTerminalInfo();
            LogUtil.debug(TAG, "保存ECM、EMCU、ICE信息");
            saveEcmInfo(response.getEcmInfo(), terminalInfo);
            saveEmcuInfo(response.getEmcuInfo());
            saveIceServers(response.getIceList());

            // IM is set up only when the app already counts as logged in. Otherwise this login
            // registers the device without IM.
            if (AppStateUtils.isLoggedIn()) {
                LogUtil.debug(TAG, "初始化IM");
                initIm(response.getRcxUrl());
            }

            LogUtil.debug(TAG, "连接MQ");
            connectRabbitMq(response.getRabbitMq(), terminalInfo.getTerminalName());

            LogUtil.debug(TAG, "连接ECM");
            // The old signalling channel is closed before the new one, built from the ECM domain
            // in this response, is installed and used for the token login.
            EcmClient.getInstance().closeConnection();
            EcmSignalingChannel channel = new EcmSignalingChannel(response.getEcmInfo().getDomain());
            channel.setTerminalName(terminalInfo.getTerminalName());
            channel.setAuthUser(authUser);
            channel.setAuthPassword(authPwd);
            channel.setIspName(terminalInfo.getIspName());
            EcmClient.getInstance().setConnection(channel);
            EcmClient.getInstance().login(response.getToken(), null);

            LogUtil.debug(TAG, "连接CM");
            // The display name falls back to the terminal number when it is empty. For example,
            // displayName "" and number "8001" log in to CM as "8001".
            connectCm(response.getEmcuInfo().getDomain(), response.getCmName(), terminalInfo.getNumber(),
                    TextUtils.isEmpty(terminalInfo.getDisplayName()) ? terminalInfo.getNumber() : terminalInfo.getDisplayName());
        } else {
            // A failed login is published to EventBus as a connection state carrying the parsed
            // code and the server message. Then, unless the "ecm_binding" flag is true, the device
            // registers again under a generated name. For example, device id "abc" becomes
            // "abc-androidtemp", with the stored user id and an empty password.
            int code = NumberUtils.parseResultCode(result);
            postConnectionState(new EcmConnectionState(code, response.getMsg()));
            LogUtil.error(TAG, "登录失败：" + result);
            if (!MmkvUtils.getBoolean("ecm_binding", false)) {
                LogUtil.debug(TAG, "使用deviceId预注册");
                String deviceId = DeviceUtil.getOrCreateDeviceId(MeetingService.this);
                registerDevice(deviceId + "-androidtemp", MmkvUtils.getString("sp_userid", ""), "");
            }
        }
    }

    /**
     * Builds a "user:password" pair from the decrypted password and stores it Base64-encoded. User
     * "u1" with password "p" is stored as the Base64 of "u1:p". connectCm later passes this value
     * to CmEngine. A null emcuInfo leaves both keys unchanged.
     */
    private void saveEmcuInfo(LoginResponse.EmcuInfo emcuInfo) {
        if (emcuInfo != null) {
            String userId = emcuInfo.getUserId();
            String pwd = CryptoConfig.decrypt(emcuInfo.getPassword());
            String emcuAuth = userId + ":" + pwd;
            LogUtil.debug(TAG, "emcu auth user=" + userId);
            MmkvUtils.putString("sp_emcu_auth", Base64Util.encode(emcuAuth.getBytes()));
            MmkvUtils.putString("sp_emcu_url", emcuInfo.getDomain());
        }
    }

    /**
     * The ECM node host and the terminal fields are saved separately. A null argument skips only
     * its own keys and leaves the values stored before.
     */
    private void saveEcmInfo(LoginResponse.EcmInfo ecmInfo, LoginResponse.TerminalInfo info) {
        if (ecmInfo != null) {
            String ecmNodeHost = ecmInfo.getDomain();
            MmkvUtils.putString("sp_ecm_node_host", ecmNodeHost);
        }

        if (info != null) {
            String isp = info.getIspName();
            String displayName = info.getDisplayName();
            String terminalName = info.getTerminalName();
            String number = info.getNumber();
            MmkvUtils.putString("isp_name", isp);
            MmkvUtils.putString("sp_ecm_name", displayName);
            MmkvUtils.putString("sp_ecm_terminal_name", terminalName);
            MmkvUtils.putString("sp_ecm_number", number);
        }
    }

    /**
     * An entry with both a username and a credential becomes two TURN entries, one for UDP and one
     * for TCP. Any other entry becomes a single STUN entry. For example, [A with credentials, B
     * without] stores two TURN entries and one STUN entry. A null or empty list leaves the stored
     * arrays as they were. A JSONException drops only the entry that caused it.
     */
    private void saveIceServers(List<LoginResponse.Ice> iceList) {
        if (iceList != null && iceList.size() > 0) {
            JSONArray stunServerArray = new JSONArray();
            JSONArray turnServerArray = new JSONArray();

            for (LoginResponse.Ice ice : iceList) {
                try {
                    if (!TextUtils.isEmpty(ice.getUsername()) && !TextUtils.isEmpty(ice.getCredential())) {
                        JSONObject turnUdpServer = new JSONObject();
                        turnUdpServer.put("url", "turn:" + ice.getDomain() + "?transport=udp");
                        turnUdpServer.put("username", ice.getUsername());
                        turnUdpServer.put("password", ice.getCredential());
                        turnServerArray.put(turnUdpServer);

                        JSONObject turnTcpServer = new JSONObject();
                        turnTcpServer.put("url", "turn:" + ice.getDomain() + "?transport=tcp");
                        turnTcpServer.put("username", ice.getUsername());
                        turnTcpServer.put("password", ice.getCredential());
                        turnServerArray.put(turnTcpServer);
                    } else {
                        JSONObject stunServer = new JSONObject();
                        stunServer.put("url", "stun:" + ice.getDomain());
                        stunServerArray.put(stunServer);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            MmkvUtils.putString("sp_stun_server", stunServerArray.toString());
            MmkvUtils.putString("sp_turn_server", turnServerArray.toString());
        }
    }

    @Override
    public void onStarted() {
        // Publishes code 200 when the ECM connection starts.
        postConnectionState(new EcmConnectionState(200, "连接成功"));
    }

    /**
     * Every connection state in this service goes through the default EventBus, so any screen
     * registered there sees the same codes.
     */
    private void postConnectionState(EcmConnectionState state) {
        EventBus.getDefault().post(state);
    }

    @Override
    public void onLiveMessage(LiveMessage message) {
        // Live messages are forwarded to EventBus unchanged.
        EventBus.getDefault().post(message);
    }

    @Override
    public void onStopped() {
        // Posted to the main handler so verifyLogin and the dialog launch run on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                reauthenticate();
            }
        });
    }

    @Override
    public void onTextReceived(String text) {
        // Any text received here is treated as a connection failure and published with code 400.
        postConnectionState(new EcmConnectionState(400, text));
        LogUtil.error(TAG, "ECM连接失败：" + text);
    }

    @Override
    public void onUpdateAvailable(UpdateInfo info) {
        // A null update info is dropped and not posted.
        if (info != null) {
            EventBus.getDefault().post(info);
        }
    }

    @Override
    public void onReady() {
        // Publishes code 402 before the dictionary check below. The check is a blocking HTTPS POST
        // on the calling thread, with a 5 second connect timeout.
        postConnectionState(new EcmConnectionState(402, "连接中"));
        LogUtil.error(TAG, "ECM连接中");

        // Without a stored user token the dictionary check is skipped.
        if (!UserUtils.hasToken()) {
            return;
        }

        // Queries the VMS dictionary; an answer with code 1000 logs the client out
        HttpsURLConnection conn = null;
        try {
            JSONObject params = new JSONObject();
            params.put("type", "CONFCONFIG");
            params.put("dkey", "passwordLength");

            // The cast needs an https VMS URL. With an http URL it throws, and the catch below
            // logs the exception.
            conn = (HttpsURLConnection) new URL(Config.getVmsUrl() + "/admin/api/v2/dict/getDictionary").openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", Config.getVmsToken());
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.connect();

            OutputStream os = conn.getOutputStream();
            os.write(params.toString().getBytes());
            os.flush();
            os.close();

            // Any status other than 200 is ignored without a log entry.
            if (conn.getResponseCode() == 200) {
                InputStream in = conn.getInputStream();
                String s = readStream(in);
                in.close();

                JSONObject jo = new JSONObject(s);
                if (jo.optInt("code") == 1000) {
                    // ECM logout and the call-client disconnect always happen. Flutter is told
                    // only while the app counts as logged in.
                    EcmClient.getInstance().logout();
                    CallManager.getInstance().disconnectClient();
                    if (AppStateUtils.isLoggedIn()) {
                        FlutterBridge.sendDisconnect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, e.getMessage());
        } finally {
            // Runs on success and after any exception, so the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Lines are joined without separators and the result is trimmed. "{\n  \"code\":1000\n}\n"
     * becomes "{  \"code\":1000}", which is fine for JSON but loses newlines in other text.
     * Closing the reader also closes the stream passed in.
     */
    public String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));

        StringBuilder builder = new StringBuilder();
        String nextLine;
        while ((nextLine = reader.readLine()) != null) {
            builder.append(nextLine);
        }

        reader.close();

        String s = builder.toString();
        return s.trim();
    }

    /**
     * Toasts must be shown on the main thread, so display is posted to mainHandler.
     */
    private void postConfMessage(ConfMessage message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showConfMessage(message);
            }
        });
    }

    @Override
    public void onConferenceInfo(ConfMessage info) {
        // Messages with the keys conf.sendtxt, conf.join and record.error are never shown here.
        // Any other message is shown only while EcmClient reports a joined conference and its conf
        // id equals joinedConfId.
        if (!"conf.sendtxt".equalsIgnoreCase(info.getMsgKey()) && !"conf.join".equalsIgnoreCase(info.getMsgKey()) && !"record.error".equalsIgnoreCase(info.getMsgKey())) {
            if (!EcmClient.getInstance().isJoined()) {
                return;
            }

            if (TextUtils.equals(joinedConfId, info.getConfId())) {
                postConfMessage(info);
            }
        }
    }

    @Override
    public void onClosed() {
        LogUtil.error(TAG, "ECM连接断开");
        postConnectionState(new EcmConnectionState(401, "断开连接"));

        // reconnectPending is set only by onStartCommand when it logged out a live connection. It
        // is cleared first, so each request registers again only once.
        if (reconnectPending) {
            reconnectPending = false;
            // Looper.prepare throws if the thread already has a Looper, so a Looper is prepared
            // only when missing, before registerDevice starts the location request on this thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            registerDevice(terminalName, authUser, authPwd);
            fetchVmsHost();
        }
    }

    @Override
    public void onSubscribed(SubscribeMessage message) {
        LogUtil.debug(TAG, "分发SubscribeMessage");
        // Only "conf" messages feed the booking logic. Recording comes first; it acts only on
        // status 0, and handling acts only on status 1, so one message never does both. Every
        // message, of any type, is then posted to EventBus.
        if ("conf".equals(message.getType())) {
            recordBookedConf(message);
            handleBookedConf(message);
        }
        EventBus.getDefault().post(message);
    }

    /**
     * The argument is used as the number of log files to upload, taken from the start of LogUtils'
     * list. For example, 5 requested with 3 files present uploads 3. A value of 0 or below gives
     * an empty list and returns early.
     */
    @Override
    public void onCountChanged(int subscription) {
        List<File> allFiles = LogUtils.getLogFiles(false);
        List<File> files = new ArrayList<>();

        int count = Math.min(subscription, allFiles.size());
        for (int i = 0; i < count; i++) {
            File f = allFiles.get(i);
            files.add(f);
        }

        if (files.isEmpty()) {
            LogUtil.debug(TAG, "上传日志文件数量为0，取消上传");
            return;
        }

        String zipPath = LogUtil.getLogFilePath();
        File zipFile = new File(zipPath);
        FileCompressUtil.zipFiles(files, zipFile, new FileCompressUtil.CompressCallback() {
            @Override
            public void onFinish() {
                LogUtil.debug(TAG, "压缩成功");
                // A fresh random UUID is used for each upload. The MD5 of it goes in "sign" and
                // its encrypted form in "code", so the two parameters always come from the same
                // value.
                String uuid = UUID.randomUUID().toString();
                String sign = Md5Util.md5(uuid);
                String code = CryptoConfig.encrypt(uuid);
                ((UploadRequest) HttpClient.upload().action("uploadLog")
                        .needAuth(true)
                        .addParam("sign", sign)
                        .addParam("code", code)
                        .addFile("file", zipFile)
                        .url(Config.getEcmUrl() + "/ecm/terminalLog/upload"))
                        .build().execute(new UploadCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    String result = obj.optString("result");
                                    if ("SUCCESS".equals(result)) {
                                        LogUtil.debug(TAG, "上传成功：" + response);
                                    } else {
                                        LogUtil.debug(TAG, "上传失败：" + response);
                                    }
                                } catch (JSONException e) {
                                    LogUtil.debug(TAG, "上传失败：" + e.getLocalizedMessage());
                                }
                            }

                            @Override
                            public void onFailure(int code, String error) {
                                LogUtil.error(TAG, "上传失败：" + error);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                LogUtil.debug(TAG, "上传开始");
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                LogUtil.debug(TAG, "上传完成");
                                if (zipFile.exists()) {
                                    boolean delete = zipFile.delete();
                                    LogUtil.debug(TAG, "上传完成，删除日志压缩文件：" + delete);
                                }
                            }
                        });
            }

            @Override
            public void onError(int code, String error) {
                LogUtil.error(TAG, "压缩失败：" + error);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
            }

            @Override
            public void onStart() {
                LogUtil.debug(TAG, "压缩开始");
            }
        });
    }

    @Override
    public void onOperatorChanged(LiveOperator operator) {
        EventBus.getDefault().post(operator);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debug(TAG, "MeetingService启动");
        startForegroundNotification();
        EcmClient.getInstance().addObserver(this);
        registerNetworkReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "服务销毁");
        // ECM callbacks and network broadcasts stop before the RabbitMQ connection is aborted on
        // its own executor.
        stopForeground(true);
        EcmClient.getInstance().removeObserver(this);
        unregisterNetworkReceiver();
        if (kickListener != null) {
            kickListener.remove();
        }
        rabbitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (rabbitConnection != null) {
                    rabbitConnection.abort();
                }
            }
        });
        rabbitExecutor.shutdown();
    }

    /**
     * Service.onStartCommand returns START_STICKY by default. After the process is killed, the
     * system may restart the service with a null intent, which is only logged here.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flag, int startId) {
        LogUtil.debug(TAG, "onStartCommand");

        if (intent == null) {
            LogUtil.warn(TAG, "intent is NULL");
            return super.onStartCommand(intent, flag, startId);
        }

        // An empty TerminalName ignores the request. The credential fields keep the values from
        // the previous start.
        if (TextUtils.isEmpty(intent.getStringExtra("TerminalName"))) {
            LogUtil.warn(TAG, "TerminalName is empty");
            return super.onStartCommand(intent, flag, startId);
        }

        terminalName = intent.getStringExtra("TerminalName");
        authUser = intent.getStringExtra("AuthUser");
        authPwd = intent.getStringExtra("AuthPwd");

        // Three cases. A connected session is logged out, and registration waits for onClosed
        // through reconnectPending. A session that is neither connected nor disconnected, or one
        // already disconnected, is logged out and registration starts at once. Both calls in those
        // branches are asynchronous, so their order does not matter.
        if (!EcmClient.getInstance().isDisconnected()) {
            LogUtil.debug(TAG, "用户已连接，退出重新登录");
            if (EcmClient.getInstance().isConnected()) {
                reconnectPending = true;
                EcmClient.getInstance().logout();
            } else {
                EcmClient.getInstance().logout();
                fetchVmsHost();
                registerDevice(terminalName, authUser, authPwd);
            }
        } else {
            LogUtil.debug(TAG, String.format("ECM登录，terminalName：%s, authUser：%s", terminalName, authUser));
            EcmClient.getInstance().logout();
            fetchVmsHost();
            registerDevice(terminalName, authUser, authPwd);
        }

        return super.onStartCommand(intent, flag, startId);
    }

    @Override
    public void onCallEvent(CallMessage message) {
        String op = message.getOperator();
        // Only these two operators update joinedConfId. No operator clears it.
        switch (op) {
            case "joinconf":
            case "joinemcu2sip":
                joinedConfId = message.getConfId();
                break;
        }
    }

    private void startForegroundNotification() {
        // The foreground notification is posted only on Android O and above, on a low-importance
        // channel. Creating a channel that already exists with the same id does not add a second
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("ForegroundService", "ULink Service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this, "ForegroundService")
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(R.mipmap.ic_logo)
                    .setContentTitle(getString(R.string.ulink_foreground_service)).build();

            startForeground(4, notification);
        }
    }

    private void connectRabbitMq(LoginResponse.RabbitMq rabbitMq, String terminalName) {
        if (rabbitMq != null) {
            try {
                // The domain field holds a JSON string with "url" and "app_port". A JSON error is
                // logged and no RabbitMQ connection is made.
                JSONObject json = new JSONObject(rabbitMq.getDomain());
                String url = json.optString("url");
                String appPort = json.optString("app_port");
                String userId = rabbitMq.getUserId();
                String passwd = rabbitMq.getPassWd();
                // 0 is passed as the default, and startRabbitConnection skips any port that is not
                // above 0.
                int port = NumberUtils.parseInt(appPort, 0);
                startRabbitConnection(terminalName, url, port, userId, passwd);
            } catch (JSONException e) {
                LogUtil.error(TAG, "解析rabbitmq domain json失败");
            }
        } else {
            LogUtil.error(TAG, "rabbitmq is null");
        }
    }

    private void startRabbitConnection(final String terminalName, String url, int port, String userName, String pwd) {
        if (!TextUtils.isEmpty(url) && port > 0) {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setAutomaticRecoveryEnabled(true);
            factory.setUsername(userName);
            factory.setPassword(CryptoConfig.decrypt(pwd));
            factory.setVirtualHost("/");
            factory.setHost(url.replace("wss://", ""));
            factory.setPort(port);

            rabbitExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Inside the executor task, an open earlier connection is aborted before the
                    // new one is made, so only one subscription per service stays open.
                    if (rabbitConnection != null && rabbitConnection.isOpen()) {
                        rabbitConnection.abort();
                    }
                    subscribeTerminalStatus(factory, terminalName);
                }
            });
        }
    }

    private void subscribeTerminalStatus(ConnectionFactory factory, String terminalName) {
        try {
            rabbitConnection = factory.newConnection();
            Channel channel = rabbitConnection.createChannel();

            channel.exchangeDeclare("ecmTopicExchangeJtapi", BuiltinExchangeType.TOPIC, true);

            // The queue is named per terminal. The durable, exclusive and auto-delete flags are
            // true, so the queue belongs to this connection and is removed when no consumer uses
            // it.
            String queueName = channel.queueDeclare("ecm.terminalall." + terminalName, true, true, true, null).getQueue();

            // The pattern "ecm.terminalall.#" binds every terminal's status updates to this queue,
            // not only this terminal's.
            channel.queueBind(queueName, "ecmTopicExchangeJtapi", "ecm.terminalall.#");

            // Auto-ack is on, so a message that fails to parse is still acknowledged and dropped.
            channel.basicConsume(queueName, true, new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {
                    String msg = new String(body, "UTF-8");
                    LogUtil.debug(TAG, "Accept:" + envelope.getRoutingKey() + ":" + msg);

                    TerminalStatus status = JsonUtils.fromJson(msg, TerminalStatus.class);
                    if (status != null) {
                        // Posted as a sticky event, so subscribers that register later still get
                        // the latest status.
                        EventBus.getDefault().postSticky(status);
                    }
                }
            });
        } catch (IOException | TimeoutException e) {
            e.printStackTrace();
        }
    }

    private void recordBookedConf(SubscribeMessage message) {
        if (message != null && message.getInfo() instanceof ConfInfo) {
            ConfInfo confInfo = (ConfInfo) message.getInfo();
            // Only conferences with status 0 and a non-empty id are recorded as booked.
            if (confInfo.getStatus() == 0 && !TextUtils.isEmpty(confInfo.getId())) {
                bookedConfIds.add(confInfo.getId());
            }
        }
    }

    private void removeBookedConf(String confId) {
        // Removal goes through the iterator, because removing from the set inside a for-each loop
        // would throw ConcurrentModificationException. A null confId matches nothing.
        Iterator<String> it = bookedConfIds.iterator();
        while (it.hasNext()) {
            if (it.next().equals(confId)) {
                it.remove();
            }
        }
    }

    private void handleBookedConf(SubscribeMessage message) {
        if (message != null && message.getInfo() instanceof ConfInfo) {
            ConfInfo confInfo = (ConfInfo) message.getInfo();
            // The id is removed before the notification is shown, so each booked conference shows
            // at most one start notification. A status-1 message for an id that was never recorded
            // shows nothing.
            if (confInfo.getStatus() == 1 && isBookedConf(confInfo.getId())) {
                removeBookedConf(confInfo.getId());
                String title = confInfo.getDescription();
                String info = "预约人：" + confInfo.getBookingUserName();
                String time = "时间：" + DateUtils.formatDate(confInfo.getStartTime(), "HH:mm") + " - " + DateUtils.formatDate(confInfo.getEndTime(), "HH:mm");
                String body = info + "\n" + time;
                // The conference number is used as the PendingIntent request code, so different
                // conferences get separate intents. A number that cannot be parsed falls back to
                // 0, so such conferences share one.
                int requestCode = NumberUtils.parseInt(confInfo.getConfNum(), 0);
                showMeetingNotification(requestCode, title, body, confInfo);
            }
        }
    }

    private boolean isBookedConf(String confId) {
        for (String id : bookedConfIds) {
            if (TextUtils.equals(id, confId)) {
                return true;
            }
        }
        return false;
    }

    private void showMeetingNotification(int requestCode, String title, String body, ConfInfo confInfo) {
        String contentTitle = getString(R.string.new_notification);
        Intent intent = new Intent(this, ConfInfoActivity.class);
        // ConfInfoActivity has to read these extras under exactly these key strings, spelling
        // included.
        intent.putExtra("ConfInfo", confInfo);
        intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
        intent.putExtra("ulink_confid", confInfo.getId());
        intent.putExtra("ulink_meeting_passowrd", confInfo.getPin());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes a repeat request code replace the extras of the earlier
        // intent. Android 12 and above require an explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        new NotificationHelper(this, 1).showNotification(pendingIntent, R.mipmap.ic_logo, contentTitle, title, body, true, true, false);
    }

    private void registerNetworkReceiver() {
        // Listens for connectivity changes for the whole life of the service.
        networkReceiver = new NetworkReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        // The null check skips unregistering when registerNetworkReceiver never ran.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    private void initIm(final String rcxUrl) {
        // The IM config is sent to Flutter only after the app key arrives. If rcxUrl is not valid
        // JSON, params is still empty when the exception hits, so "{}" is sent. A failed key
        // request only logs.
        fetchImAppKey(new ResultCallback<String>() {
            @Override
            public void onSuccess(String appKey) {
                JSONObject params = new JSONObject();
                try {
                    JSONObject imHosts = new JSONObject(rcxUrl);
                    String naviServer = imHosts.optString("navi");
                    String fileServer = imHosts.optString("file");
                    boolean activeStatus = MmkvUtils.getBoolean("active_status", false);
                    LogUtil.debug(TAG, "沙箱：" + activeStatus);
                    params.put("operation", "imConfig");
                    params.put("data", new JSONObject()
                            .put("imToken", MmkvUtils.getString("im_token", ""))
                            .put("vmsToken", Config.getVmsToken())
                            .put("naviServer", naviServer)
                            .put("fileServer", fileServer)
                            .put("appKey", appKey)
                            .put("vmsAddress", Config.getVmsUrl() + "/admin")
                            .put("isSandBox", activeStatus));
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.debug(TAG, "解析rcxUrl出错：" + e.getLocalizedMessage());
                }
                FlutterBridge.sendToFlutter(params.toString());
            }

            @Override
            public void onFailure(UlinkError error) {
                LogUtil.error(TAG, "获取IM APP_KEY 失败：" + error.errorMessage);
            }
        });

        // The kicked-offline listener is registered on the first login only. Later logins return
        // here and keep it.
        if (kickListener != null) {
            return;
        }
        kickListener = EventCenter.getInstance().addListener("kickedOfflineByOtherClient", new EventCallback() {
            @Override
            public void onEvent(String channelName, Map<String, Object> arguments) {
                // EventCenter may call back on any thread, so reauthentication is posted to the
                // main handler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reauthenticate();
                    }
                });
            }
        });
    }

    /**
     * Wraps the authenticated VMS dictionary request and passes success and failure on to the
     * given ResultCallback.
     */
    private void fetchImAppKey(ResultCallback<String> callback) {
        HttpClient.getInstance().url(Config.getVmsUrl() + "/admin/dict/getDictName/EMEETING_CONFIG/im_appKey")
                .needAuth(true).parser(new ResultParser<>()).responseType(new TypeToken<Result>() {
                }.getType()).build().execute(new HttpCallback<Result>() {
                    @Override
                    public void onSuccess(@NonNull Result result) {
                        callback.onSuccess(result.getMessage());
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        callback.onFailure(new UlinkError(code, error));
                    }
                });
    }

    private void reauthenticate() {
        // Either result of verifyLogin leads to the relogin dialog.
        UserUtils.verifyLogin(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                showReloginDialog();
            }

            @Override
            public void onFailure(UlinkError error) {
                showReloginDialog();
            }
        });
    }

    private void showReloginDialog() {
        // The listener is stored under the same key that the intent passes as "dialog_event_key",
        // so it must be added before the activity starts. Confirming clears the task and opens
        // LoginActivity.
        DialogActivity.addListener("ReloginDialog", new DialogActivity.DialogListenerAdapter() {
            @Override
            public void onDialogCreated(DialogActivity activity) {
                super.onDialogCreated(activity);
            }

            @Override
            public void onYesClicked(View v, DialogActivity activity) {
                super.onYesClicked(v, activity);

                Intent intent = new Intent(activity, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                activity.close();
            }
        });

        Intent dialog = new Intent(MeetingService.this, DialogActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.putExtra("dialog_title", getString(R.string.prompt));
        dialog.putExtra("dialog_yes", getString(R.string.dialog_confirm));
        dialog.putExtra("dialog_no", getString(R.string.dialog_cancel));
        dialog.putExtra("dialog_content", getString(R.string.login_invalid));
        // The no button is hidden, so confirming is the only action the dialog offers.
        dialog.putExtra("dialog_hide_no_button", true);
        dialog.putExtra("dialog_event_key", "ReloginDialog");
        startActivity(dialog);
    }

    /**
     * Depends on the values that onLoginResult stored just before, since isp_name and the EMCU
     * auth come from MMKV.
     */
    private void connectCm(String emcuUrl, String cmName, String number, String displayName) {
        String isp = MmkvUtils.getString("isp_name", "");
        String emcuAuth = MmkvUtils.getString("sp_emcu_auth", "");

        CmEngine.getInstance().init(getApplication(), isp, cmName, emcuUrl, emcuAuth, Config.getVmsUrl(), Config.getVmsToken(), Config.getIceServers());
        CmEngine.getInstance().login(number, displayName);
    }

    private final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // Delegates every check to the platform default hostname verifier.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    };

    private final TrustManager[] trustManagers = new TrustManager[]{
            new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }
    };

    /**
     * Puts a socket factory from a new TLS context on the connection. Passing null key and trust
     * managers to init selects the default ones. The previous factory is returned so a caller can
     * restore it. If anything fails, the connection keeps its factory and the old one is still
     * returned.
     */
    private SSLSocketFactory configureTrustAllSsl(HttpsURLConnection conn) {
        SSLSocketFactory oldFactory = conn.getSSLSocketFactory();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            SSLSocketFactory newFactory = sslContext.getSocketFactory();
            conn.setSSLSocketFactory(newFactory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oldFactory;
    }
}
