/*
 * Exercises the live-broadcast screens against the test server. openSearchedLive logs in as alice,
 * opens the live tab, searches by keywords and opens the found live in LivingAcitivity; every test
 * that uses it then closes the lottery popup before going further. The tests check that likes
 * reach the server, that the share sheet copies the live link, and that the questionnaire opens a
 * lottery whose winners are listed. They also check comments exchanged with a second viewer
 * connected through a socket.io client, and a guest who verifies a phone by SMS code and
 * pre-registers before watching.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alvoria.phone.activity.LivingAcitivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.PhoneCodeActivity;
import com.alvoria.phone.activity.PreRegisterActivity;
import com.alvoria.phone.activity.SearchLiveActivity;
import com.alvoria.phone.launch.Phone;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.LiveHandlers;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Live broadcasts. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // Storage is allowed right after construction, before any screen starts.
        phone.allowStorage();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Alice's live tab, the search, the live opened: playing, intro shown. */
    private void openSearchedLive(String words, String subject) throws InterruptedException {
        // Logging in happens here and not in setUp because the guest test starts from
        // LoginActivity without a session.
        assertTrue(phone.screen(), phone.logIn("alice", "Alice@123"));
        phone.tap("直播");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find(subject) != null));
        phone.tap("ll_live_search");
        phone.type("et_live_search", words);
        // The wait needs both the search screen on top and the subject among its results before
        // the tap.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof SearchLiveActivity && phone.find(subject) != null));
        phone.tap(subject);
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof LivingAcitivity && phone.find("tv_live_sponsor") != null));
    }

    @Test
    public void aSearchedLiveOpensPlaysAndItsLikesReachTheServer() throws Exception {
        openSearchedLive("发布", "新品发布会");
        assertEquals("新品发布会", ((TextView) phone.find("base_toolbar_title")).getText().toString());
        // 直播已中断 is the broadcast-interrupted text, and its absence is taken as the player having
        // started.
        assertNull("the player reported playback", phone.find("直播已中断"));
        phone.tap("iv_lottery_close");
        phone.tap("聊天");
        // After three taps, both the server's like total for l3001 and tv_like_count must read 15.
        for (int i = 0; i < 3; i++) {
            assertTrue(phone.screen(), phone.tap("iv_like"));
        }
        assertTrue(phone.waitUntil(() -> LiveHandlers.likes(phone.server, "l3001") == 15));
        assertTrue(phone.waitUntil(() -> phone.find("tv_like_count") != null
                && "15".equals(((TextView) phone.find("tv_like_count")).getText().toString())));
    }

    @Test
    public void theShareSheetCopiesTheLiveLink() throws Exception {
        openSearchedLive("发布", "新品发布会");
        phone.tap("iv_lottery_close");
        phone.tap("base_toolbar_share");
        assertTrue(phone.screen(), phone.tap("iv_link"));
        ClipboardManager clipboard = (ClipboardManager) phone.top().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the server's https base, then /live?confId=, then the live's id
        // (l3001 here).
        assertEquals(phone.server.httpsBase() + "/live?confId=l3001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theQuestionnaireOpensTheLotteryWhoseWinnersShow() throws Exception {
        openSearchedLive("发布", "新品发布会");
        phone.tap("iv_lottery_close");
        phone.tap("iv_questions");
        assertTrue(phone.screen(), phone.tap("问卷"));
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("btn_submit_questionnaire") != null && phone.find("满意") != null));
        // Drained here, so the assertion below sees only the toast from the empty submit, which
        // must name the unanswered question.
        phone.newToasts();
        phone.tap("btn_submit_questionnaire");
        assertEquals(List.of("请回答：您对本次直播满意吗"), phone.newToasts());
        phone.tap("满意");
        phone.tap("btn_submit_questionnaire");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("btn_submit_questionnaire") == null));
        // the list stays open under the questionnaire; the lottery it opened waits there
        assertTrue(phone.screen(), phone.tap("幸运抽奖"));
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("btn_lottery_draw") != null));
        // The draw shows the prize line; the winners list shows only after the popup is closed and
        // 幸运抽奖 is opened again.
        phone.tap("btn_lottery_draw");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("恭喜您获得：保温杯") != null));
        phone.tap("iv_lottery_close");
        // the winners, as the signalling server tells the live's viewers after the draw
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.tap("幸运抽奖")));
        // Winners show with their phone numbers masked to the first three and last four digits, as
        // in 138****0009.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("张三  138****0009") != null && phone.find("王丽  138****0001") != null));
    }

    @Test
    public void commentsPassBetweenTheViewersOfALive() throws Exception {
        openSearchedLive("发布", "新品发布会");
        phone.tap("iv_lottery_close");
        phone.tap("聊天");
        // Bob is a separate socket.io client: forceNew keeps him off any shared manager, the
        // transport is websocket only, and the query carries his terminal name and a signalling
        // token issued by the server.
        IO.Options o = new IO.Options();
        o.query = "terminalName=bob-ANDROID&token=" + phone.server.signalToken("bob-ANDROID", "bob");
        o.forceNew = true;
        o.transports = new String[]{"websocket"};
        Socket bob = IO.socket(phone.server.signalBase(), o);
        List<String> heard = new CopyOnWriteArrayList<>();
        AtomicBoolean joined = new AtomicBoolean();
        // The listener is registered before connect so no live-message is missed; the list is
        // copy-on-write because the socket thread adds entries while the test thread reads them.
        bob.on("live-message", args -> heard.add(args[0].toString()));
        bob.connect();
        try {
            // join_live for l3001 as user bob with a display name; the ack sets joined, and the
            // test waits for it so that bob is a viewer before alice comments.
            bob.emit("live-operate", "{\"operate\":\"join_live\",\"live_id\":\"l3001\",\"data\":{\"user_id\":\"bob\",\"display_name\":\"李强\"}}",
                    (Ack) args -> joined.set(true));
            assertTrue(phone.waitUntil(joined::get));
            EditText input = (EditText) phone.find("et_message");
            input.setText("直播很清楚");
            // The comment is sent by the IME send action on et_message, not by a button tap.
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            // alice joined before she commented, so bob, a viewer too, hears her by her own name
            assertTrue(phone.waitUntil(() -> !heard.isEmpty()));
            // The heard message is JSON: msg holds the text, and from holds the sender's display
            // name.
            assertEquals("直播很清楚", new JSONObject(heard.get(0)).getString("msg"));
            assertEquals("王丽", new JSONObject(heard.get(0)).getString("from"));
            // Bob's message carries only live_id and msg, so the name shown beside it must come
            // from his join_live display name.
            bob.emit("live-message", "{\"live_id\":\"l3001\",\"msg\":\"大家好\"}");
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("大家好") != null && phone.find("李强") != null));
            // her own comment was not sent back to her (it came before bob's on her socket)
            assertEquals(phone.screen(), 2, phone.screen().split("直播很清楚").length);
        } finally {
            // Done in finally so bob's socket is closed even when an assertion fails.
            bob.disconnect();
        }
    }

    @Test
    public void aGuestVerifiesByPhoneAndPreRegistersBeforeWatching() throws Exception {
        phone.start(LoginActivity.class);
        assertTrue(phone.waitUntil(() -> phone.find("btn_open_join_meeting") != null));
        phone.tap("btn_open_join_meeting");
        assertTrue(phone.waitUntil(() -> phone.find("et_meeting_url") != null));
        // The link names l3003 with user=viewer, and it leads to PhoneCodeActivity instead of
        // straight into the live.
        phone.type("et_meeting_url", phone.server.httpsBase() + "/live?confId=l3003&user=viewer");
        phone.tap("btn_join");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof PhoneCodeActivity));
        phone.type("et_phone", "13900000005");
        phone.tap("btn_get_code");
        // lastSmsCode stays null until the server has sent a code for that number, hence the wait.
        assertTrue(phone.waitUntil(() -> phone.server.lastSmsCode("13900000005") != null));
        phone.type("et_check_code", phone.server.lastSmsCode("13900000005"));
        phone.tap("btn_verify_phone");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof PreRegisterActivity && phone.find("公司") != null));
        phone.newToasts();
        phone.tap("btn_join_live");
        // An empty form gives exactly one toast, for the missing name; the fields are then filled
        // through their labels 姓名 and 公司.
        assertEquals(List.of("姓名不能为空"), phone.newToasts());
        phone.type("姓名", "赵敏");
        phone.type("公司", "远航科技");
        phone.tap("btn_join_live");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof LivingAcitivity && phone.find("tv_live_sponsor") != null));
        // tv_live_sponsor must read 客服部 once the live opens.
        assertEquals("客服部", ((TextView) phone.find("tv_live_sponsor")).getText().toString());
    }
}
