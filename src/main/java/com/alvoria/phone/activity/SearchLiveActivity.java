/*
 * Lets the user search live sessions as they type. Each edit stores the keyword and either shows
 * an empty list (blank text) or posts a page-1 request to the getLiveList endpoint under
 * Config.getVmsUrl. A reply is used only if its keyword still equals searchKeyword. A page-1 reply
 * rebuilds the adapter and sets currentPage to 1; a load-more reply appends and advances
 * currentPage. Tapping an item opens LivingAcitivity for that item's id.
 */
package com.alvoria.phone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.alvoria.phone.adapter.LiveListAdapter;
import com.alvoria.phone.model.Config;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.json.JsonUtils;
import com.mideto.base.view.recyclerview.BaseListAdapter;
import com.mideto.base.view.recyclerview.MRecyclerView;
import com.mideto.ulink.cicem.R;
import com.google.gson.reflect.TypeToken;

import ecm.model.LiveInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLiveActivity extends BaseHeadActivity {

    @BindView(R.id.et_live_search)
    EditText etSearch;
    @BindView(R.id.rv_live_list)
    MRecyclerView rvLiveList;

    /**
     * Sent as "rows" in every request, for the first page and for load-more alike.
     */
    private int pageSize = 10;
    /**
     * Last page loaded successfully; it changes only inside onSuccess, so a failed load-more asks
     * for the same page again. Example: after page 1 it is 1, load-more requests 2, and a good
     * reply makes it 2.
     */
    private int currentPage;
    /**
     * Latest typed text, read by the refresh and load-more listeners when they fire and used to
     * drop replies for older text.
     */
    private String searchKeyword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_live;
    }

    /**
     * Nothing loads at start; the first request comes from typing.
     */
    @Override
    public void initData() {

    }

    /**
     * Adds the rows to the current adapter, or builds a fresh one if none is set. A null list is
     * ignored, and an adapter that is not a BaseListAdapter is left as it is.
     */
    private void appendLiveList(List<LiveInfo> list) {
        if (list != null) {
            if (rvLiveList.getAdapter() == null) {
                setupLiveList(list);
            } else if (rvLiveList.getAdapter() instanceof BaseListAdapter) {
                BaseListAdapter adapter = (BaseListAdapter) rvLiveList.getAdapter();
                adapter.addData(list);
            }
        }

    }

    /**
     * Puts in a new LiveListAdapter over the list and sets the layout manager and refresh listener
     * again on each call. The listeners read searchKeyword and currentPage when they fire, not
     * when they are created.
     */
    private void setupLiveList(List<LiveInfo> list) {
        if (list != null) {
            LiveListAdapter adapter = new LiveListAdapter(list);
            adapter.setOnItemClickListener(this::onLiveItemClick);
            rvLiveList.setAdapter(adapter);
            rvLiveList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rvLiveList.setOnRefreshListener(new MRecyclerView.OnRefreshListener() {
                @Override
                public void onRefresh2() {
                    // Pull-to-refresh reloads page 1 and replaces the whole list.
                    loadLiveList(searchKeyword, 1, pageSize, false);
                }

                @Override
                public void onLoadMore() {
                    // Asks for the next page; currentPage only moves once the reply succeeds.
                    loadLiveList(searchKeyword, currentPage + 1, pageSize, true);
                }
            });
        }

    }

    private void onLiveItemClick(View view, LiveInfo item, int position) {
        openLiveRoom(item.getId());
    }

    /**
     * Builds a JSON body of subject, page, rows and status -1 and posts it with the Authorization
     * header from Config.getVmsToken. The callback captures keyword and append to decide whether
     * the reply is current and whether it replaces or extends the list.
     */
    private void loadLiveList(String keyword, int page, int pageSize, boolean append) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("subject", keyword);
            jsonParam.put("page", page);
            jsonParam.put("rows", pageSize);
            jsonParam.put("status", -1);
        } catch (JSONException e) {
            // The exception is only printed; the request is still sent with whatever fields were
            // set.
            e.printStackTrace();
        }
        HttpClient.post()
                .url(Config.getVmsUrl() + "/admin/api/v2/associated/getLiveList")
                .addHeader("Authorization", Config.getVmsToken())
                .jsonBody(jsonParam.toString())
                .async(true)
                .build()
                .execute(new SimpleCallback() {
                    @Override
                    public void onFinish() {
                        // Ends both the refresh and the load-more indicator, because the callback
                        // does not track which gesture started the request.
                        super.onFinish();
                        rvLiveList.refreshComplete();
                        rvLiveList.loadComplete();
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Drops replies for superseded text. Example: the user types "ab", then
                        // "abc"; when the "ab" reply arrives, searchKeyword is "abc", so it is
                        // ignored.
                        if (!TextUtils.equals(keyword, searchKeyword)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only code 0 with a nested data.data array is used; any other reply
                            // leaves the list and currentPage unchanged.
                            if (jsonObject.optInt("code") == 0 && jsonObject.optJSONObject("data") != null
                                    && jsonObject.optJSONObject("data").optJSONArray("data") != null) {
                                JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("data");
                                // The TypeToken keeps the generic List<LiveInfo> type, so
                                // JsonUtils builds LiveInfo elements rather than untyped maps.
                                Type listType = new TypeToken<List<LiveInfo>>() {
                                }.getType();
                                if (append) {
                                    currentPage++;
                                    appendLiveList(JsonUtils.fromJsonAs(jsonArray.toString(), listType));
                                } else {
                                    currentPage = 1;
                                    setupLiveList(JsonUtils.fromJsonAs(jsonArray.toString(), listType));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request changes neither the list nor currentPage.
                    @Override
                    public void onError(int i, String s) {

                    }
                });
    }

    /**
     * The item's id travels under the "ulink_confid" extra.
     */
    private void openLiveRoom(String liveId) {
        Intent intent = new Intent(this, LivingAcitivity.class);
        intent.putExtra("ulink_confid", liveId);
        startActivity(intent);
    }


    @Override
    public void initView() {
        super.initView();
        setHeadTitle(getString(R.string.search_live));
        // Focus goes to the field so the user can type at once.
        etSearch.requestFocus();

    }

    /**
     * Called on every edit through the binding's TextWatcher. The keyword is stored before the
     * request, so the onSuccess check compares against it. Empty text shows an empty list with no
     * request.
     */
    @OnTextChanged(R.id.et_live_search)
    public void onLiveInputChanged(CharSequence s, int start, int before, int count) {
        searchKeyword = s.toString();
        if (TextUtils.isEmpty(s)) {
            setupLiveList(new ArrayList<>());
        } else {
            loadLiveList(s.toString(), 1, pageSize, false);
        }
    }
}
