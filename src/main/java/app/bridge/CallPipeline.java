/*
 * Tracks the signalling events of one call id in arrival order and turns each one into a
 * CallListener callback. ConferenceRegistrar creates one pipeline per call id and feeds it through
 * dispatch. The pipeline records each event in calls and decides once, from the first event,
 * whether the call is outgoing. Across events it keeps the answered flag, the outgoing flag and a
 * 60-second no-answer timer. A ringing response arms the timer, and answer, rejection, 404/480 and
 * hangup events cancel it.
 */
package app.bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cm.model.CmCallErrorCode;
import cm.model.call.OneCall;

import com.mideto.base.AppContext;
import com.mideto.base.log.LogUtils;

import app.callback.CallListener;
import com.alvoria.phone.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CallPipeline {
    private String sessionId;
    /**
     * ConferenceRegistrar sets this to the pipeline's creation time, and byte_resp measures
     * durationMillis from it, so it must be set before a byte_resp is dispatched.
     */
    private Date startTime;
    private List<OneCall> calls;
    /**
     * A 200 call_resp sets this, and the next bye/byebypeerleave or calling/conferenceing event
     * clears it; it decides whether a bye counts as a hangup or as a rejection.
     */
    private boolean answered = false;
    private CallListener listener;
    /**
     * Only the first event sets this, so it stays false for a call whose first event is callin.
     */
    private boolean outgoing;
    private long durationMillis;
    /**
     * Created lazily on the main looper at the first ringing, so the timeout runnable runs on the
     * main thread.
     */
    private Handler timeoutHandler;

    /**
     * Leaves calls and listener null, so dispatch needs a pipeline built with the listener
     * constructor.
     */
    public CallPipeline() {
    }

    public CallPipeline(CallListener listener) {
        calls = new ArrayList<>();
        this.listener = listener;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void dispatch(OneCall call) {
        // Only the very first event can set outgoing: a first event with action calling marks the
        // call outgoing, and a later callin does not change that. TextUtils.equals accepts a null
        // action, but the switch below throws NullPointerException on one.
        if (calls.isEmpty() && (TextUtils.equals("call", call.getAction()) || TextUtils.equals("calling", call.getAction()))) {
            outgoing = true;
        }
        // Each stored event carries the direction decided so far.
        call.setOutgoingCall(outgoing);
        calls.add(call);

        // Actions not listed here are only recorded in calls and produce no callback.
        switch (call.getAction()) {
            case "byte_resp":
                // 挂断响应：停止计时并记录通话时长
                cancelCallTimeout();
                // Example: a pipeline created at 10:00:00 that gets a byte_resp at 10:01:15 yields
                // durationMillis 75000, reported with isLocal true.
                durationMillis = new Date().getTime() - startTime.getTime();
                listener.onByeReceived(call, true);
                break;
            case "callin":
                listener.onIncomingCall(call);
                break;
            case "call_resp":
                // Codes other than 180, 200, 301, 302, 404 and 480 are recorded but give no
                // callback and leave the timer running.
                if (call.getCode() == 180) {
                    // 对方振铃时开启呼叫超时计时器
                    startCallTimeout();
                    listener.onCallRinging(call);
                } else if (call.getCode() == 301 || call.getCode() == 302) {
                    // 呼叫被拒绝时取消呼叫超时计时器
                    cancelCallTimeout();
                    listener.onCallRejected(call);
                } else if (call.getCode() == 200) {
                    // 接通时取消呼叫超时计时器
                    LogUtils.info("CMServer-CallPipeline", "answer!!!!!!");
                    answered = true;
                    cancelCallTimeout();
                    listener.onCallAnswered(call);
                } else if(call.getCode() == 404){
                    cancelCallTimeout();
                    listener.onCallError(404, "会议号码不存在", call);
                }else if(call.getCode() == 480){
                    cancelCallTimeout();
                    listener.onCallError(480, "会议号码不可达",call);
                }
                break;
            case "bye":
            case "byebypeerleave":
                // 挂断呼叫时取消呼叫超时计时器
                cancelCallTimeout();

                LogUtils.info("CMServer-CallPipeline", "bye=========>" + answered);
                JSONObject info = new JSONObject();
                // A String message leaves info as an empty object; a JSONObject message supplies
                // its info child for the caller or called lookup below.
                Object obj = call.getMessage();
                if (obj instanceof String) {
                    String msgString = obj.toString();
                } else if (obj instanceof JSONObject) {
                    JSONObject msg = (JSONObject) call.getMessage();
                    info = msg.optJSONObject("info");
                }
                // Code 531 gives no callback at all. Codes 511/521 report info's caller field and
                // 512/522 its called field through onCallError.
                if (call.getCode() != 531) {
                    if (call.getCode() == 511 || call.getCode() == 521) {
                        String caller = info.optString("caller");
                        listener.onCallError(call.getCode(), caller, call);
                    } else if (call.getCode() == 512 || call.getCode() == 522) {
                        String called = info.optString("called");
                        listener.onCallError(call.getCode(), called, call);
                    } else if (answered || !outgoing) { // 已接通或呼入时按挂断处理
                        listener.onByeReceived(call, false);
                    } else {
                        listener.onCallRejected(call);
                    }
                }
                answered = false;//复原状态
                break;
            case "conferenceing":
            case "calling":
                answered = false;//复原状态
                if (call.getCode() == 200) {
                    // 被叫类型为 unknow 时按对方不在线处理
                    if ("unknow".equals(call.getCall().getCalled().getKind())) {
                        listener.onCallError(CmCallErrorCode.CALLED_OFFLINE.code,
                                "对方未在线或未开通音视频呼叫功能",
                                call);
                    } else {
                        listener.onCallProgress(call);
                    }
                } else if (call.getCode() == 505 || call.getCode() == 504) {
                    // Codes 504 and 505 get the same CALLED_OFFLINE code and text as a called
                    // party of kind unknow.
                    listener.onCallError(CmCallErrorCode.CALLED_OFFLINE.code,
                            "对方未在线或未开通音视频呼叫功能",
                            call);
                } else {
                    // Any other code is passed through with the message's toString() as text, so
                    // the message must be non-null here.
                    listener.onCallError(call.getCode(), (call.getMessage()).toString(), call);
                }
                break;
        }
    }

    /**
     * 启动呼叫超时计时器
     */
    private void startCallTimeout() {
        // A second ringing before the timer fires clears the pending task and restarts the full 60
        // seconds.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler(Looper.getMainLooper());
        } else {
            // 清除之前的所有延迟任务
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.info("CMServer-CallPipeline", "呼叫超时");
                if(NetworkUtils.isNetworkConnected(AppContext.get())){
                    // Reports against the newest event in calls when the timer fires, which may be
                    // newer than the ringing one. The code is CALLED_NO_ANSWER when the network is
                    // connected and 513 otherwise.
                    listener.onCallError(CmCallErrorCode.CALLED_NO_ANSWER.code, "无人接听", calls.get(calls.size() - 1));
                }
                else{
                    listener.onCallError(513, "网络未连接", calls.get(calls.size() - 1));
                }
            }
        }, 60000);
        LogUtils.info("CMServer-CallPipeline", "开启呼叫超时计时器，倒计时：" + 60000 + "ms");
    }

    /**
     * 取消呼叫超时计时器
     */
    public void cancelCallTimeout() {
        // Does nothing before the first ringing, because the handler is only created then.
        // Otherwise it removes every pending task on the handler.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            LogUtils.info("CMServer-CallPipeline", "停止呼叫超时计时器");
        }
    }

    /**
     * Returns the live list, so ConferenceRegistrar.getLastCall sees events as soon as they are
     * added.
     */
    public List<OneCall> getCalls() {
        return calls;
    }
}
