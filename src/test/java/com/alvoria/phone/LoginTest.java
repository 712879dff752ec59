/*
 * Tests the login screen's paths, each on a fresh Phone and with the static loginFailCount reset
 * to 0. openLogin allows storage, then waits until the login button and the 微信 option appear.
 * passwordLogin switches to the account form and submits a user name and password. The tests cover
 * a server setting that hides an option, the server address setting, the storage request on a new
 * phone, an OA account that must change its password, the captcha after three wrong passwords,
 * SMS-code login, the 微信 and 企业微信 sign-ins, and an SSO deep link.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.OAPasswordModifyActivity;
import com.alvoria.phone.activity.SettingsActivity;
import com.alvoria.phone.activity.WeixinBindActivity;
import com.alvoria.phone.launch.Phone;
import com.alvoria.phone.utils.MmkvUtils;
import com.alvoria.phone.view.captcha.SwipeCaptchaView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Logins from the login screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // loginFailCount is static, so without this reset, failures from an earlier test in the
        // same JVM would carry over and break the 1-2-3 counts.
        UlinkApplication.loginFailCount = 0;
    }

    /** The login screen of a phone that allowed storage before, once the login options the server's LOGIN_CONFIG names are shown. */
    private void openLogin() throws InterruptedException {
        phone.allowStorage();
        phone.start(LoginActivity.class);
        // Waiting for 微信 as well as btn_login means the server's login options have been applied
        // before a test looks at them.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("btn_login") != null && phone.find("微信") != null));
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private void passwordLogin(String user, String password) throws InterruptedException {
        phone.tap("账号");
        assertTrue(phone.waitUntil(() -> phone.find("et_username") != null));
        phone.type("et_username", user);
        phone.type("et_password", password);
        phone.tap("btn_login");
    }

    @Test
    public void theServersLoginConfigDecidesWhichOptionsShow() throws Exception {
        // Turning WXWork off under LOGIN_CONFIG / ANDROID_CONFIG must hide 企业微信, while 微信 still
        // shows, since openLogin waits for it.
        phone.server.setDictOption("LOGIN_CONFIG", "ANDROID_CONFIG", "WXWork", false);
        openLogin();
        assertTrue(phone.find("企业微信") == null);
    }

    @Test
    public void theServerSettingTakesOnlyAnAddressAndPointsTheAppAtTheServerThatAnswers() throws Exception {
        MmkvUtils.putString("sp_ecm_host", "https://localhost");
        MmkvUtils.putString("sp_vms_host", "");
        phone.start(SettingsActivity.class);
        phone.tap("cl_server");
        phone.type("et_server_domain", "not an address");
        // The update button is disabled for free text and enabled once an https address and the
        // server's port are entered.
        assertFalse(phone.find("btn_update_server").isEnabled());
        phone.type("et_server_domain", "https://127.0.0.1");
        phone.type("et_server_port", String.valueOf(phone.server.port()));
        assertTrue(phone.find("btn_update_server").isEnabled());
        phone.tap("btn_update_server");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof LoginActivity));
        assertEquals("https://127.0.0.1", MmkvUtils.getString("sp_ecm_host", ""));
        assertEquals(phone.server.port(), MmkvUtils.getInt("sp_ecm_port", 0));
        // The VMS host is never typed; after the update it holds the server's https base.
        assertEquals(phone.server.httpsBase(), MmkvUtils.getString("sp_vms_host", ""));
    }

    @Test
    public void aNewPhoneAsksForStorageThenTheRightPasswordOpensTheMainScreen() throws Exception {
        phone.start(LoginActivity.class);
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("账号") != null));
        passwordLogin("alice", "Alice@123");
        // the system's all-files access page opens first
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, phone.handedOut.get(phone.handedOut.size() - 1).getAction());
        // Refusing leaves LoginActivity on top with no user id stored, and btn_login must be
        // tapped again to be asked a second time.
        phone.answerPermissions(false);
        assertTrue(phone.screen(), phone.top() instanceof LoginActivity && MmkvUtils.getString("sp_userid", "").isEmpty());
        phone.tap("btn_login");
        phone.answerPermissions(true);
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MainActivity));
        // u1001 is the user id that the server's login gives alice.
        assertEquals("u1001", MmkvUtils.getString("sp_userid", ""));
    }

    @Test
    public void anOaAccountThatMustChangeItsPasswordIsAskedTo() throws Exception {
        openLogin();
        passwordLogin("bob", "Bob@123");
        // bob logs in with his right password yet lands on OAPasswordModifyActivity instead of
        // MainActivity.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof OAPasswordModifyActivity));
    }

    @Test
    public void wrongPasswordsAreCountedAndTheThirdBringsTheCaptcha() throws Exception {
        openLogin();
        for (int i = 1; i <= 3; i++) {
            passwordLogin("alice", "wrong" + i);
            // failures copies the loop counter into an effectively final local so that the lambda
            // can capture it.
            int failures = i;
            assertTrue(phone.waitUntil(() -> UlinkApplication.loginFailCount == failures));
        }
        assertTrue(phone.top() instanceof LoginActivity);
        // After three failures the captcha is not yet shown; it appears on the next login tap.
        assertTrue(phone.find("swipe_captcha") == null);
        phone.tap("btn_login");
        assertTrue(phone.waitUntil(() -> phone.find("swipe_captcha") instanceof SwipeCaptchaView));
    }

    @Test
    public void aPhoneLogsInWithTheCodeTheServerSent() throws Exception {
        openLogin();
        phone.type("et_phone", "13800000001");
        phone.tap("btn_get_phone_code");
        // The code is read from the server's SMS record for that number, not from the screen.
        assertTrue(phone.waitUntil(() -> phone.server.lastSmsCode("13800000001") != null));
        phone.type("et_phone_code", phone.server.lastSmsCode("13800000001"));
        phone.tap("btn_login");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MainActivity));
    }

    @Test
    public void aBoundWeChatAccountLogsInWithTheCodeWeChatGivesBack() throws Exception {
        // wx-alice is prepared with signIn before the login screen opens, and as a bound account
        // it reaches MainActivity with no binding step.
        phone.signIn("wx-alice");
        openLogin();
        phone.tap("微信");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MainActivity));
    }

    @Test
    public void theSsoRedirectLinkLogsInThroughTheRouter() throws Exception {
        // The authorize link's code goes through the router and ends on MainActivity without
        // passing the login screen.
        phone.open("ulinksso://authorize?code=sso-alice");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MainActivity));
    }

    @Test
    public void anUnboundWeComAccountIsBoundToAPhoneAndLogsIn() throws Exception {
        // ww-bob has no bound phone, so 企业微信 leads to WeixinBindActivity, where a phone number and
        // its SMS code complete the login.
        phone.signIn("ww-bob");
        openLogin();
        phone.tap("企业微信");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof WeixinBindActivity));

        phone.type("et_phone", "13800000002");
        phone.tap("btn_get_phone_code");
        // the code is sent, and the screen has its answer (the button waits out its countdown)
        assertTrue(phone.waitUntil(() -> phone.server.lastSmsCode("13800000002") != null && !phone.find("btn_get_phone_code").isEnabled()));
        phone.type("et_phone_code", phone.server.lastSmsCode("13800000002"));
        phone.tap("btn_login");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MainActivity));
        // A stored sp_token shows the bind-and-login ended with a saved session.
        assertNotNull(MmkvUtils.getString("sp_token", null));
    }
}
