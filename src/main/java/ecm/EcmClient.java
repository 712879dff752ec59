/*
 * Keeps a single process-wide client for ECM signaling: it logs a terminal in over HTTP, drives a
 * signaling channel supplied through setConnection, and relays that channel's events to registered
 * ClientListener observers. HTTP login runs in two steps, first fetching an ISP name and then
 * registering the terminal, and each outcome reaches observers as a LoginResponse. A lock-guarded
 * status of DISCONNECTED, CONNECTING or CONNECTED gates login attempts and is updated by the
 * channel callbacks. Some events reach observers directly on the callback thread, others go
 * through a single-thread event executor, and call events go on to the main thread. The last call
 * event is cached so that join, hangup and cancel can reuse it.
 */
package ecm;

import android.os.Handler;
import android.os.Looper;

import api.model.UpdateInfo;

import app.listener.ClientListener;
import app.listener.ConferenceListener;

import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtils;
import com.mideto.base.util.CryptoConfig;

import ecm.model.CallMessage;
import ecm.model.ConfMessage;
import ecm.model.LiveMessage;
import ecm.model.LiveOperator;
import ecm.model.LoginResponse;
import ecm.model.SubscribeAckMessage;
import ecm.model.SubscribeMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.q;
import owt.base.t;
import owt.base.z;

/**
 * ECM 客户端，提供 ECM 信令的管理和使用，可用于加入和操作 ECM 会议。
 */
public class EcmClient implements ConferenceListener {

    /**
     * ECM 服务器连接状态。
     */
    enum ServerConnectionStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile EcmClient instance;
    /**
     * Set by setConnection. login and requestToken dereference it, so it must be set before
     * logging in, while the send, close and logout methods do nothing while it is null.
     */
    private EcmSignalingChannel connection;
    /**
     * Single thread that runs async callbacks and most observer notifications in the order they
     * were submitted.
     */
    private final ExecutorService eventExecutor;
    /**
     * setStatus and isStatus hold this monitor while touching status.
     */
    private final Object lock = new Object();
    private final Handler mainHandler;
    /**
     * A copy-on-write list, so each notify loop iterates a snapshot and an observer may add or
     * remove listeners while it is being notified.
     */
    private final List<ClientListener> observers;
    private ServerConnectionStatus status;
    /**
     * Runs requestToken off the caller's thread so that login returns at once.
     */
    private final ExecutorService loginExecutor;
    /**
     * Saved by loginWithIsp so that onPaused can log in again with the same values.
     */
    private String userId, terminalName, serverUrl, password, location;
    /**
     * Holds the locationId argument of loginWithIsp, which registerTerminal sends as the
     * versionCode query parameter.
     */
    private int version;
    /**
     * Last call event from the server; join, hangup and cancel change its operator and send it
     * back.
     */
    private CallMessage callMessage;
    /**
     * Set by joinConference and cleared by hangupConference, whether or not a call message exists.
     */
    private boolean joined;

