/*
 * Watches connectivity broadcasts and publishes a shared NetworkState through EventBus sticky
 * events. It also checks with the server whether the mobile operator has changed. Each broadcast
 * records the new network type, posts the state, queues an operator lookup, then records that type
 * as the old one. Lookups run one by one on a single-thread executor: each waits, cancels any
 * earlier request tagged "getISP", and queries the server. It posts again only when the reported
 * name differs from the one stored in MMKV.
 */
package com.alvoria.phone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.NetworkState;
import com.mideto.base.log.LogUtil;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.NetworkUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkReceiver extends BroadcastReceiver {
    private final Context context;
    private final ExecutorService executor;
    /**
     * A single mutable instance is reused for every event, so subscribers receive the same object
     * each time.
     */
    private final NetworkState networkState;

    public NetworkReceiver(Context context) {
        executor = Executors.newSingleThreadExecutor();
        this.context = context;
        networkState = new NetworkState();
        // Seeds the old state from the current network and the stored operator name, so the first
        // broadcast has a baseline to compare with.
        networkState.setOldNetState(NetworkUtils.getNetworkType(context));
        networkState.setOldISP(MmkvUtils.getString("isp_name", ""));
        networkState.setNewISP(networkState.getOldISP());
        LogUtil.debug("NetworkReceiver", "当前网络状态为：" + networkState.getOldNetState() + ", ISP为：" + networkState.getOldISP());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = NetworkUtils.getNetworkType(context);
        LogUtil.debug("NetworkReceiver", "网络状态改变为：" + status);
        networkState.setNewNetState(status);
        // Sticky posting lets subscribers that register later still get the latest state.
        EventBus.getDefault().postSticky(networkState);

        scheduleIspFetch();

        // Done after posting, so the event carries the previous type as old and the new type as
        // new at the moment it is sent.
        networkState.setOldNetState(status);
    }

    /**
     * 网络连接成功后请求ISP状态，如果结果和旧的ISP状态不同，更新ISP信息
     */
    private void scheduleIspFetch() {
        // A status of -1 skips the operator lookup.
        if (networkState.getNewNetState() != -1) {
            executor.execute(this::requestIsp);
        }
    }

    /**
     * 请求ISP状态
     */
    private void requestIsp() {
        LogUtil.debug("NetworkReceiver", "延迟五秒获取ISP");
        // Blocks only the executor thread, so bursts of broadcasts queue lookups that each wait
        // before running.
        SystemClock.sleep(4000L);
        // Cancels any lookup still in flight, so an earlier request is dropped when a newer one is
        // sent.
        HttpClient.cancel("getISP");

        String url = Config.getEcmUrl() + "/ecm/isp/getISP";

        HttpClient.get().timeout(60000).url(url).tag("getISP").build().execute(new SimpleCallback() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject r = new JSONObject(result);
                    // The body's "code" field is compared as the string "100"; any other value is
                    // logged as a failure.
                    if ("100".equals(r.optString("code"))) {
                        String newISP = r.optString("ispName");
                        // Compares against the persisted value rather than networkState, so a
                        // change is reported against what was last stored.
                        String oldISP = MmkvUtils.getString("isp_name", "");
                        if (!oldISP.equals(newISP)) {
                            LogUtil.warn("NetworkReceiver", "isp发生改变：old=" + oldISP + ", new=" + newISP);
                            networkState.setOldISP(oldISP);
                            networkState.setNewISP(newISP);
                            MmkvUtils.putString("isp_name", newISP);
                            EventBus.getDefault().postSticky(networkState);

                            // 通知后将旧的ISP同步为当前ISP
                            networkState.setOldISP(networkState.getNewISP());
                        }
                    } else {
                        LogUtil.error("NetworkReceiver", "判断ISP状态失败：" + r.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int code, String message) {
                LogUtil.error("NetworkReceiver", "判断ISP状态失败：" + message);
            }
        });
    }
}
