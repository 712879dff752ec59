package com.alvoria.phone.utils;

import android.text.TextUtils;

import api.model.Result;
import api.model.Terminal;
import api.model.User;
import api.model.UserLoginRes;

import app.CallManager;
import app.callback.ResultCallback;

import com.alvoria.phone.flutterbridge.FlutterBridge;

import ecm.EcmClient;
import ecm.model.ConfInfo;

/**
 * The logged-in user, as the login stored it in MMKV. A user counts as logged in while a token is
 * stored under "sp_token".
 */
public class UserUtils {

    /**
     * Stores a successful login: token and its absolute expiry in ms, IM token, the user's ids,
     * names and tenant, the ECM terminal bound to the user and the password given. The callers
     * spell this save, saveUser and saveLoginInfo.
     */
    public static void save(Result<UserLoginRes> result, String password) {
        UserLoginRes loginRes = result.getData();
        // Seconds are converted to an absolute time in ms, e.g. expiredIn 7200 gives now +
        // 7,200,000.
        long expiresIn = System.currentTimeMillis() + loginRes.getExpiredIn() * 1000L;
        MmkvUtils.putString("sp_token", loginRes.getAcessToken());
        MmkvUtils.putLong("sp_expire_time", expiresIn);
        MmkvUtils.putString("im_token", loginRes.getImToken());

        User user = loginRes.getUser();
        // Both flags are reset first so an earlier account's values don't survive. ecm_binding
        // becomes true only if some terminal has type "20"; if several match, the last one's name
        // is kept.
        MmkvUtils.putBoolean("ecm_binding", false);
        MmkvUtils.putBoolean("workspace_permission", false);
        if (user.getTerminals() != null) {
            for (Terminal t : user.getTerminals()) {
                if ("20".equals(t.getType())) {
                    MmkvUtils.putBoolean("ecm_binding", true);
                    MmkvUtils.putString("sp_ecm_terminal_name", t.getName());
                }
            }
        }
        MmkvUtils.putString("sp_auth_user", user.getLoginId());
        MmkvUtils.putString("sp_auth_pwd", password);
        MmkvUtils.putString("ulink_email", user.getEmail());
        MmkvUtils.putString("ulink_name", user.getName());
        MmkvUtils.putString("sp_userid", user.getId());
        MmkvUtils.putString("sp_orgid", user.getOrgId());
        // A missing tenant stores empty strings for both the org name and the tenant id.
        MmkvUtils.putString("orgnization_name", user.getTenant() != null ? user.getTenant().getName() : "");
        MmkvUtils.putString("tenant_id", user.getTenant() != null ? user.getTenant().getId() : "");
        MmkvUtils.putBoolean("sip_meeting_permission", user.isCiscoEmeeting());
    }

    /** Same as {@link #save}. */
    public static void saveUser(Result<UserLoginRes> result, String password) {
        save(result, password);
    }

    /** Same as {@link #save}. */
    public static void saveLoginInfo(Result<UserLoginRes> result, String password) {
        save(result, password);
    }

    /**
     * Removes what {@link #save} stored, except the login name under "sp_auth_user", which the
     * login screen offers again.
     */
    public static void clear() {
        String[] keys = {"sp_token", "sp_expire_time", "im_token", "ecm_binding", "workspace_permission",
                "sp_ecm_terminal_name", "sp_auth_pwd", "ulink_email", "ulink_name", "sp_userid", "sp_orgid",
                "orgnization_name", "tenant_id", "sip_meeting_permission"};
        for (String key : keys) {
            MmkvUtils.remove2(key);
        }
    }

    /**
     * Ends the login: the session ends as the app's exit and the service's session probe end it
     * (ECM signalling, the call registrar, and Flutter when logged in), the stored user is
     * cleared, then the callback is told. Every caller goes on
     * to the login screen or the relogin dialog. The callers also spell this loadUserInfo (the
     * login screen, which starts logged out), verifyLogin (signed in elsewhere) and
     * checkUndoAgreement (the server address changed, so the session starts over).
     */
    public static void logout(ResultCallback<Void> callback) {
        EcmClient.getInstance().logout();
        CallManager.getInstance().disconnectClient();
        if (AppStateUtils.isLoggedIn()) {
            FlutterBridge.sendDisconnect();
        }
        clear();
        callback.onSuccess(null);
    }

    /** Same as {@link #logout}. */
    public static void loadUserInfo(ResultCallback<Void> callback) {
        logout(callback);
    }

    /** Same as {@link #logout}. */
    public static void verifyLogin(ResultCallback<Void> callback) {
        logout(callback);
    }

    /** Same as {@link #logout}. */
    public static void checkUndoAgreement(ResultCallback<Void> callback) {
        logout(callback);
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(MmkvUtils.getString("sp_token", ""));
    }

    /** Same as {@link #hasToken}. */
    public static boolean isLoggedIn() {
        return hasToken();
    }

    /** Same as {@link #hasToken}. */
    public static boolean isLogin() {
        return hasToken();
    }

    /**
     * No admin role is stored for the user; the meeting screen shows its edit menu to any
     * logged-in user and checks {@link #canModify} for each entry. Same as {@link #hasToken}.
     */
    public static boolean isAdmin() {
        return hasToken();
    }

    /** The user's id, or "" when nobody is logged in. */
    public static String getUserId() {
        return MmkvUtils.getString("sp_userid", "");
    }

    /** Same as {@link #getUserId}. */
    public static String getCurrentUserId() {
        return getUserId();
    }

    /** The name the user logs in with. */
    public static String getLoginName() {
        return MmkvUtils.getString("sp_auth_user", "");
    }

    /** The user's name as shown to others, e.g. in meetings and the watermark. */
    public static String getUserName() {
        return MmkvUtils.getString("ulink_name", "");
    }

    /** Same as {@link #getUserName}. */
    public static String getDisplayName() {
        return getUserName();
    }

    /** Whether the logged-in user booked the conference. False for a null conference. */
    public static boolean isCreator(ConfInfo confInfo) {
        String userId = getUserId();
        return confInfo != null && !TextUtils.isEmpty(userId) && userId.equals(confInfo.getBookingUserId());
    }

    /** Same as {@link #isCreator}: only the one who booked it may change the conference. */
    public static boolean canModify(ConfInfo confInfo) {
        return isCreator(confInfo);
    }

    /** Same as {@link #isCreator}: only the one who booked it may take the host role back. */
    public static boolean canTakeBackHost(ConfInfo confInfo) {
        return isCreator(confInfo);
    }

    /**
     * Whether the conference is joined through ECM, i.e. its type is neither "1" nor "2" (those
     * are dialled by number). False for a null conference.
     */
    public static boolean isEcmMeeting(ConfInfo confInfo) {
        return confInfo != null
                && !"1".equals(confInfo.getAllConferenceType())
                && !"2".equals(confInfo.getAllConferenceType());
    }

    /** True for a null conference or one without an id. */
    public static boolean isEmpty(ConfInfo confInfo) {
        return confInfo == null || TextUtils.isEmpty(confInfo.getId());
    }

    /** Same as {@link #isEmpty}. */
    public static boolean isInvalid(ConfInfo confInfo) {
        return isEmpty(confInfo);
    }

    /** Same as {@link #isEmpty}. */
    public static boolean isInternalConf(ConfInfo confInfo) {
        return isEmpty(confInfo);
    }
}