    /**
     * Builds a LoginResponse from a code and a message and hands it to observers on the current
     * thread; used for HTTP and parse failures in both login steps.
     */
    private void notifyLoginResponse(String code, String msg) {
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.setResult(code);
        loginResponse.setMsg(msg);
        for (ClientListener observer : observers) {
            observer.onLoginResult(loginResponse);
        }

    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * Double-checked locking: the unlocked check avoids synchronizing once the instance exists,
     * and the locked recheck stops two threads from each building one.
     */
    public static EcmClient getInstance() {
        if (instance == null) {
            synchronized (EcmClient.class) {
                if (instance == null) {
                    instance = new EcmClient();
                }
            }
        }
        return instance;
    }

    /**
     * 向指定服务器发起连接请求。
     *
     * @param server   远端服务器的地址
     * @param callback 连接结果回调
     */
    private void requestToken(String server, q<String> callback) {


        // Both outcomes go through notifySuccess or notifyFailure, so the caller's callback runs
        // on eventExecutor rather than on the channel's thread.
        connection.connect(server, new q<String>() {
            @Override
            public void onSuccess(String result) {
                notifySuccess(callback, result);
            }

            @Override
            public void a(z e) {
                notifyFailure(callback, e);
            }
        });
    }

    private void notifyCallMessage(CallMessage confMessage) {
        for (ClientListener observer : observers) {
            observer.onCallEvent(confMessage);
        }
    }

    /**
     * Private so that getInstance is the only way to get a client; a new client starts
     * DISCONNECTED.
     */
    private EcmClient() {
        status = ServerConnectionStatus.DISCONNECTED;
        eventExecutor = Executors.newSingleThreadExecutor();
        loginExecutor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        observers = Collections.synchronizedList(new CopyOnWriteArrayList<>());
    }

    /**
     * Posting to the main looper means observers' onCallEvent always runs on the Android main
     * thread.
     */
    private void postCallMessage(CallMessage confMessage) {
        mainHandler.post(() -> {
            notifyCallMessage(confMessage);
        });
    }

    /**
     * onTextReceived below routes all server text here, treating it as an error after marking the
     * client disconnected.
     */
    private void notifyServerError(String erroString) {
        for (ClientListener observer : observers) {
            observer.onTextReceived(erroString);
        }
    }

    private void notifyConnected() {
        for (ClientListener observer : observers) {
            observer.onStarted();
        }
    }

    private void notifyDisconnected() {
        for (ClientListener observer : observers) {
            observer.onClosed();
        }
    }

    private void notifyPeerStopped() {
        for (ClientListener observer : observers) {
            observer.onStopped();
        }
    }

    private void notifyRetry(int index) {
        for (ClientListener observer : observers) {
            observer.onCountChanged(index);
        }
    }

    /**
     * Second login step: fills the placeholders of the register URL, sends the HTTP request, and
     * passes the parsed LoginResponse to every observer.
     */
    private void registerTerminal(String host, String terminalName, String userId, String userPassword, String location, String isp, int version) {
        String base = host + "/ecm/terminal/register?terminalName={TERMINAL_NAME}&location={LOCATION}&operate=login&isp={ISP}&userId={USERID}&userPwd={USERPWD}&type={TYPE}&versionCode={VERSION}";
        // Location, ISP and credentials are URL-encoded; for example, an ISP of "A B" becomes
        // "A+B" in the query, while onResult still stores the raw "A B" as the ISP name.
        String encodedIsp;
        try {
            location = URLEncoder.encode(location, "UTF-8");
            encodedIsp = URLEncoder.encode(isp, "UTF-8");
            userId = userId == null ? null : URLEncoder.encode(userId, "UTF-8");
            userPassword = userPassword == null ? null : URLEncoder.encode(userPassword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodedIsp = isp;
        }
        // The terminal name is encrypted rather than URL-encoded, a null user id or password
        // becomes an empty parameter, and {TYPE} is always ANDROID.
        String url = base.replace("{TERMINAL_NAME}", CryptoConfig.encrypt(terminalName))
                .replace("{LOCATION}", location)
                .replace("{ISP}", encodedIsp)
                .replace("{USERID}", userId == null ? "" : userId)
                .replace("{USERPWD}", userPassword == null ? "" : userPassword)
                .replace("{VERSION}", version + "")
                .replace("{TYPE}", "ANDROID");

        HttpClient.newObjectRequest().url(url).responseType(LoginResponse.class).parser(new ResultParser<LoginResponse>()).build().enqueue(new HttpCallback<LoginResponse>() {
            @Override
            public void onFailure(int code, String message) {
                // The HTTP failure code is turned into a string to fit LoginResponse's result
                // field.
                notifyLoginResponse(code + "", message);
            }

            @Override
            public void onResult(LoginResponse loginResponse) {
                // Guarantees a TerminalInfo, so observers can read the ISP name even when the
                // server sent none.
                if (loginResponse.getTerminalInfo() == null) {
                    loginResponse.setTerminalInfo(new LoginResponse.TerminalInfo());
                }
                loginResponse.getTerminalInfo().setIspName(isp);
                for (ClientListener observer : observers) {
                    observer.onLoginResult(loginResponse);
                }

            }
        });
    }

    /**
     * Delivers a result to the callback asynchronously on eventExecutor; a null callback is
     * ignored.
     */
    private <T> void notifySuccess(final q<T> callback,
                                   final T result) {
        t.b(eventExecutor);
        if (callback == null) {
            return;
        }
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Same path as notifySuccess, but it passes the error object on eventExecutor.
     */
    private <T> void notifyFailure(final q<T> callback,
                                   final z errorInfo) {
        t.b(eventExecutor);
        if (callback == null) {
            return;
        }
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.a(errorInfo);
            }
        });
    }

