/*
 * Tests meeting joins by a guest who has no stored session. setUp accepts the agreement, taps the
 * login screen's join-meeting button and cancels the scanner, which leaves the manual entry
 * screen. join types a number, opens the meeting's detail in ConfInfoActivity, taps its join
 * button and waits for the display-name field, and each test carries on from that dialog. One test
 * checks that the given name shows among the participants. The other checks that an empty name is
 * refused, that the SIP conference view appears, that a keypad digit reaches the call relay, and
 * that the guest can leave.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertTrue;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.ConferenceActivity;
import com.alvoria.phone.activity.DialogActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.SipConferenceActivity;
import com.alvoria.phone.launch.Phone;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.ulink.cicem.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import ecm.EcmClient;
import owt.conference.i1;
import stubserver.CallRelay;

/** Joining meetings that need no login as a guest, from the login screen's Join meeting. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuestTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        MmkvUtils.putBoolean("agree_agreement", true);
        phone.server.setVersionCode("ANDROID", 1);
        phone.start(com.alvoria.phone.activity.SplashActivity.class);
        assertTrue(phone.waitUntil(() -> phone.top() instanceof DialogActivity));
        phone.tap("同意");
        // The wait needs the join-meeting button as well as LoginActivity, so the tap below does
        // not run before that view exists.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof LoginActivity && phone.find("btn_open_join_meeting") != null));
        phone.tap("btn_open_join_meeting");
        // Join meeting opens a scanner first; cancelling it leads to the manual entry screen that
        // join needs.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("tv_scanner_cancel") != null));
        phone.tap("tv_scanner_cancel");
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The meeting of this number, joined from its detail. */
    private void join(String number) throws InterruptedException {
        // the join goes through the presence service's connection
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("et_meeting_url") != null && EcmClient.getInstance().isConnected()));
        phone.type("et_meeting_url", number);
        phone.tap("btn_join");
        // The wait fails unless scrollTo can bring btn_join_meeting into view on the detail
        // screen.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ConfInfoActivity && phone.scrollTo("btn_join_meeting")));
        phone.tap("btn_join_meeting");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("et_displayname") != null));
    }

    @Test
    public void aGuestJoinsTheMeetingUnderTheNameHeGives() throws Exception {
        // 81234567 leads to a ConferenceActivity, while the other test's 81234571 leads to
        // SipConferenceActivity.
        join("81234567");
        phone.type("et_displayname", "访客");
        phone.tap("tv_dialog_yes");
        // button1 is the dialog's positive button shown before the permission request, and
        // answerPermissions(true) then grants that request.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("button1") != null));
        phone.tap("button1");
        phone.answerPermissions(true);
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ConferenceActivity && phone.find("full_renderer") != null));
        // The participants tab must list the name typed above, which shows the guest joined under
        // it.
        phone.tap("参会人");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("访客") != null));
    }

    @Test
    public void aGuestNamedInTheSipConferenceSeesItsCallSendsDtmfAndLeaves() throws Exception {
        join("81234571");
        // This call drains earlier toasts, so the next newToasts returns only what the empty-name
        // tap raised.
        phone.newToasts();
        phone.tap("tv_dialog_yes");
        // An empty display name is refused with a toast and the dialog stays open, so the name can
        // be typed and confirmed next.
        assertTrue(phone.newToasts().contains("用户名不能为空"));
        phone.type("et_displayname", "访客");
        phone.tap("tv_dialog_yes");
        phone.answerPermissions(true);
        // the SIP call into the conference shows in the large view
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof SipConferenceActivity && phone.find("full_renderer") != null
                && phone.find("full_renderer").getTag(R.id.render_stream) instanceof i1));
        // the guest's terminal has a call number of its own, so its keypad reaches the call switch
        String callId = phone.top().getIntent().getStringExtra("call_id");
        phone.tap("ll_numpad");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("#") != null));
        phone.tap("1");
        // The server's relay record for this call_id must hold "1", the key tapped on the keypad.
        assertTrue(phone.waitUntil(() -> "1".equals(CallRelay.dtmf(phone.server, callId))));
        phone.tap("tv_leave");
        // Leaving asks for confirmation, and the test passes once SipConferenceActivity is no
        // longer on top.
        phone.tap("tv_dialog_yes");
        assertTrue(phone.screen(), phone.waitUntil(() -> !(phone.top() instanceof SipConferenceActivity)));
    }
}
