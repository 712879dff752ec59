// Replacement for the app's back-end servers, for tests and the start command: the OA api server
// endpoint (/cop-system/...) that the password login calls after the VMS login.
package stubserver;

import static stubserver.StubServer.result;
import static stubserver.Store.str;

import com.google.gson.JsonObject;

/** Codes the app tests: 0 = logged in, 9001 = logged in but the password must be changed. */
final class OaHandlers {
    static final int MUST_CHANGE_PASSWORD = 9001;

    private OaHandlers() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // ?loginname=&password=(app cipher text)&system=mobile; data = OA token
        s.route("GET", "/cop-system/api/login", r -> {
            JsonObject user = st.userByLoginName(r.query("loginname"));
            String password = r.query("password") == null ? null : st.decrypt(r.query("password"));
            if (user == null || password == null || !password.equals(str(Store.auth(user), "password"))) {
                return result(VmsHandlers.FAIL, "用户名或密码错误", null);
            }
            if (Store.auth(user).has("oaMustChangePassword") && Store.auth(user).get("oaMustChangePassword").getAsBoolean()) {
                return result(MUST_CHANGE_PASSWORD, "请修改初始密码", st.newOaToken());
            }
            return result(0, "登录成功", st.newOaToken());
        });
        // {loginname, oldPassword, newPassword (app cipher text), system}, header Authorization = OA token
        s.route("POST", "/cop-system/api/modifyPassword", r -> {
            JsonObject b = r.json();
            JsonObject user = st.userByLoginName(str(b, "loginname"));
            String old = str(b, "oldPassword");
            String decrypted = old == null ? null : st.decrypt(old);
            String newPassword = st.decrypt(str(b, "newPassword"));
            if (!st.isOaToken(r.header("Authorization")) || user == null || newPassword == null) {
                return result(VmsHandlers.FAIL, "请重新登录", null);
            }
            JsonObject auth = Store.auth(user);
            if (!str(auth, "password").equals(decrypted == null ? old : decrypted)) {
                return result(VmsHandlers.FAIL, "原密码错误", null);
            }
            auth.addProperty("password", newPassword);
            auth.addProperty("oaMustChangePassword", false);
            return result(0, "修改成功", null);
        });
    }
}
