/*
 * Supplies server addresses for the app: built-in defaults from resources and constants,
 * overridden on each call by values stored under fixed keys through MmkvUtils. getEcmUrl joins
 * host and port, getIceServers builds the WebRTC STUN and TURN list from stored JSON arrays, and
 * the VMS getters read the stored host and token. Nothing is cached.
 */
package com.alvoria.phone.model;

import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.base.log.LogUtil;
import com.mideto.base.AppContext;
import com.mideto.base.util.CryptoConfig;
import com.mideto.ulink.cicem.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;

public class Config {


    public static final boolean DEFAULT_VIDEO_SETTING = false;
    public static final boolean DEFAULT_AUDIO_SETTING = false;
    public static final boolean DEFAULT_ENABLE_DEBUG = true;
    /**
     * Read from app resources when the class loads, so AppContext must already hold a context
     * before Config is first used.
     */
    public static final String ecmHost = AppContext.getContext().getString(R.string.ecmHost);
    public static final int ecmPort = AppContext.getContext().getResources().getInteger(R.integer.ecmPort);

    public static final String emcuUrl = "https://192.168.241.176";
    public static final String stunServerUri = "192.168.241.176:3678";
    public static final String turnServerUri = "192.168.241.176:3678";
    public static final String vmsHost = "https://192.168.244.144";
    public static String EMCU_TOKEN = "";
    public static final String API_GET_CRYPTO_TYPE = "/ecm/isp/getISP";
    public static final String API_GET_SYSTEM_TIME="/admin/api/v2/auth/getSysTime";
    public static final String API_APP_UPDATE = "/ecm/terminal/version?type={TYPE}";

    public static String getEcmUrl() {
        String ecm = MmkvUtils.getString("sp_ecm_host",ecmHost);
        int port = MmkvUtils.getInt("sp_ecm_port",ecmPort);

        // A port of 0 or below adds no suffix; for example host h with port 8443 gives h:8443.
        if(port > 0){
            ecm += ":"+port;
        }

        return ecm;
    }

    public static List<PeerConnection.IceServer> getIceServers() {
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();

        // When a stored value is not a JSON array, the parse throws, the catch only logs it and no
        // servers of that kind are added.
        String stunServers = MmkvUtils.getString("sp_stun_server", stunServerUri);
        String turnServerConfig = MmkvUtils.getString("sp_turn_server", turnServerUri);
        LogUtil.debug("json","turnServerStr: "+turnServerConfig);
        //stun json
        try {
            JSONArray iceJsonArray = new JSONArray(stunServers);
            JSONObject jsonObject;
            PeerConnection.IceServer iceServer;
            // An element that is not an object also throws, which drops it and every later element
            // but keeps those already added.
            for (int i = 0; i < iceJsonArray.length(); i++) {
                jsonObject = iceJsonArray.getJSONObject(i);
                iceServer = PeerConnection.IceServer
                        .builder(jsonObject.optString("url"))
                        .createIceServer();
                iceServers.add(iceServer);

            };
        }catch (JSONException e){
            LogUtil.debug("json","解析stun json失败");
        }
        //turn json

        try {
            // Parsed independently of the STUN block, so a bad STUN setting still lets TURN
            // servers through; each password passes through CryptoConfig.decrypt per entry.
            JSONArray iceJsonArray = new JSONArray(turnServerConfig);
            JSONObject jsonObject;
            PeerConnection.IceServer iceServer;
            for (int i = 0; i < iceJsonArray.length(); i++) {
                jsonObject = iceJsonArray.getJSONObject(i);
                //用密文
                iceServer = PeerConnection.IceServer
                        .builder(jsonObject.optString("url"))
                        .setUsername(jsonObject.optString("username"))
                        .setPassword(CryptoConfig.decrypt(jsonObject.optString("password")))
                        .createIceServer();
                iceServers.add(iceServer);

            };
        }catch (JSONException e){
            LogUtil.debug("json","解析turn json失败");
        }

        // the servers hold decrypted passwords, so only their count is logged
        LogUtil.debug("json","iceServers size = "+ iceServers.size());

        return iceServers;
    }

    public static String getVmsToken() {
        // Empty string when no token has been stored.
        return MmkvUtils.getString("sp_token","");
    }

    public static String getVmsUrl() {
        return MmkvUtils.getString("sp_vms_host", vmsHost);
    }



}