    /**
     * Logs every transition under the EcmClient tag.
     */
    private void setStatus(ServerConnectionStatus newStatus) {
        synchronized (lock) {
            LogUtils.debug("EcmClient", "ECM连接状态：" + newStatus);
            status = newStatus;
        }
    }

    private boolean isStatus(ServerConnectionStatus expectedStatus) {
        synchronized (lock) {
            return status == expectedStatus;
        }
    }

    /**
     * 登录到远端服务器。
     *
     * @param server   远端服务器的地址
     * @param callback 登录结果回调
     * @see EcmClient#logout()
     */
    public synchronized void login(String server, final q<String> callback) {
        t.b(connection);
        t.b(loginExecutor);
        // Only a DISCONNECTED client may start a login; otherwise the callback gets an
        // invalid-state error asynchronously, and status is left unchanged.
        if (!isStatus(ServerConnectionStatus.DISCONNECTED)) {
            notifyFailure(callback, new z(
                    OwtP2PError.P2P_CLIENT_INVALID_STATE.value,
                    "Wrong server connection status."));
            return;
        }
        // Status moves to CONNECTING before the connect is queued, so a later login call is
        // rejected; synchronized keeps this check-and-set atomic across login calls.
        setStatus(ServerConnectionStatus.CONNECTING);
        loginExecutor.execute(new Runnable() {
            @Override
            public void run() {
                requestToken(server, callback);
            }
        });
    }

    /**
     * 关闭连接。
     */
    public void closeConnection() {
        // Unlike logout, this always disables reconnection and leaves status as it is; in this
        // class only onClosed, onTextReceived or logout set DISCONNECTED.
        if (connection != null) {
            connection.disableReconnection();
            connection.disconnect();
        }
    }

    /**
     * 设置连接控制器，完成此设置后，客户端即可连接服务器。
     *
     * @param connection : 连接控制器
     */
    public void setConnection(EcmSignalingChannel connection) {
        t.e(connection);
        this.connection = connection;
        // Registers this client as the channel's listener, so the ConferenceListener methods below
        // receive the channel's events.
        this.connection.setListener(this);
    }

    /**
     * 已连接到服务端
     *
     * @return 是否已连接
     */
    public boolean isConnected() {
        return isStatus(ServerConnectionStatus.CONNECTED);
    }


    public boolean isDisconnected() {
        return isStatus(ServerConnectionStatus.DISCONNECTED);
    }

    /**
     * 登录到ECM
     *
     * @param server       服务器地址
     * @param terminalName 终端名称
     * @param userId       ECM用户ID
     * @param password     ECM用户密码
     * @param location     地址
     * @param locationId   版本号
     */
    public void loginWithIsp(String server,
                             String terminalName,
                             String userId,
                             String password,
                             String location,
                             int locationId) {
        // A login that is in progress or established is not restarted, and the saved fields are
        // not overwritten in that case.
        if (isStatus(ServerConnectionStatus.CONNECTED) || isStatus(ServerConnectionStatus.CONNECTING)) {
            LogUtils.warn("EcmClient", "login: 正在连接或已经连接，login取消: " + status);
            return;
        }

        this.serverUrl = server;
        this.terminalName = terminalName;
        this.userId = userId;
        this.password = password;
        this.location = location;
        this.version = locationId;
        // First step: ask the server for the ISP name; only code "100" goes on to
        // registerTerminal.
        String url = server + "/ecm/isp/getISP";
        HttpClient.newStringRequest().url(url).build().enqueue(new SimpleCallback() {
            @Override
            public void onFailure(int code, String message) {
                notifyLoginResponse(code + "", message);
            }

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Example: {"code":"100","ispName":"X"} registers with ISP X, while
                    // {"code":"200"} reports result 200 with the fixed ISP-failure message.
                    if ("100".equals(jsonObject.optString("code"))) {
                        String isp = jsonObject.optString("ispName");
                        registerTerminal(server, terminalName, userId, password, location, isp, locationId);
                    } else {
                        notifyLoginResponse(jsonObject.optString("code"), "获取ISP失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that cannot be parsed is reported with result -1 and the parser's
                    // message.
                    notifyLoginResponse("-1", e.getMessage());
                }

            }
        });
    }

