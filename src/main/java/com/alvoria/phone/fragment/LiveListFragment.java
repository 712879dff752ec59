/*
 * Lists the tenant's live broadcasts in pages of ten from the VMS getLiveList endpoint, and opens
 * a live or the search screen on tap. initViews builds the list and wires pull-down refresh to
 * page 1 and load-more to the page after currentPage. initData loads the first page. Each request
 * ends in showPage, which replaces the list or appends to it. currentPage moves only when a page
 * has been parsed, so a failed load-more asks for the same page again.
 */
package com.alvoria.phone.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alvoria.phone.activity.LivingAcitivity;
import com.alvoria.phone.activity.SearchLiveActivity;
import com.alvoria.phone.adapter.LiveListAdapter;
import com.alvoria.phone.model.Config;
import com.google.gson.reflect.TypeToken;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.log.LogUtil;
import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;

import ecm.model.LiveInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The live room tab: every live broadcast of the tenant, newest pages loaded as the list is
 * scrolled, pull-down to reload. The search bar opens SearchLiveActivity and a row opens the live.
 */
public class LiveListFragment extends BaseFragment {
    private static final String TAG = LiveListFragment.class.getSimpleName();

    /**
     * Also the end-of-list test: a page with fewer rows than this turns off load-more.
     */
    private static final int PAGE_SIZE = 10;

    private MRecyclerView rvLiveList;
    private LiveListAdapter adapter;
    /** Last page loaded, 0 before the first. */
    private int currentPage;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_list;
    }

    @Override
    public void initViews() {
        rvLiveList = rootView.findViewById(R.id.rv_live_list);
        rootView.findViewById(R.id.ll_live_search).setOnClickListener(this::openSearch);
        adapter = new LiveListAdapter(new ArrayList<>());
        adapter.setOnItemClickListener(this::onLiveItemClick);
        rvLiveList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        rvLiveList.setAdapter(adapter);
        rvLiveList.setOnRefreshListener(new MRecyclerView.OnRefreshListener() {
            @Override
            public void onRefresh2() {
                loadLiveList(1, false);
            }

            @Override
            public void onLoadMore() {
                // After page 2 has loaded, this requests page 3; if page 3 fails, currentPage
                // stays 2 and the next scroll retries page 3.
                loadLiveList(currentPage + 1, true);
            }
        });
    }

    @Override
    public void initData() {
        loadLiveList(1, false);
    }

    private void openSearch(View view) {
        startActivity(new Intent(activity, SearchLiveActivity.class));
    }

    private void onLiveItemClick(View view, LiveInfo item, int position) {
        Intent intent = new Intent(activity, LivingAcitivity.class);
        // The live's id goes under the same "ulink_confid" key the questionnaire reads as its live
        // id.
        intent.putExtra("ulink_confid", item.getId());
        startActivity(intent);
    }

    /** Same request as the live search, with no subject: status -1 asks for every status. */
    private void loadLiveList(int page, boolean append) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("subject", "");
            jsonParam.put("page", page);
            jsonParam.put("rows", PAGE_SIZE);
            jsonParam.put("status", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The Authorization header carries the stored VMS token as it is, with no scheme prefix
        // added.
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getLiveList")
                .tag("getLiveList")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(jsonParam.toString())
                .async(true)
                .build()
                .enqueue(new SimpleCallback() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (rvLiveList != null) {
                            rvLiveList.refreshComplete();
                            rvLiveList.loadComplete();
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        showPage(response, page, append);
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failed request leaves the list and currentPage as they were.
                        LogUtil.error(TAG, "getLiveList: " + message);
                    }
                });
    }

    /** Only a reply with code 0 and a data.data array changes the list. */
    private void showPage(String response, int page, boolean append) {
        // Replies can arrive after the fragment is detached, or before initViews made the adapter;
        // either drops the page.
        if (!isAdded() || adapter == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONObject data = json.optJSONObject("data");
            JSONArray array = data != null ? data.optJSONArray("data") : null;
            // A non-zero code or a missing data.data array is ignored without a message, so the
            // previous rows stay on screen.
            if (json.optInt("code") != 0 || array == null) {
                return;
            }
            Type listType = new TypeToken<List<LiveInfo>>() {
            }.getType();
            List<LiveInfo> lives = JsonUtils.fromJsonAs(array.toString(), listType);
            if (lives == null) {
                return;
            }
            currentPage = page;
            // Example: a full page of 10 keeps load-more on; a page of 7 turns it off. A refresh
            // with 10 rows turns it on again.
            rvLiveList.setNoMore(lives.size() < PAGE_SIZE);
            if (append) {
                adapter.addData(lives);
            } else {
                adapter.setData(lives);
            }
        } catch (JSONException e) {
            LogUtil.error(TAG, e.getLocalizedMessage());
        }
    }
}
