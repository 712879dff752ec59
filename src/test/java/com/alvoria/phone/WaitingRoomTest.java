package com.alvoria.phone;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.SFUMeetingActivity;
import com.alvoria.phone.activity.WaitingRoomActivity;
import com.alvoria.phone.launch.Phone;
import com.mideto.ulink.cicem.R;

import ecm.EcmClient;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The SFU meeting and its waiting room (step 11): 设计评审 (81234570), which alice hosts; bob, on
 * its waiting-room list, waits until the host lets him in. The other side is played here through
 * the servers' own protocols.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WaitingRoomTest {
    private static final String LET_IN = "{\"event\":\"changeWaiting\",\"data\":{\"waiting\":false}}";
    private Phone phone;
    private RoomMember other;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.allowStorage();
        other = new RoomMember(phone);
    }

    @After
    public void tearDown() {
        other.leave();
        phone.stop();
    }

    private static JSONObject user(String name, String terminal, boolean waiting) throws Exception {
        return new JSONObject().put("name", name).put("uuid", terminal).put("platform", "ANDROID").put("waiting", waiting);
    }

    /** From the meeting's detail on the main screen. */
    private void joinFromDetail() throws InterruptedException {
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ConfInfoActivity && phone.scrollTo("btn_join_meeting")));
        phone.tap("btn_join_meeting");
    }

    @Test
    public void aliceHostsTheMeetingAndLetsInAParticipantWhoWaits() throws Exception {
        assertTrue(phone.screen(), phone.logIn("alice", "Alice@123"));
        assertTrue(phone.screen(), phone.waitUntil(() -> EcmClient.getInstance().isConnected() && phone.find("设计评审") != null));
        phone.tap("设计评审");
        joinFromDetail();
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof SFUMeetingActivity));
        phone.answerPermissions(true);
        // she is in once her own tile shows
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("我") != null));
        other.join("81234570", user("李强", "bob-ANDROID", true));
        phone.tap("参会人");
        // 李强 waits above the list, which counts only her
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("tv_move_in") != null && phone.find("参会人(1)") != null));
        View row = phone.find("李强");
        while (row != null && row.getId() != R.id.rv_waiting) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        assertTrue(phone.screen(), row != null);
        phone.tap("tv_move_in");
        assertTrue(other.heard.toString(), other.heard("text", "changeWaiting", "\"waiting\":false"));
        // he leaves the waiting room as the app does: the server tells everyone his new user
        other.setUser(user("李强", "bob-ANDROID", false));
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("参会人(2)") != null && phone.find("tv_move_in") == null));
        assertTrue(phone.screen(), phone.find("李强") != null);
    }

    @Test
    public void bobRenamesAndChatsInTheWaitingRoomUntilTheHostLetsHimIn() throws Exception {
        // the host is in the meeting first; her phone follows the meeting's chat
        other.join("81234570", user("王丽", "alice-ANDROID", false));
        List<String> chat = new CopyOnWriteArrayList<>();
        Socket alice = RoomMember.ecm(phone, "alice-ANDROID", "alice");
        alice.on("live-message", args -> chat.add(args[0].toString()));
        alice.emit("subscribe-message", new JSONObject(Map.of("id", "c2004", "type", "add")).toString());
        try {
            assertTrue(phone.screen(), phone.logInByCode("13800000002"));
            assertTrue(phone.screen(), phone.waitUntil(() -> EcmClient.getInstance().isConnected()));
            phone.tap("加入会议");
            phone.tap("tv_scanner_cancel");
            phone.type("et_meeting_url", "81234570");
            phone.tap("btn_join");
            joinFromDetail();
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof WaitingRoomActivity));
            phone.answerPermissions(true);
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("设计评审") != null
                    && phone.find("请稍候，主持人即将允许您入会") != null));
            String bob = other.joined("\"waiting\":true");
            phone.newToasts();
            // the screen shows at once; renaming waits until it is in the room
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.tap("修改参会人名称") && phone.find("et_name") != null));
            phone.type("et_name", "李强强");
            phone.tap("确定");
            assertTrue(other.heard.toString(), other.heard("text", "\"from\":\"system\"", "update participant", "李强强"));
            assertTrue(phone.screen(), toastShown("修改成功"));
            phone.tap("聊天");
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("et_message") != null));
            EditText input = (EditText) phone.find("et_message");
            input.setText("请让我进来");
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            // to the host, the only one who waits may write to
            assertTrue(chat.toString(), phone.waitUntil(() -> chat.stream().anyMatch(m -> m.contains("请让我进来") && m.contains(other.id))));
            // let in: his screen moves to the meeting, and he leaves the waiting room on the server under his new name
            other.says(bob, LET_IN);
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof SFUMeetingActivity));
            assertTrue(toastShown("您已被主持人移入会议"));
            assertTrue(other.heard.toString(), other.heard("text", "update participant", "李强强", "\"waiting\":false"));
        } finally {
            alice.disconnect();
        }
    }

    private boolean toastShown(String text) throws InterruptedException {
        List<String> toasts = new ArrayList<>();
        return phone.waitUntil(() -> {
            toasts.addAll(phone.newToasts());
            return toasts.contains(text);
        });
    }
}
