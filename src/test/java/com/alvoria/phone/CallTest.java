/*
 * Drives the logged-in phone through point-to-point and conference calls, while a RoomMember plays
 * the remote terminal in the cm room. The test injects switch call events with send, and waits
 * with heard/find for the events the switch relays back. setUp logs in, waits until the call
 * client is registered, then joins bob to "cm-1". tearDown makes bob leave before the phone stops.
 * Each test alternates taps on the phone with events from bob. Its assertions read the JSON text
 * messages that the terminal collects in its heard list.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import app.CallManager;
import cm.model.call.RegisterStatus;
import ecm.EcmClient;

import com.alvoria.phone.activity.SipConferenceActivity;
import com.alvoria.phone.activity.UserInfoActivity;
import com.alvoria.phone.launch.Phone;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mideto.cmview.view.P2PCallActivity;

import java.util.List;

import stubserver.CallRelay;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * Point-to-point calls between alice's phone and bob's terminal, which the test plays as the
 * app's registrar does: a member of the cm room, speaking call events with the switch "system".
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallTest {
    /**
     * The simulated app under test, built anew for every test in setUp.
     */
    private Phone phone;
    /** Bob's terminal in the cm room, as his call registrar joins it. */
    private RoomMember bob;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.allowStorage();
        // Permissions are granted before login, so the call screens already find microphone and
        // camera permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        assertTrue(phone.screen(), phone.logIn("alice", "Alice@123"));
        // The null check runs before getStatus, so the wait tolerates the moment before the call
        // client exists.
        assertTrue(phone.waitUntil(() -> CallManager.getInstance().getClient() != null
                && CallManager.getInstance().getClient().getStatus() == RegisterStatus.CONNECTED));
        bob = new RoomMember(phone);
        // The uri 8002 is bob's number, and the name is what alice's call screen shows as the
        // caller, as the tv_audio_call_user checks expect.
        bob.join("cm-1", new JSONObject().put("name", "李强").put("uri", "8002"));
    }

    @After
    public void tearDown() {
        // Bob leaves the room before the phone is stopped.
        bob.leave();
        phone.stop();
    }

    /** Bob's terminal sends the switch a call event: this call (a OneCall) as the action. */
    private void send(String action, String callId, int code, JsonObject call) throws Exception {
        // Every event from the default terminal goes through the general overload with bob as
        // sender.
        send(bob, action, callId, code, call);
    }

    private void send(RoomMember who, String action, String callId, int code, JsonObject call) throws Exception {
        // The copy keeps the caller's object unchanged; callin in the contact-card test is sent
        // twice, first as 180 then as bye. A null call becomes an empty body.
        call = call == null ? new JsonObject() : call.deepCopy();
        call.addProperty("action", action);
        call.addProperty("callid", callId);
        // A code of 0 means the event carries no code field. The outgoing "call" has none, while
        // answers carry 180, 200 or 301.
        if (code != 0) {
            call.addProperty("code", code);
        }
        // The envelope is {"event":"call-event","data":{...,"action","callid"[,"code"]}}, said to
        // "system" as the switch's peer.
        JsonObject event = new JsonObject();
        event.addProperty("event", "call-event");
        event.add("data", call);
        who.says("system", event.toString());
    }

    /** Bob calls alice's number, as CallManager.makeCall does. */
    private void callAlice(String callId) throws Exception {
        // Asks for an audio-only call to 8001, alice's number, with no bridge.
        send("call", callId, 0, JsonParser.parseString("{\"data\":{\"uri\":\"8001\",\"bridge\":false,"
                + "\"media\":{\"audio\":true,\"video\":false},\"params\":\"\"}}").getAsJsonObject());
    }

    /** Waits for the switch to tell bob this of the call; its OneCall. */
    private JsonObject heard(String action, String callId, int code) throws InterruptedException {
        return heard(bob, action, callId, code);
    }

    private JsonObject heard(RoomMember who, String action, String callId, int code) throws InterruptedException {
        // The failure message prints everything heard so far, so a timeout shows which events did
        // arrive.
        assertTrue(action + " " + code + " of " + callId + " in " + who.heard, phone.waitUntil(() -> find(who, action, callId, code) != null));
        // Looked up again because waitUntil only reports whether the condition came true.
        return find(who, action, callId, code);
    }

    /**
     * Scans in arrival order and returns the first match. A null callId matches any call and a
     * code of 0 matches any code; so heard("callin", null, 0) yields the first callin whatever id
     * the switch gave it.
     */
    private JsonObject find(RoomMember who, String action, String callId, int code) {
        for (String h : who.heard) {
            // Entries of other kinds are skipped; only "text " entries hold call events.
            if (!h.startsWith("text ")) {
                continue;
            }
            // the OneCall of a call event the switch told bob's terminal
            JsonObject c = JsonParser.parseString(JsonParser.parseString(h.substring("text ".length())).getAsJsonObject()
                    .get("message").getAsString()).getAsJsonObject().getAsJsonObject("data");
            // has("code") is tested before getAsInt, so events without a code are skipped instead
            // of failing.
            if (action.equals(c.get("action").getAsString()) && (callId == null || callId.equals(c.get("callid").getAsString()))
                    && (code == 0 || c.has("code") && c.get("code").getAsInt() == code)) {
                return c;
            }
        }
        return null;
    }

    private String text(String idName) {
        // Gives null when the view is absent, so predicates written as "李强".equals(text(...)) stay
        // false instead of throwing.
        return phone.find(idName) == null ? null : ((TextView) phone.find(idName)).getText().toString();
    }

    @Test
    public void anIncomingCallRingsIsAnsweredAndEndsWhenTheCallerHangsUp() throws Exception {
        callAlice("c1");
        // The switch acknowledges bob's call with calling 200 before alice's phone answers 180.
        heard("calling", "c1", 200);
        // alice's phone rings: her CallManager answers 180, the call screen offers to answer
        heard("call_resp", "c1", 180);
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof P2PCallActivity && "李强".equals(text("tv_audio_call_user"))));
        phone.tap("btn_audio_accept");
        // Tapping accept makes alice's side answer the call with 200.
        heard("call_resp", "c1", 200);
        assertTrue(phone.screen(), phone.waitUntil(() -> "李强".equals(text("tv_username")) && phone.find("iv_hangup").isShown()));
        // Drains earlier toasts, so the final assertion sees only the toast caused by the hang-up.
        phone.newToasts();
        // The caller's bye needs no call body, so only action, callid and code are sent.
        send("bye", "c1", 200, null);
        assertTrue(phone.screen(), phone.waitUntil(() -> !(phone.top() instanceof P2PCallActivity)));
        assertEquals(List.of("对方已挂断"), phone.newToasts());
    }

    @Test
    public void aCallFromTheContactCardEndsWhenTheCalleeRejects() throws Exception {
        phone.tap("通讯录");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("李强") != null));
        phone.tap("李强");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof UserInfoActivity && phone.find("bob@example.com") != null));
        phone.tap("ll_audio_call");
        // The switch assigns the id of alice's outgoing call, so it is read from the first callin
        // bob hears.
        JsonObject callin = heard("callin", null, 0);
        String callId = callin.get("callid").getAsString();
        // The caller's first info entry carries alice's number, 8001.
        assertEquals("8001", callin.getAsJsonObject("call").getAsJsonObject("caller").getAsJsonArray("info").get(0).getAsJsonObject()
                .getAsJsonObject("userInfo").get("uri").getAsString());
        // bob's phone rings, then he declines: his CallManager sends the call back as 180, then as bye
        send("call_resp", callId, 180, callin);
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof P2PCallActivity && "等待对方接听".equals(text("tv_audio_calling"))));
        // Clears toasts shown while ringing, so only the rejection toast is compared.
        phone.newToasts();
        send("bye", callId, 200, callin);
        // Ending the call returns to the contact card it was started from.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof UserInfoActivity));
        assertEquals(List.of("对方已拒绝"), phone.newToasts());
    }

    @Test
    public void aCallWhileThePhoneRingsIsAnsweredBusy() throws Exception {
        callAlice("c1");
        heard("call_resp", "c1", 180);
        callAlice("c2");
        // A second call arriving while c1 rings is answered with 301, and the ringing screen stays
        // up.
        heard("call_resp", "c2", 301);
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof P2PCallActivity));
        // Ending c1 closes the call screen; c2 needs no bye after its 301.
        send("bye", "c1", 200, null);
        assertTrue(phone.screen(), phone.waitUntil(() -> !(phone.top() instanceof P2PCallActivity)));
    }

    @Test
    public void aNumberAddedInACallMakesItAConferenceThatTheCalledTerminalAnswersIntoAndThatEndsForTheLastLeft() throws Exception {
        // A second terminal, number 8003, in the same room; the finally block makes it leave even
        // when an assertion fails.
        RoomMember carol = new RoomMember(phone);
        carol.join("cm-1", new JSONObject().put("name", "张敏").put("uri", "8003"));
        try {
            callAlice("c1");
            heard("call_resp", "c1", 180);
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof P2PCallActivity && "李强".equals(text("tv_audio_call_user"))));
            phone.tap("btn_audio_accept");
            heard("call_resp", "c1", 200);
            // her screen shows the call's controls once the switch has acknowledged her answer (bob may hear it first)
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("iv_more") != null));
            // alice adds 张敏 from the call's more-menu
            phone.tap("iv_more");
            phone.tap("iv_add_people");
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("研发部") != null));
            phone.tap("研发部");
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("张敏") != null));
            phone.tap("张敏");
            // bob's call goes over to the conference room, and 张敏's terminal is called from it
            JsonObject going = heard("conferenceing", "c1", 200);
            // The room number is the callURI of the first called entry in bob's conferenceing
            // event.
            String room = going.getAsJsonObject("call").getAsJsonObject("called").getAsJsonArray("info").get(0).getAsJsonObject().get("callURI").getAsString();
            JsonObject callin = heard(carol, "callin", null, 0);
            // Carol's terminal must be called from that same room.
            assertEquals(room, callin.getAsJsonObject("call").getAsJsonObject("caller").getAsJsonArray("info").get(0).getAsJsonObject().get("callURI").getAsString());
            // alice's phone is in that room: 张敏, answering, finds her there
            send(carol, "call_resp", callin.get("callid").getAsString(), 200, callin);
            // A separate member joins the conference room as carol's side of it.
            RoomMember inRoom = new RoomMember(phone);
            inRoom.join(room, new JSONObject().put("name", "张敏").put("uri", "8003"));
            try {
                // Backslashes are removed because the name sits inside escaped JSON strings in the
                // heard entries.
                assertTrue(inRoom.heard.toString(), phone.waitUntil(() -> inRoom.heard.toString().replace("\\", "").contains("\"name\":\"王丽\"")));
                phone.tap("tv_dismiss");
                phone.tap("iv_hangup");
                assertTrue(phone.screen(), phone.waitUntil(() -> !(phone.top() instanceof P2PCallActivity)));
                // bob hangs up too: 张敏, left alone in the call, is told it ended
                send("bye", "c1", 200, null);
                // Carol's own call id is matched with any code.
                heard(carol, "bye", callin.get("callid").getAsString(), 0);
            } finally {
                // The inner finally leaves the conference room before the outer one takes carol
                // out of cm-1.
                inRoom.leave();
            }
        } finally {
            carol.leave();
        }
    }

    @Test
    public void aSipConferenceJoinedByNumberJoinsItsRoomAndItsKeypadSendsDtmf() throws Exception {
        phone.tap("加入会议");
        phone.tap("取消");
        // the join goes through the presence service's connection
        assertTrue(phone.waitUntil(() -> phone.find("et_meeting_url") != null && EcmClient.getInstance().isConnected()));
        // The conference number that the whole test follows, up to the tv_meeting_id check.
        phone.type("et_meeting_url", "81234571");
        phone.tap("btn_join");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("btn_join_meeting") != null && phone.find("华为会议") != null));
        phone.tap("btn_join_meeting");
        // the ECM answers joinemcu2sip: the SIP conference screen joins the room of that number
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof SipConferenceActivity
                && "81234571".equals(text("tv_meeting_id")) && phone.find("ll_mic_switch").isClickable()));
        // The call id comes from the screen's intent and is the key for the stub server's DTMF
        // record.
        String callId = phone.top().getIntent().getStringExtra("call_id");
        phone.tap("ll_numpad");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("#") != null));
        phone.tap("1");
        phone.tap("#");
        // "1#" shows that both keys reached the relay in the order they were tapped.
        assertTrue(phone.waitUntil(() -> "1#".equals(CallRelay.dtmf(phone.server, callId))));
    }
}
