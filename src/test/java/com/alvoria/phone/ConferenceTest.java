/*
 * Covers the in-meeting screen of room 81234567, hosted by the logged-in user. setUp waits for the
 * ECM connection and the meeting list, joins from the info screen, accepts the explanation and
 * permissions, and waits for the video renderer. A second terminal joins the room only when a test
 * calls otherJoins, and tearDown makes it leave only in that case. Tests check the screen and also
 * what that terminal hears: participant, stream and text entries.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.ConferenceActivity;
import com.alvoria.phone.activity.FeedbackActivity;
import com.alvoria.phone.launch.Phone;
import com.mideto.ulink.cicem.R;

import ecm.EcmClient;

import io.socket.client.Socket;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The in-meeting MCU screen (step 10): alice joins 产品周会 (81234567), which she hosts; 李强 is a second terminal played here through the servers' own protocols. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConferenceTest {
    private Phone phone;
    /** 李强's terminal, the second in the room. */
    private RoomMember other;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.allowStorage();
        assertTrue(phone.screen(), phone.logIn("alice", "Alice@123"));
        assertTrue(phone.screen(), phone.waitUntil(() -> EcmClient.getInstance().isConnected() && phone.find("产品周会") != null));
        phone.tap("产品周会");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ConfInfoActivity && phone.scrollTo("btn_join_meeting")));
        phone.tap("btn_join_meeting");
        // the meeting needs camera and microphone: the app says why, then asks
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ConferenceActivity && phone.find("确定") != null));
        phone.tap("确定");
        phone.answerPermissions(true);
        // she is in once the meeting's video shows
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("full_renderer") != null));
    }

    @After
    public void tearDown() {
        // Only tests that called otherJoins have a member to remove.
        if (other != null) {
            other.leave();
        }
        phone.stop();
    }

    /** 李强's terminal joins the meeting's room. */
    private void otherJoins() throws Exception {
        other = new RoomMember(phone);
        // The uuid matches the one that the first test registers on the ECM socket for the same
        // user.
        other.join("81234567", new JSONObject().put("name", "李强").put("uuid", "bob-ANDROID").put("platform", "ANDROID"));
    }

    /** 李强 sends a text to everyone else in the room: alice. */
    private void otherSays(String message) {
        // The message is sent unchanged, so callers pass whole event JSON such as
        // {"event":"allMute","data":""}.
        other.says("all", message);
    }

    private boolean selected(String button) {
        // The state sits on the button's first child. Selected means the device is off: after the
        // microphone tap, the other terminal hears audio inactive.
        return ((ViewGroup) phone.find(button)).getChildAt(0).isSelected();
    }

    @Test
    public void aliceSeesTheOtherParticipantJoinAndItsChatThenLeavesForFeedback() throws Exception {
        phone.tap("参会人");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("王丽") != null));
        otherJoins();
        // The participant count label reads 2 once the second terminal is listed.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("参会人(2)") != null && phone.find("李强") != null));
        phone.tap("更多");
        phone.tap("tv_open_chat");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("et_message") != null));
        // 李强's phone, registered with the ECM server, sends the meeting's chat to the meeting's subscribers
        Socket bob = RoomMember.ecm(phone, "bob-ANDROID", "bob");
        try {
            // The chat message names the live id c2001 and the other member's id as sender, and
            // must appear in the open chat.
            bob.emit("live-message", new JSONObject(Map.of("live_id", "c2001", "from_id", other.id, "from", "李强", "msg", "大家好")).toString());
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("大家好") != null));
        } finally {
            // The socket is disconnected even when the wait fails.
            bob.disconnect();
        }
        phone.tap("tv_leave");
        // the screen closes 2 s after she leaves, the meeting's end answered or not; Robolectric's
        // clock skips that wait, so her leave reaches the server (李强 hears it) before the phone runs on
        phone.find("确定").performClick();
        // Polls with wall-clock time and Thread.sleep for at most 10 s without driving the phone.
        // It stops early once a leave action is heard; the assertion below then prints the heard
        // list if none came.
        for (long end = System.currentTimeMillis() + 10000; !other.heard.toString().contains("\"action\":\"leave\"") && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
        }
        assertTrue(other.heard.toString(), other.heard("participant", "\"action\":\"leave\""));
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof FeedbackActivity));
    }

    @Test
    public void theInvitesQrCodeGoesOnTheClipboardAsAnImageThatOtherAppsCanOpen() throws Exception {
        phone.tap("参会人");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("tv_invite") != null));
        phone.tap("tv_invite");
        phone.tap("tv_copy_arcode");
        // The toast text is read from the app's own string resource, so it follows the resource's
        // text.
        assertTrue(phone.toastShown(phone.top().getString(R.string.copy_qrcode_to_clipboard)));
        ClipboardManager clipboard = (ClipboardManager) phone.top().getSystemService(Context.CLIPBOARD_SERVICE);
        Uri image = clipboard.getPrimaryClip().getItemAt(0).getUri();
        // The copied image must be a content: uri, and reading it must yield at least one byte, so
        // another app can open it.
        assertEquals(image.toString(), "content", image.getScheme());
        assertTrue(phone.top().getContentResolver().openInputStream(image).read() != -1);
    }

    @Test
    public void aLostNetworkAndItsReturnAreToldInTheMeeting() throws Exception {
        // Drains older toasts before the network drops.
        phone.newToasts();
        phone.network("none");
        assertTrue(phone.toastShown("网络连接已断开"));
        phone.network("wifi");
        assertTrue(phone.toastShown("网络已切换"));
    }

    @Test
    public void aScreenShareReachesTheOtherParticipantOnlyWithConsentAndEndsWhenStoppedLeavingNoFloatingWindow() throws Exception {
        otherJoins();
        phone.newToasts();
        phone.tap("更多");
        phone.tap("tv_screen_sharing");
        // Refusing the screen-capture consent gives a toast, and the share is then started again.
        phone.answerPermissions(false);
        assertTrue(phone.toastShown("录屏权限被拒绝"));
        phone.tap("更多");
        phone.tap("tv_screen_sharing");
        // the system's consent, then drawing over other apps (the floating window)
        phone.answerPermissions(true);
        phone.answerPermissions(true);
        assertTrue(other.heard.toString(), other.heard("stream", "\"action\":\"add\"", "screen-cast"));
        String share = null;
        for (String h : other.heard) {
            // Keeps the id of the last screen-cast stream; substring(7) strips the 7-character
            // "stream " prefix before parsing.
            share = h.startsWith("stream ") && h.contains("screen-cast") ? new JSONObject(h.substring(7)).getJSONObject("data").getString("id") : share;
        }
        // Exactly one heard entry mentions screen-cast, so the share was announced once.
        assertEquals(1, other.heard.stream().filter(h -> h.contains("screen-cast")).count());
        phone.tap("更多");
        phone.tap("tv_screen_sharing");
        // Stopping the share removes the stream with that same id.
        assertTrue(other.heard.toString(), other.heard("stream", "\"action\":\"remove\"", share));
        // the meeting left, no floating window stays over the feedback form
        phone.tap("tv_leave");
        phone.tap("确定");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof FeedbackActivity));
        assertNull(phone.screen(), phone.find("chro_chat_time"));
    }

    /** The meeting settings open, with the extend-time dialog. */
    private void openExtension() throws InterruptedException {
        phone.tap("更多");
        phone.tap("tv_open_meeting_settings");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("tv_longer_time") != null));
        phone.tap("tv_longer_time");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("et_longer_time") != null));
    }

    @Test
    public void anExtensionTooLongForANumberIsRefusedAsOutOfRange() throws Exception {
        openExtension();
        // Eleven digits exceed Integer.MAX_VALUE (2147483647), and the dialog refuses the value
        // while the meeting screen stays.
        phone.type("et_longer_time", "99999999999");
        phone.tap("确定");
        assertTrue(phone.toastShown("时间范围无效"));
        assertTrue(phone.screen(), phone.top() instanceof ConferenceActivity);
    }

    @Test
    public void anExtensionShowsTheNewEndTimeInTheSettings() throws Exception {
        openExtension();
        // The end time is read before extending, and the expected value is derived from it.
        String end = ((TextView) phone.find("tv_end_time")).getText().toString();
        phone.type("et_longer_time", "30");
        phone.tap("确定");
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Minute precision: an end of 10:00 is expected to read 10:30, with the date rolling over
        // past midnight.
        String later = minutes.format(minutes.parse(end).getTime() + 30 * 60_000L);
        assertTrue(phone.screen(), phone.waitUntil(() -> later.equals(((TextView) phone.find("tv_end_time")).getText().toString())));
    }

    @Test
    public void aliceMutesAndRenamesHerselfAndTheServerTellsTheOtherParticipant() throws Exception {
        otherJoins();
        phone.tap("麦克风");
        // The microphone button turns selected, and the server reports alice's audio as inactive
        // to the other terminal.
        assertTrue(selected("ll_mic_switch"));
        assertTrue(other.heard.toString(), other.heard("stream", "\"action\":\"update\"", "\"audio\":\"inactive\""));
        phone.tap("更多");
        phone.tap("tv_rename_participant");
        phone.type("et_name", "王丽丽");
        phone.tap("完成");
        // the server tells everyone of the participant's new user, alice tells the others her new name
        assertTrue(other.heard.toString(), other.heard("text", "\"from\":\"system\"", "update participant", "王丽丽"));
        assertTrue(other.heard.toString(), other.heard("text", "changeName", "王丽丽"));
        assertTrue(phone.toastShown("修改成功"));
    }

    @Test
    public void theOtherParticipantsTextsChangeAlicesScreenByTheMeetingsRules() throws Exception {
        phone.tap("参会人");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("王丽") != null));
        otherJoins();
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("李强") != null));
        // the host keeps her microphone when a participant mutes all; a rename shows in the list
        phone.newToasts();
        // A mute-all from a non-host leaves the host's microphone on and shows no mute toast.
        otherSays("{\"event\":\"allMute\",\"data\":\"\"}");
        // The rename uses the other member's id, so the list entry becomes the new name.
        otherSays("{\"event\":\"changeName\",\"data\":" + new JSONObject(Map.of("id", other.id, "name", "李总")) + "}");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("李总") != null));
        assertFalse(selected("ll_mic_switch"));
        assertFalse(phone.newToasts().contains("您已被主持人禁麦"));
        // alice makes 李总 the host; then his mute-all mutes her
        View row = phone.find("李总");
        // Walks up from the name's view to the first ancestor that holds the row's more button.
        while (row.findViewById(R.id.iv_more) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_more).performClick();
        phone.settle();
        phone.tap("tv_set_host");
        phone.tap("确定");
        // The mute-all control disappears once she is no longer host.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("tv_all_mute") == null));
        otherSays("{\"event\":\"allMute\",\"data\":\"\"}");
        // Now that the sender is host, mute-all gives the toast and turns her microphone off.
        assertTrue(phone.toastShown("您已被主持人禁麦"));
        assertTrue(selected("ll_mic_switch"));
        assertTrue(other.heard.toString(), other.heard("stream", "\"action\":\"update\"", "\"audio\":\"inactive\""));
        // publishing off: she becomes an onlooker, her stream goes
        otherSays("{\"event\":\"pubOff\"}");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("退出旁听") != null));
        // Becoming an onlooker turns off both camera and microphone, and her stream is removed.
        assertTrue(selected("ll_cam_switch") && selected("ll_mic_switch"));
        assertTrue(other.heard.toString(), other.heard("stream", "\"action\":\"remove\""));
    }
}
