/*
 * Tests the main screen's contacts tab and its header status as the logged-in user. setUp takes
 * the login token, starts MainActivity directly and opens the contacts tab. Through post, each
 * check asks the server for its state with that token, apart from the UI.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alvoria.phone.activity.ContainerActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.SearchContactActivity;
import com.alvoria.phone.activity.UserInfoActivity;
import com.alvoria.phone.launch.Phone;
import com.google.gson.JsonObject;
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

/** The main screen's people (header status, Contacts), alice logged in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactTest {
    private Phone phone;
    /**
     * The login token; post sends it under the header name each endpoint expects.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        token = phone.aliceLoggedIn();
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
        // The first star found is bob's, which starts selected.
        assertTrue("bob is starred", phone.waitUntil(() -> phone.find("iv_star").isSelected()));
    }

    @Test
    public void theOrgTreeLeadsToAPersonsCard() throws Exception {
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("研发部") != null));
        phone.tap("研发部");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("王丽") != null));
        phone.tap("王丽");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof UserInfoActivity
                && phone.find("13800000001") != null && phone.find("alice@example.com") != null));
    }

    @Test
    public void theSearchFindsBobByNameAndHisCardDialsHim() throws Exception {
        phone.tap("et_search");
        assertTrue(phone.screen(), phone.top() instanceof SearchContactActivity);
        phone.type("et_search", "李");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("李强") != null));
        phone.tap("李强");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof UserInfoActivity && phone.find("bob@example.com") != null));
        // his phone row hands his number to the dialler
        phone.tap("tv_user_tele_label");
        // The dial intent is the last one handed out by the tap.
        Intent dial = phone.handedOut.get(phone.handedOut.size() - 1);
        // Action and number are joined into one string, so a mismatch shows both.
        assertEquals(Intent.ACTION_DIAL + " tel:13800000002", dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void theStarTogglesOnTheServer() throws Exception {
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("iv_star") != null && phone.find("iv_star").isSelected()));
        phone.tap("iv_star");
        assertTrue(phone.waitUntil(() -> !phone.find("iv_star").isSelected()));
        // After unstarring, the server's star list is empty.
        assertEquals("[]", serverStars());
        phone.tap("iv_star");
        assertTrue(phone.waitUntil(() -> phone.find("iv_star").isSelected()));
        // Starring again restores bob as the only entry.
        assertEquals("[{\"value\":\"bob\"}]", serverStars());
    }

    @Test
    public void aStarTakenOffOnTheSearchScreenShowsOnTheTabAfterBack() throws Exception {
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("iv_star") != null && phone.find("iv_star").isSelected()));
        phone.tap("et_search");
        phone.type("et_search", "李");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof SearchContactActivity && phone.find("iv_star") != null));
        phone.tap("iv_star");
        // The server is polled until the unstar lands, before going back.
        assertTrue(phone.waitUntil(() -> "[]".equals(serverStars())));
        // the tab, shown again, reads the stars anew
        phone.back();
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MainActivity && !phone.find("iv_star").isSelected()));
    }

    @Test
    public void theStatusChosenUnderTheAvatarReachesTheServer() throws Exception {
        // The status starts at 0 on the server.
        assertEquals("0", serverStatus());
        // Waits until the header carries a tag before tapping it.
        assertTrue(phone.waitUntil(() -> phone.find("iv_header").getTag() != null));
        phone.tap("iv_header");
        phone.tap("tv_user_status");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ContainerActivity));
        phone.tap("请勿打扰");
        // The chosen status is stored as 2 on the server.
        assertTrue(phone.waitUntil(() -> "2".equals(serverStatus())));
    }

    /** alice's online status as a later user read from the server gives it. */
    private String serverStatus() {
        // This endpoint takes the token in Authorization; data[0] is alice's record.
        JsonObject reply = post("/admin/api/v2/im/getUserInfoByLoginName", "Authorization", "{\"userIds\":[\"alice\"],\"needPhoto\":0}");
        return reply.getAsJsonArray("data").get(0).getAsJsonObject().get("onlineStatus").getAsString();
    }

    /** The login names alice starred, as the server lists them. */
    private String serverStars() {
        // This endpoint takes the token in vmstoken and lists the first 10 stars.
        return post("/admin/im/api/userRelation/starList", "vmstoken", "{\"page\":1,\"rows\":10,\"srcLoginName\":\"alice\"}").get("data").toString();
    }

    /**
     * Checked exceptions are wrapped in IllegalStateException, so serverStars can be called inside
     * waitUntil lambdas.
     */
    private JsonObject post(String path, String header, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(phone.server.httpBase() + path).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty(header, token);
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            // The whole body is read as UTF-8 and parsed as one JSON object. An error status makes
            // getInputStream throw, and post then throws as well.
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
