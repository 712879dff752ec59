/*
 * Shows one user's conferences from the VMS getConferenceList endpoint, filtered by the "type"
 * argument ("living" by default). initViews reads the arguments and builds the list with pull-down
 * refresh only. initData, and each refresh, fetches the whole list and replaces the adapter's
 * contents. For the "living" type, pushed SubscribeMessage events update rows in place on the main
 * thread. onDestroy cancels any request still pending for this type.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.model.Result;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.adapter.ConferenceAdapter;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.utils.ToastUtils;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.log.LogUtil;
import com.mideto.base.view.recyclerview.XRecyclerView;
import com.mideto.cmview.view.TypeAnnotation;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.ConfInfo;
import ecm.model.SubscribeMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conferences of one user, either the scheduled and running ones (type "living") or the ended
 * ones (type "end"), from the "user_id" and "type" arguments. The "living" list also follows the
 * conference changes the ECM server pushes.
 */
@TypeAnnotation
public class MeetingScheduleFragment extends BaseFragment {
    private XRecyclerView rvConference;
    private ConferenceAdapter conferenceAdapter;
    /**
     * Null when the fragment has no arguments; org.json's put drops a key whose value is null, so
     * the request is then sent without userId.
     */
    private String userId;
    private String type;

    private void fetchConferences() {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", userId);
            body.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tag includes the type, so a "living" and an "end" list open at the same time each
        // cancel only their own request.
        HttpClient.post().url(Config.getVmsUrl() + "/admin/api/v2/conference/getConferenceList")
                .header("Authorization", Config.getVmsToken())
                .tag("getConferenceList" + type)
                .jsonBody(body)
                .responseType(new TypeToken<Result<List<ConfInfo>>>() {
                }.getType())
                .parser(new ResultParser<>())
                .build()
                .enqueue(new HttpCallback<Result<List<ConfInfo>>>() {
                    @Override
                    public void onError(int code, String message) {
                        // getString needs an attached fragment, so an error after detach is
                        // dropped silently.
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtils.showToast(activity, getString(R.string.query_failed) + message);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success or error, so the pull-down spinner always stops.
                        if (rvConference != null) {
                            rvConference.refreshComplete();
                        }
                    }

                    @Override
                    public void onSuccess(Result<List<ConfInfo>> result) {
                        if (result.getCode() == 0) {
                            // A code 0 reply replaces the whole list with its data; any other code
                            // keeps the old rows and shows the server's message.
                            conferenceAdapter.setConferences(result.getData());
                        } else if (isAdded()) {
                            ToastUtils.showToast(activity, result.getMessage());
                        }
                    }
                });
    }

    private void openConference(View view, ConfInfo confInfo) {
        Intent intent = new Intent(activity, ConfInfoActivity.class);
        // The full ConfInfo goes along with its number, id and pin as separate extras under the
        // keys the info screen reads.
        intent.putExtra("ConfInfo", confInfo);
        intent.putExtra("ulink_meeting_number", confInfo.getConfNum());
        intent.putExtra("ulink_confid", confInfo.getId());
        intent.putExtra("ulink_meeting_passowrd", confInfo.getPin());
        startActivity(intent);
    }

    /**
     * A pushed conference is added, updated or, with status 2, removed; only the "living" list
     * takes pushes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeMessage(SubscribeMessage message) {
        // Every condition must hold: only the "living" list, only after initViews has made the
        // adapter, and only when the payload is a ConfInfo; other messages are ignored.
        if ("living".equals(type) && conferenceAdapter != null && message.getInfo() instanceof ConfInfo) {
            LogUtil.debug("MeetingScheduleFragment", "会议变化：" + message.getId());
            conferenceAdapter.upsertConference((ConfInfo) message.getInfo());
        }
    }

    @Override
    public void initViews() {
        if (getArguments() != null) {
            // Missing keys fall back to "" for the user and "living" for the type.
            userId = getArguments().getString("user_id", "");
            type = getArguments().getString("type", "living");
        } else {
            type = "living";
        }
        rvConference = rootView.findViewById(R.id.rv_conference);
        conferenceAdapter = new ConferenceAdapter(new ArrayList<>());
        conferenceAdapter.setOnConferenceClickListener((view, confInfo) -> openConference(view, confInfo));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvConference.setLayoutManager(layoutManager);
        rvConference.setAdapter(conferenceAdapter);
        // The server returns the whole list in one reply, so load-more is off and its callback
        // below does nothing.
        rvConference.setLoadingMoreEnabled(false);
        rvConference.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                fetchConferences();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void initData() {
        fetchConferences();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_meeting_schedule;
    }

    @Override
    public void onDestroy() {
        // Cancelled before super so no reply is handled by a destroyed fragment.
        HttpClient.cancel("getConferenceList" + type);
        super.onDestroy();
    }
}
