/*
 * Drives the app's main screen through the Phone harness under Robolectric with a paused looper.
 * The tests check which tabs appear after a log-in, what the meetings and live tabs list, and how
 * back presses leave the app. Each test gets a fresh Phone in setUp, with storage allowed before
 * anything starts, and stops it in tearDown. Assertions pass phone.screen() as their message, so a
 * failed wait reports what was on screen.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.launch.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The main screen: the tabs the server's menu grants, what each shows, leaving the app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainTest {
    /**
     * Rebuilt for every test, so nothing from one test's session reaches the next.
     */
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.allowStorage();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void aliceGetsEveryTabAndSeesHerMeetingsAndTheLives() throws Exception {
        assertTrue(phone.screen(), phone.logIn("alice", "Alice@123"));
        for (String tab : new String[]{"会议", "通讯录", "消息", "直播", "会议室", "工作台"}) {
            assertNotNull(tab, phone.find(tab));
        }
        // The meetings list loads after the tabs are drawn, so its entries are waited for rather
        // than found at once.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("产品周会") != null && phone.find("项目评审") != null));
        // This runs only after the current meetings have appeared, so a null here means the
        // meeting is left out, not that it has not loaded yet.
        assertNull("ended meetings are not in the current list", phone.find("季度总结"));
        phone.tap("直播");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("新品发布会") != null));
    }

    @Test
    public void aTabTheMenuDoesNotCheckIsLeftOut() throws Exception {
        assertTrue(phone.screen(), phone.logInByCode("13800000002"));
        assertNotNull(phone.find("通讯录"));
        // The account reached by code gets the contacts tab but not the live tab, so the tabs
        // follow the server's menu rather than a fixed list.
        assertNull(phone.screen(), phone.find("直播"));
    }

    @Test
    public void backTwiceLeavesTheApp() throws Exception {
        assertTrue(phone.screen(), phone.logIn("alice", "Alice@123"));
        phone.back();
        // The first back leaves the main screen on top, and only the second leaves the app with no
        // activity left ("top none").
        assertTrue(phone.top() instanceof MainActivity);
        phone.back();
        assertTrue(phone.screen(), phone.screen().startsWith("top none"));
    }
}
