package com.alvoria.phone.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import api.model.Result;

import com.alvoria.phone.activity.AgreementDetailActivity;
import com.alvoria.phone.model.Agreement;
import com.alvoria.phone.model.Config;
import com.alvoria.phone.view.TextClickSpan;
import com.google.gson.reflect.TypeToken;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.AppContext;
import com.mideto.base.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The agreements (privacy policy, user agreement ...) that this device has not yet accepted:
 * asks the ECM server for them, records the user's consent there and keeps the last list.
 */
public class AgreementUtils {
    private static final String SP_AGREEMENTS = "sp_agreements";

    /** The agreements this device and the logged-in user have not yet accepted. */
    public static void queryAgreements(HttpCallback<Result<List<Agreement>>> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceString", DeviceUtil.getOrCreateDeviceId(AppContext.get()));
            body.put("userId", UserUtils.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getEcmUrl() + "/ecm/agreement/getUnDoAgreement")
                .body(body.toString()).encrypt(true).parser(new ResultParser<>())
                .responseType(new TypeToken<Result<List<Agreement>>>() {
                }.getType())
                .build().enqueue(callback);
    }

    /** All the agreements in force, for the tips under the login button. */
    public static void fetchAgreements(HttpCallback<Result<List<Agreement>>> callback) {
        HttpClient.post().url(Config.getEcmUrl() + "/ecm/agreement/getAllAgreement")
                .tag("getAllAgreement")
                .body("{}").encrypt(true).parser(new ResultParser<>())
                .responseType(new TypeToken<Result<List<Agreement>>>() {
                }.getType())
                .build().enqueue(callback);
    }

    /** Something to ask: at least one of the agreements is in force. */
    public static boolean shouldShowAgreements(List<Agreement> agreements) {
        if (agreements == null) {
            return false;
        }
        for (Agreement agreement : agreements) {
            if (agreement.getIsActive() == 1) {
                return true;
            }
        }
        return false;
    }

    public static void saveAgreements(List<Agreement> agreements) {
        MmkvUtils.putString(SP_AGREEMENTS, JsonUtils.toJson(agreements));
    }

    /** Records that the user accepted the agreements in force. */
    public static void agreeAgreements(List<Agreement> agreements, HttpCallback<Result> callback) {
        JSONArray ids = new JSONArray();
        for (Agreement agreement : agreements) {
            if (agreement.getIsActive() == 1) {
                ids.put(agreement.getId());
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("promiseIds", ids);
            body.put("operateSystem", "ANDROID");
            body.put("deviceString", DeviceUtil.getOrCreateDeviceId(AppContext.get()));
            body.put("userId", UserUtils.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.post().url(Config.getEcmUrl() + "/ecm/agreement/promiseAgreement")
                .tag("promiseAgreement")
                .body(body.toString()).encrypt(true).parser(new ResultParser<>())
                .responseClass(Result.class)
                .build().enqueue(callback);
    }

    public static void promise(List<Agreement> agreements, HttpCallback<Result> callback) {
        agreeAgreements(agreements, callback);
    }

    /**
     * The source text with its %s replaced by the agreements' names, 《A》|《B》, each name a link
     * to the agreement's text.
     */
    public static SpannableStringBuilder buildAgreementText(Context context, String source, List<Agreement> agreements) {
        int start = source.indexOf("%s");
        StringBuilder names = new StringBuilder();
        for (Agreement agreement : agreements) {
            if (names.length() > 0) {
                names.append("|");
            }
            names.append("《").append(agreement.getAgreementType()).append("》");
        }
        SpannableStringBuilder text = new SpannableStringBuilder(String.format(source, names));
        for (Agreement agreement : agreements) {
            int end = start + agreement.getAgreementType().length() + 2;
            text.setSpan(new TextClickSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, AgreementDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("AGREEMENT", agreement);
                    context.startActivity(intent);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#3E90F1")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
        }
        return text;
    }
}
