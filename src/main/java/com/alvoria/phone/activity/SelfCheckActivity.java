/*
 * Runs three health checks on a single background thread and shows each result on a StatusSwitch:
 * network connectivity, an HTTP GET to the ECM server's version endpoint, and a TCP connect to the
 * ECM node. Host settings come from MMKV, with the ECM server falling back to Config defaults.
 * Because there is one worker thread, the checks run in the order they are submitted, and the
 * node's connect can block for up to 3 seconds. onStop cancels the tagged HTTP request, and
 * onDestroy shuts the executor down.
 */
package com.alvoria.phone.activity;

import android.net.Uri;

import butterknife.BindView;

import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.NetworkUtils;
import com.alvoria.phone.view.StatusSwitch;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.ulink.cicem.R;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelfCheckActivity extends BaseHeadActivity {


    @BindView(R.id.ss_ecm)
    StatusSwitch ssEcm;
    @BindView(R.id.ss_ecm_node)
    StatusSwitch ssEcmNode;
    @BindView(R.id.ss_network)
    StatusSwitch ssNetwork;
    /**
     * One thread, so the checks never overlap; created once per activity instance in the
     * initializer below.
     */
    private ExecutorService executor;

    {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 检查ECM服务状态
     */
    private void checkEcmServer() {

        // The host and port are read from "sp_ecm_host" and "sp_ecm_port", with Config.ecmHost and
        // Config.ecmPort as defaults.
        String ecmHost = MmkvUtils.getString("sp_ecm_host", Config.ecmHost);
        int ecmPort = MmkvUtils.getInt("sp_ecm_port", Config.ecmPort);
        if (ecmHost.isEmpty()) {
            runOnUiThread(this::showEcmFailed);
        } else {
            if (ecmPort > 0) {
                ecmHost = ecmHost + ":" + ecmPort;
            }
            // The tag lets onStop cancel this request. The callbacks check ssEcm for null because
            // unbind clears the view fields.
            HttpClient.get()
                    .url(ecmHost + "/ecm/terminal/version")
                    .tag("checkEcmStatus")
                    .async(true)
                    .build()
                    .execute(new SimpleCallback() {
                        @Override
                        public void onSuccess(String s) {

                            if (ssEcm != null) {
                                ssEcm.setStatus(StatusSwitch.Status.LoadSuccess);
                                ssEcm.startAnima();
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            if (ssEcm != null) {
                                ssEcm.setStatus(StatusSwitch.Status.LoadFail);
                                ssEcm.failAnima();
                            }
                        }
                    });
        }


    }

    /**
     * 检查Ecm节点服务状态
     */
    private void checkEcmNode() {
        // There is no default; an empty value means the node is not configured.
        String ecmNodeHost = MmkvUtils.getString("sp_ecm_node_host", "");
        if (ecmNodeHost.isEmpty()) {
            runOnUiThread(this::showEcmNodeUnconfigured);
        } else {
            try (Socket socket = new Socket()) {
                Uri uri = Uri.parse(ecmNodeHost);
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 3000);
                // UI changes are posted to the main thread because this code runs on the executor.
                runOnUiThread(() -> showEcmNodeResult(socket));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(this::showEcmNodeError);
            }
        }
    }

    /**
     * 检查网络状态
     */
    private void checkNetwork() {
        // Runs on the executor, so both outcomes are posted back to the UI thread.
        if (NetworkUtils.isNetworkConnected(this)) {
            runOnUiThread(this::showNetworkOk);
        } else {
            runOnUiThread(this::showNetworkFailed);
        }
    }

    /**
     * ECM服务失败显示
     */
    private void showEcmFailed() {
        ssEcm.setStatus(StatusSwitch.Status.LoadFail);
        ssEcm.failAnima();
    }

    /**
     * ECM节点检查未配置显示
     */
    private void showEcmNodeUnconfigured() {
        if (ssEcm != null) {
            ssEcmNode.setStatus(StatusSwitch.Status.LoadFail);
            ssEcmNode.failAnima();
        }
    }

    /**
     * ECM节点检查结果显示
     *
     * @param socket 套接字连接
     */
    private void showEcmNodeResult(Socket socket) {
        if (ssEcm != null) {
            if (socket.isConnected()) {
                ssEcmNode.setStatus(StatusSwitch.Status.LoadSuccess);
                ssEcmNode.startAnima();
            } else {
                ssEcmNode.setStatus(StatusSwitch.Status.LoadFail);
                ssEcmNode.failAnima();
            }
        }
    }

    /**
     * ECM节点异常显示
     */
    private void showEcmNodeError() {
        if (ssEcm != null) {
            ssEcmNode.setStatus(StatusSwitch.Status.LoadFail);
            ssEcmNode.failAnima();
        }
    }

    /**
     * 网络正常显示
     */
    private void showNetworkOk() {
        ssNetwork.setStatus(StatusSwitch.Status.LoadSuccess);
        ssNetwork.startAnima();
    }

    /**
     * 网络异常显示
     */
    private void showNetworkFailed() {
        ssNetwork.setStatus(StatusSwitch.Status.LoadFail);
        ssNetwork.failAnima();
    }

    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.self_check));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a pending ECM server request so its callback does not update the screen after
        // the activity has stopped.
        HttpClient.cancelTag("checkEcmStatus");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discards any checks still queued and interrupts the one that is running.
        executor.shutdownNow();
    }

    @Override
    public void initData() {
        // Submission order is run order: network first, then the ECM server, then the node.
        executor.execute(this::checkNetwork);

        executor.execute(this::checkEcmServer);
        executor.execute(this::checkEcmNode);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_self_check;
    }


}
