/*
 * Lets the user set the server host and an optional port, then checks them by querying the
 * server's VMS endpoint. Only a successful reply saves the address, adds it to a history set in
 * MMKV, stores the VMS host from the reply, and points the crypto and system-time URLs at it; once
 * the agreement check succeeds, it restarts at LoginActivity. The domain field drives a popup of
 * saved addresses: focus or a click shows it, losing focus hides it, and picking an entry fills
 * both fields. The update button is enabled only while the domain text passes isValidUrl.
 */
package com.alvoria.phone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import cm.model.UlinkError;

import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.adapter.ServerHistoryAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.model.ServerModel;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.utils.NumberUtils;
import com.alvoria.phone.utils.ToastUtils;
import com.alvoria.phone.utils.UserUtils;
import com.mideto.cmview.view.LoadingProgressDialog;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.util.CryptoConfig;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;

import app.callback.ResultCallback;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerSettingFragment extends BaseFragment implements BaseListAdapter.OnItemClickListener<ServerModel> {
    @BindView(R.id.et_server_domain)
    EditText etServerDomain;
    @BindView(R.id.et_server_port)
    EditText etServerPort;
    @BindView(R.id.btn_update_server)
    Button btnUpdateServer;
    /**
     * Built on first use and reused afterwards, so it keeps the entries that were loaded when it
     * was first built.
     */
    private PopupWindow historyPopup;

    @Override
    public void initViews() {
    }

    private void queryVmsServer(String server) {
        final String host = etServerDomain.getText().toString();
        final String port = etServerPort.getText().toString();
        // The request goes to the address being tested, not the saved one, and a failure only
        // shows the error text, leaving the saved address unchanged.
        HttpClient.get()
                .url(server + "/ecm/terminal/vms")
                .tag("queryVmsServer")
                .withToken(true)
                .build()
                .execute(new SimpleCallback() {
                    @Override
                    public void onError(int code, String error) {
                        ToastUtils.showToast(getActivity(), error);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        LoadingProgressDialog.showLoading(getActivity(), getString(R.string.loading), "queryVmsServer");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingProgressDialog.stopLoading();
                    }

                    @Override
                    public void onSuccess(String data) {
                        // Saves the fields as they were when the request was sent, so the address
                        // that answered is what gets saved.
                        saveEcmAddress(host, port);
                        ArrayList<ServerModel> modelList = loadServerHistory();
                        // On the first success the default Config address is recorded first, so it
                        // stays selectable from the history alongside the new one.
                        if (modelList.isEmpty()) {
                            saveServerHistory(Config.ecmHost, Config.ecmPort);
                        }

                        saveServerHistory(host, NumberUtils.parsePort(port));
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // optString yields an empty string when the reply has no domain field.
                            String domain = jsonObject.optString("domain");
                            MmkvUtils.putString("sp_vms_host", domain);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        CryptoConfig.setUrl(server + "/ecm/isp/getISP");
                        HttpClient.setSysTimeUrl(Config.getVmsUrl() + "/admin/api/v2/auth/getSysTime");
                        // Only a successful agreement check finishes the main screen and this one
                        // and opens LoginActivity with the queryUndoAgreement flag; a failure
                        // leaves both screens as they are.
                        UserUtils.checkUndoAgreement(new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Activity mainActivity = MainActivity.currentInstance;
                                if (mainActivity != null) {
                                    mainActivity.finish();
                                }
                                if (activity != null) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.putExtra("queryUndoAgreement", true);
                                    startActivity(intent);
                                    activity.finish();
                                }
                            }

                            @Override
                            public void onFailure(UlinkError ulinkError) {

                            }
                        });
                    }
                });
    }

    private void saveEcmAddress(String host, String port) {
        // An empty port is stored as -1. initData and onItemClick show that as an empty field,
        // since they only print ports above 0.
        if (TextUtils.isEmpty(port)) {
            MmkvUtils.putInt("sp_ecm_port", -1);
        } else {
            MmkvUtils.putInt("sp_ecm_port", Integer.parseInt(port));
        }
        MmkvUtils.putString("sp_ecm_host", host);
    }

    // Removes spaces from the host and appends the port when one is given
    private String buildAddress(String input, String port) {
        String output = input.replace(" ", "");
        if (!TextUtils.isEmpty(port)) {
            output = output + ":" + port;
        }

        return output;
    }

    private void saveServerHistory(String domain, int port) {
        ServerModel serverModel = new ServerModel(domain, port);
        // Entries are compared by their toString form, so saving the same host and port twice
        // keeps one entry.
        Set<String> serverList = MmkvUtils.getStringSet("ServerList");
        for (String str : serverList) {
            if (str.equals(serverModel.toString())) {
                return;
            }
        }
        serverList.add(serverModel.toString());
        MmkvUtils.putStringSet("ServerList", serverList);
    }

    private ArrayList<ServerModel> loadServerHistory() {
        Set<String> serverList = MmkvUtils.getStringSet("ServerList");
        ArrayList<ServerModel> modelList = new ArrayList<>();
        for (String str : serverList) {
            // Each entry is parsed back as a URI; a stored string without a port yields -1, which
            // onItemClick shows as an empty port field.
            Uri uri = Uri.parse(str);
            String host = uri.getScheme() + "://" + uri.getHost();
            int port = uri.getPort();
            modelList.add(new ServerModel(host, port));
        }

        return modelList;
    }

    private boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.indexOf(":", 6) > 1) {
            return false;
        }

        // The pattern then needs an http, https or ftp scheme in any letter case, followed by
        // dot-separated labels, optional path segments and an optional query of key=value pairs
        // joined by '&'.
        String reg = "^([hH][tT]{2}[pP]:/*|[hH][tT]{2}[pP][sS]:/*|[fF][tT][pP]:/*)(([A-Za-z0-9-~]+)\\.)*[A-Za-z0-9-~]([A-Za-z0-9-~\\/])*(\\?{0,1}(([A-Za-z0-9-~]++\\={0,1})([A-Za-z0-9-~]*)\\&{0,1})*)$";
        Pattern pattern = Pattern.compile(reg);
        Matcher mather = pattern.matcher(url);
        return mather.matches();
    }

    @OnFocusChange(R.id.et_server_domain)
    public void onEdittextFouced(View view, boolean isFocused) {
        // Focus shows the saved addresses if there are any; losing focus dismisses the popup.
        if (isFocused) {
            ArrayList<ServerModel> modelList = loadServerHistory();
            if (!modelList.isEmpty()) {
                showHistoryPopup(modelList);
            }
        } else {
            if (historyPopup != null) {
                historyPopup.dismiss();
            }
        }
    }

    @OnTextChanged(R.id.et_server_domain)
    public void onInputChanged(CharSequence input) {

        btnUpdateServer.setEnabled(isValidUrl(input.toString()));
    }

    @OnClick(R.id.et_server_domain)
    public void onEdittextClick() {
        // A click toggles an existing popup; with no popup yet, it builds one only if the history
        // is non-empty.
        if (historyPopup == null) {
            ArrayList<ServerModel> modelList = loadServerHistory();
            if (!modelList.isEmpty()) {
                showHistoryPopup(modelList);
            }
        } else {
            if (historyPopup.isShowing()) {
                historyPopup.dismiss();
            } else {
                historyPopup.showAsDropDown(etServerDomain, 0, 10);
            }
        }
    }

    @OnClick(R.id.btn_update_server)
    public void updateServer() {
        String host = etServerDomain.getText().toString();
        String port = etServerPort.getText().toString();
        // An empty host is refused with a short toast and no request is sent; the port may be
        // empty.
        if (TextUtils.isEmpty(host)) {
            ToastUtils.showShortToast(getContext(), "主机名不能为空");
            return;
        }
        queryVmsServer(buildAddress(host, port));
    }

    private void showHistoryPopup(ArrayList<ServerModel> modelList) {
        if (historyPopup == null) {
            View root = LayoutInflater.from(activity).inflate(R.layout.layout_servers_history, null, false);
            MRecyclerView rvServerHistory = root.findViewById(R.id.rv_servers_history);
            rvServerHistory.setRefresh(false);
            ServerHistoryAdapter adapter = new ServerHistoryAdapter(modelList);
            adapter.setOnItemClickListener(this);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvServerHistory.setLayoutManager(layoutManager);
            rvServerHistory.setAdapter(adapter);
            // setFocusable(false) below overrides the focusable argument, so the domain field
            // keeps focus and typing continues while the list is open; the transparent background
            // and outside-touchable flag let a tap outside dismiss it.
            historyPopup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            historyPopup.setAnimationStyle(R.anim.anim_pop);
            historyPopup.setOutsideTouchable(true);
            historyPopup.setFocusable(false);
            historyPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Shown 10 pixels below the domain field.
        historyPopup.showAsDropDown(etServerDomain, 0, 10);
    }

    @Override
    public void initData() {
        // Falls back to the Config defaults when nothing has been saved yet.
        String url = MmkvUtils.getString("sp_ecm_host", Config.ecmHost);
        int port = MmkvUtils.getInt("sp_ecm_port", Config.ecmPort);
        etServerDomain.setHorizontallyScrolling(true);
        etServerDomain.setText(url);
        etServerPort.setText(port > 0 ? "" + port : "");

        btnUpdateServer.setEnabled(isValidUrl(url));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_server_setting;
    }

    @Override
    public void onItemClick(View view, ServerModel serverModel, int position) {
        // A null model leaves the fields unchanged, but the popup is still dismissed.
        if (serverModel != null) {
            etServerDomain.setText(serverModel.getDoamin());
            etServerPort.setText(serverModel.getPort() > 0 ? "" + serverModel.getPort() : "");
        }
        if (historyPopup != null) {
            historyPopup.dismiss();
        }
    }

}
