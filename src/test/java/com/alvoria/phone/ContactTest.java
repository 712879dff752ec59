package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvoria.phone.activity.ContainerActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.launch.Phone;
import com.alvoria.phone.utils.MmkvUtils;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The main screen's people (J7 header status, J16 Contacts), alice logged in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactTest {
    private Phone phone;
    private String token;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // what a login of alice stores (UserUtils.save)
        token = phone.server.sessionToken("alice");
        MmkvUtils.putString("sp_token", token);
        MmkvUtils.putLong("sp_expire_time", System.currentTimeMillis() + 3_600_000L);
        MmkvUtils.putString("im_token", "im");
        MmkvUtils.putString("sp_userid", "u1001");
        MmkvUtils.putString("sp_auth_user", "alice");
        MmkvUtils.putString("ulink_name", "王丽");
        phone.start(MainActivity.class);
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("通讯录") != null));
        phone.tap("通讯录");
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void theContactsTabShowsTheRootsDepartmentsAndPeopleWithAlicesStar() throws Exception {
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("研发部") != null && phone.find("李强") != null));
        assertTrue("bob is starred", phone.waitUntil(() -> phone.find("iv_star").isSelected()));
    }

    @Test
    public void theStatusChosenUnderTheAvatarReachesTheServer() throws Exception {
        assertEquals("0", serverStatus());
        assertTrue(phone.waitUntil(() -> phone.find("iv_header").getTag() != null));
        phone.tap("iv_header");
        phone.tap("tv_user_status");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ContainerActivity));
        phone.tap("Do not disturb");
        assertTrue(phone.waitUntil(() -> "2".equals(serverStatus())));
    }

    /** alice's online status as a later user read from the server gives it. */
    private String serverStatus() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(phone.server.httpBase() + "/admin/api/v2/im/getUserInfoByLoginName").openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Authorization", token);
            c.setDoOutput(true);
            c.getOutputStream().write("{\"userIds\":[\"alice\"],\"needPhoto\":0}".getBytes(StandardCharsets.UTF_8));
            String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject().get("onlineStatus").getAsString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