    /**
     * 登出ECM服务器。
     *
     * @see EcmClient#login(String, q)
     */
    public void logout() {
        LogUtils.debug("EcmClient", "logout");
        if (connection != null) {
            // Reconnection is disabled only when not connected, so a logout while connected leaves
            // the channel's reconnect setting as it is.
            if (!isConnected()) {
                connection.disableReconnection();
            }
            connection.disconnect();
            // Status becomes DISCONNECTED at once, without waiting for onClosed; with no
            // connection set, nothing changes.
            setStatus(ServerConnectionStatus.DISCONNECTED);
        }
    }

    /**
     * ECM 连接就绪
     */
    @Override
    public void onReady() {
        // A ready channel keeps the client in CONNECTING, since only onStarted promotes it to
        // CONNECTED; observers are called on the current thread.
        setStatus(ServerConnectionStatus.CONNECTING);
        for (ClientListener observer : observers) {
            observer.onReady();
        }
    }

    /**
     * 连接成功
     */
    @Override
    public void onStarted() {
        // Status is set before the notification is queued, so observers already see isConnected()
        // as true in onStarted.
        setStatus(ServerConnectionStatus.CONNECTED);
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                notifyConnected();
            }
        });
    }

    /**
     * 主动打电话
     *
     * @param callerId              主叫号码
     * @param calleeId              被叫号码
     * @param virtualExtensionPhone 显示号码
     * @param conferenceCode        会议码或ConfId
     */
    public void makeCall(String callerId,
                         String calleeId,
                         String virtualExtensionPhone,
                         String conferenceCode) {
        // Uses the terminal name saved by loginWithIsp, and the conference code travels in the
        // DTMF field.
        CallMessage message =
                new CallMessage("makecall",
                        terminalName,
                        callerId,
                        calleeId,
                        virtualExtensionPhone);
        message.setDtmf(conferenceCode);
        sendMessage("call-message", message.toString());
    }

    /**
     * 收到 Live 消息
     *
     * @param liveMessage 消息实体类
     */
    @Override
    public void onLiveMessage(LiveMessage liveMessage) {
        // Delivered synchronously on the calling thread, unlike the events that go through
        // eventExecutor.
        for (ClientListener observer : observers) {
            observer.onLiveMessage(liveMessage);
        }
    }

    /**
     * 加入会议
     */
    public void joinConference() {
        // joined is set even when no call event has arrived yet, in which case nothing is sent.
        joined = true;
        if (callMessage != null) {
            // Changes the cached call message in place, the same object earlier passed to
            // observers, and serializes it with JsonUtils.
            callMessage.setOperator("joinconf");
            sendMessage("call-message", JsonUtils.toJson(callMessage));
        }
    }

    /**
     * 停止后
     */
    @Override
    public void onStopped() {
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                notifyPeerStopped();
            }
        });
    }

    /**
     * 离开会议
     */
    public void hangupConference() {
        joined = false;
        if (callMessage != null) {
            callMessage.setOperator("hangup");
            sendMessage("call-message", JsonUtils.toJson(callMessage));
        }
    }


    /**
     * 收到文本消息回调
     *
     * @param text 文本
     */
    @Override
    public void onTextReceived(String text) {
        // All server text is treated as an error: status drops to DISCONNECTED, and the text goes
        // to observers on eventExecutor.
        setStatus(ServerConnectionStatus.DISCONNECTED);
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                notifyServerError(text);
            }
        });
    }

    /**
     * ECM 中断时用保存的参数重新登录
     */
    @Override
    public void onPaused() {

        LogUtils.warn("EcmClient", "ECM挂了..........");
        // Re-runs the whole ISP-lookup-and-register flow with the saved values; loginWithIsp skips
        // it if status is still CONNECTING or CONNECTED.
        loginWithIsp(serverUrl, terminalName, userId, password, location, version);
    }

    /**
     * 版本更新可用
     *
     * @param info 版本更新信息
     */
    @Override
    public void onUpdateAvailable(UpdateInfo info) {
        for (ClientListener observer : observers) {
            observer.onUpdateAvailable(info);
        }
    }

    @Override
    public void onResumed() {

    }

    /**
     * 取消订阅会议
     *
     * @param callId 会议id
     */
    public void unsubscribe(String callId) {
        // Removal is sent as an ack-type message with the operation "delete", while subscribe
        // sends a SubscribeMessage with "add".
        SubscribeAckMessage ackMessage = new SubscribeAckMessage(callId, "delete");
        sendMessage("subscribe-message", ackMessage.toString());
    }

    /**
     * 移除观察者
     *
     * @param observer 观察者
     */
    public void removeObserver(ClientListener observer) {
        t.e(observer);
        if (observer != null) {
            observers.remove(observer);
        }
    }

    /**
     * 会议信息回调
     *
     * @param confMessage 会议信息实体类
     */
    @Override
    public void onConferenceInfo(ConfMessage confMessage) {
        for (ClientListener observer : observers) {
            observer.onConferenceInfo(confMessage);
        }
    }

    /**
     * 发送消息
     *
     * @param tag     tag标签
     * @param message 消息
     */
    public void sendMessage(String tag, String message) {
        // Fire-and-forget: there is no callback, and the message is dropped without error while no
        // connection is set.
        if (connection != null) {
            connection.sendMessage(tag, message, null);
        }
    }


    /**
     * 服务端断开
     */
    @Override
    public void onClosed() {
        // Marks the client DISCONNECTED before queuing onClosed to observers, so they see the new
        // status.
        setStatus(ServerConnectionStatus.DISCONNECTED);
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                notifyDisconnected();
            }
        });
    }

    /**
     * 发送带回调的消息
     *
     * @param tag      tag标签
     * @param message  消息
     * @param callback 回调函数
     */
    public void sendMessageWithCallback(String tag, String message, ActionCallback<Void> callback) {
        if (connection != null) {
            connection.sendMessage(tag, message, callback);
        }
    }


    /**
     * 订阅消息
     *
     * @param subscribeMessage 订阅消息实体类
     */
    @Override
    public void onSubscribed(SubscribeMessage subscribeMessage) {
        for (ClientListener observer : observers) {
            observer.onSubscribed(subscribeMessage);
        }
    }

    /**
     * 次数变化回调
     *
     * @param retryCount 次数
     */
    @Override
    public void onCountChanged(int retryCount) {
        // Forwards the channel's retry count to observers' onCountChanged on eventExecutor.
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                notifyRetry(retryCount);
            }
        });
    }


    /**
     * 被踢回调
     */
    @Override
    public void onKicked() {
        // Handled like onReady: status returns to CONNECTING, and observers get onReady on the
        // current thread rather than a separate kick event.
        setStatus(ServerConnectionStatus.CONNECTING);

        for (ClientListener observer : observers) {
            observer.onReady();
        }
    }

    /**
     * 操作员变更回调
     *
     * @param liveOperator 操作员
     */
    @Override
    public void onOperatorChanged(LiveOperator liveOperator) {
        for (ClientListener observer : observers) {
            observer.onOperatorChanged(liveOperator);
        }
    }

    /**
     * 呼叫事件回调
     *
     * @param callMessage 呼叫事件实体类
     */
    @Override
    public void onCallEvent(CallMessage callMessage) {

        // Cached before dispatch, so join, hangup and cancel act on the latest call even before
        // observers run; delivery goes through eventExecutor and then to the main thread.
        this.callMessage = callMessage;
        eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                postCallMessage(callMessage);
            }
        });
    }

    public void subscribe(String conferenceId) {
        sendMessage("subscribe-message", new SubscribeMessage(conferenceId, "add").toString());
    }

    /**
     * 添加观察者
     *
     * @param observer 观察者
     */
    public void addObserver(ClientListener observer) {
        t.e(observer);
        // Duplicates are ignored, so an observer receives each event once however often it is
        // added.
        if (observers.contains(observer)) {
            LogUtils.debug("OWT", "Skipped adding a duplicated observer.");
            return;
        }
        observers.add(observer);
    }

    /**
     * 取消通话
     */
    public void cancelCall() {
        if (callMessage != null) {
            // Cancel clears the conference info and uses toString(), whereas join and hangup
            // serialize with JsonUtils.toJson.
            callMessage.setOperator("cancel");
            callMessage.setConfInfo(null);
            sendMessage("call-message", callMessage.toString());
        } else {
            LogUtils.warn("EcmClient", "callMessage is null");
        }


    }

    /**
     * 清除连接中缓存的消息
     */
    public void stopConnection() {
        // Only discards messages cached by the channel; the connection and status stay as they
        // are.
        if (connection != null) {
            connection.clearCachedMessages();
        }
    }
}
