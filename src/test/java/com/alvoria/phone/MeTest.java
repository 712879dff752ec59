/*
 * Exercises the Me tab and its settings with alice already logged in: profile editing, password
 * change, meeting accounts, language, log upload and logout. setUp marks the agreement as
 * accepted, keeps the token that aliceLoggedIn returns, starts the main screen and waits for the
 * Me tab's logout row, so every test begins from the same point. Where an effect must reach the
 * server, the test reads it back over plain HTTP through call, which sends the saved token under a
 * header name the caller chooses.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvoria.phone.activity.AccountModifyActivity;
import com.alvoria.phone.activity.ContainerActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.MyInfoActivity;
import com.alvoria.phone.activity.PasswordModifyActivity;
import com.alvoria.phone.launch.Phone;
import com.alvoria.phone.utils.MmkvUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mideto.base.util.CryptoConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The Me tab and the settings, alice logged in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeTest {
    private Phone phone;
    /**
     * Taken from aliceLoggedIn and set on every request that call makes, whatever the header name.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // Stored before the main screen starts, so the app starts with the agreement already
        // accepted.
        MmkvUtils.putBoolean("agree_agreement", true);
        token = phone.aliceLoggedIn();
        phone.start(MainActivity.class);
        // The tab bar is only there once the main screen has loaded, so the Me tab is waited for
        // before it is tapped.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("我的") != null));
        phone.tap("我的");
        // The logout row shows that the Me tab is up; each test starts from this point.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("退出登录") != null));
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void theProfileEditedReachesTheServerAndShowsOnTheAccountScreen() throws Exception {
        // The profile arrives asynchronously, and waiting for the company line means the info row
        // opens a profile that has already loaded.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("示例科技有限公司") != null));
        assertTrue(phone.screen(), phone.tap("cl_myself_info"));
        assertTrue(phone.screen(), phone.top() instanceof MyInfoActivity);
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("alice@example.com") != null));
        phone.tap("修改");
        assertTrue(phone.top() instanceof AccountModifyActivity);
        // Five digits fail the phone check. The toast is read straight after the tap with no wait,
        // so this check runs in the form itself.
        phone.type("et_tel", "12345");
        phone.tap("保存");
        assertTrue(phone.newToasts().contains("手机号格式不正确"));
        phone.type("et_tel", "13900000009");
        // With the phone number now valid, an address with nothing after the @ is the next thing
        // refused.
        phone.type("et_email", "wangli@");
        phone.tap("保存");
        assertTrue(phone.newToasts().contains("邮箱格式不正确"));
        phone.type("et_email", "wangli@example.com");
        phone.tap("保存");
        // A successful save returns to the info screen, which must then show both new values.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MyInfoActivity
                && phone.find("13900000009") != null && phone.find("wangli@example.com") != null));
        // Read back from the server with the token under Authorization, which proves the change
        // was stored there and not only shown.
        JsonObject me = call("GET", "/admin/api/v2/associated/getUser/u1001", "Authorization", null).getAsJsonObject("data");
        assertEquals("13900000009", me.get("mobilephone").getAsString());
        assertEquals("wangli@example.com", me.get("email").getAsString());
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOneAndANewOne() throws Exception {
        assertTrue(phone.waitUntil(() -> phone.find("修改密码") != null));
        phone.tap("修改密码");
        assertTrue(phone.top() instanceof PasswordModifyActivity);
        // Only the old password is filled in, so the empty new password is refused first.
        phone.type("et_old_password", "Alice@123");
        phone.tap("保存");
        assertTrue(phone.newToasts().contains("密码不能为空"));
        phone.type("et_new_password", "New@1234");
        // The confirmation differs from the new password by one trailing character, which triggers
        // the mismatch check.
        phone.type("et_confirm_password", "New@12345");
        phone.tap("保存");
        assertTrue(phone.newToasts().contains("两次输入的密码不一致"));
        // The new fields now match but the old password is wrong; that error comes back from the
        // server, so it is waited for below.
        phone.type("et_old_password", "Wrong@123");
        phone.type("et_confirm_password", "New@1234");
        phone.tap("保存");
        // Each poll's newToasts result is kept here, so the check sees every toast read during the
        // wait and not just the last poll's.
        List<String> toasts = new ArrayList<>();
        assertTrue(toasts.toString(), phone.waitUntil(() -> {
            toasts.addAll(phone.newToasts());
            return toasts.contains("原密码错误");
        }));
        // A refused change leaves the password form open.
        assertTrue(phone.top() instanceof PasswordModifyActivity);
        phone.type("et_old_password", "Alice@123");
        phone.tap("保存");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MainActivity));
        // The server now answers the old password with code 1 and the new one with code 0, so the
        // change took effect there.
        assertEquals(1, login("Alice@123"));
        assertEquals(0, login("New@1234"));
    }

    @Test
    public void theMeetingAccountsAreAlicesCloudRooms() throws Exception {
        // the row opens the accounts once the profile (with its cloud rooms) has come
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ContainerActivity || phone.tap("个人会议账号") && false));
        // The account list fills in after its screen opens, so both cloud room entries are waited
        // for separately.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("王丽的会议室") != null && phone.find("研发部例会") != null));
    }

    @Test
    public void englishChosenRestartsTheAppInEnglish() throws Exception {
        phone.tap("设置");
        phone.tap("语言");
        phone.tap("rb_lang_english");
        // The prompt shown after the choice is already in English.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("Later") != null));
        phone.tap("Later");
        // After Later the main screen returns with English tab labels, and the Me tab is opened
        // again to check its rows in English.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("Me") != null));
        phone.tap("Me");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("Log out") != null && phone.find("Settings") != null));
    }

    @Test
    public void twoChosenLogsReachTheServerInOneZip() throws Exception {
        // The app's log folder under its files directory. It gets two dated files so the upload
        // picker has something to list.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "log");
        dir.mkdirs();
        Files.writeString(new File(dir, "log_20240101.txt").toPath(), "first day\n");
        Files.writeString(new File(dir, "log_20240102.txt").toPath(), "second day\n");
        phone.tap("设置");
        phone.tap("上传日志");
        // The list is ready once the second file shows.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("log_20240102.txt") != null));
        phone.tap("tv_dialog_yes");
        // Confirming with nothing chosen is refused with a toast, so no upload is made.
        assertTrue(phone.newToasts().contains("请至少选择一个日志文件"));
        phone.tap("log_20240101.txt");
        phone.tap("log_20240102.txt");
        phone.tap("tv_dialog_yes");
        // Exactly one upload reaching the server means both chosen files went together in one
        // request.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.server.logUploads().size() == 1));
        List<String> names = new ArrayList<>();
        // Each zip entry is recorded as "name:content", so the check below covers both file names
        // and their bytes.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(phone.server.logUploads().get(0)))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                names.add(e.getName() + ":" + new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertTrue(names.toString(), names.contains("log_20240101.txt:first day\n") && names.contains("log_20240102.txt:second day\n"));
        // The dialog closes once the upload has gone through.
        assertTrue(phone.waitUntil(() -> phone.find("tv_dialog_yes") == null));
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        // she logs out once the main screen has loaded: the contacts tab shows her star on bob
        phone.tap("通讯录");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("iv_star") != null && phone.find("iv_star").isSelected()));
        phone.tap("我的");
        phone.tap("退出登录");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof LoginActivity));
        // The stored token itself must be cleared, not just the screen changed.
        assertEquals("", MmkvUtils.getString("sp_token", ""));
    }

    /** The code of the server's reply to alice logging in with this password. */
    private int login(String password) {
        // The password is encrypted with CryptoConfig before it goes into the JSON body, as the
        // app sends it.
        String body = "{\"loginType\":5,\"userName\":\"alice\",\"password\":\"" + CryptoConfig.encrypt(password) + "\"}";
        // Only the reply's code is returned; the rest of the login answer is not used.
        return call("POST", "/admin/api/auth/login", "X", body).get("code").getAsInt();
    }

    /**
     * Sends one request with the token under the given header and an optional UTF-8 body, then
     * parses the reply as a JSON object. Any failure, including an error status that
     * HttpURLConnection raises from getInputStream, is rethrown unchecked, so callers need not
     * declare it.
     */
    private JsonObject call(String method, String path, String header, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(phone.server.httpBase() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty(header, token);
            // Output is enabled only when there is a body, so GET requests send none.
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
