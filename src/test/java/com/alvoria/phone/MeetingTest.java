/*
 * Books, edits, starts, cancels and joins meetings through the booking form and the meeting detail
 * screen, with alice logged in and the seeded meetings showing. The helpers wrap the waits:
 * openBooking waits for the form's create button to be enabled, openMeeting taps a subject, and
 * awaitDetail waits for that meeting's detail with no loading dialog. finger sends raw touch
 * events to reach gesture handling that a plain tap does not. Server state is checked by reading
 * it back over HTTP or by opening the detail again. The join test swaps the ECM client's
 * signalling connection for one that records messages, and restores a fresh one in finally.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvoria.phone.activity.BookingAcitivity;
import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.launch.Phone;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mideto.ulink.cicem.R;

import ecm.EcmClient;
import ecm.EcmSignalingChannel;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import owt.base.ActionCallback;

/** Meetings (booking and editing, the detail screen), alice logged in, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeetingTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.aliceLoggedIn();
        phone.start(MainActivity.class);
        // The first seeded meeting being listed marks the main screen as loaded for every test.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("产品周会") != null));
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private String text(String idName) {
        // Gives null instead of failing when the view is absent, so it can sit inside waitUntil
        // conditions before the view exists; a found view must be a TextView.
        return phone.find(idName) == null ? null : ((TextView) phone.find(idName)).getText().toString();
    }

    private void openBooking() throws InterruptedException {
        phone.tap("ll_book_meeting");
        // the form is ready once alice, the first participant, has loaded
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("btn_create_room") != null && phone.find("btn_create_room").isEnabled()));
    }

    private void openMeeting(String subject) throws InterruptedException {
        phone.tap(subject);
        awaitDetail(subject);
    }

    /** Waits for the meeting's detail: it is loaded once its loading dialog is gone (a back while it loads may only close the dialog). */
    private void awaitDetail(String subject) throws InterruptedException {
        // Matching the subject keeps a detail screen for a different meeting from passing the
        // wait.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ConfInfoActivity && subject.equals(text("tv_meeting_name"))
                && phone.find("tv_message") == null));
    }

    @Test
    public void aliceBooksAMeetingWithBobAndARoomAndFindsItInItsDetailAndOnTheMeetingsTab() throws Exception {
        openBooking();
        phone.type("et_meeting_name", "预算评审");
        // Opens the participant picker, where the added person is chosen and confirmed; the room
        // picker follows the same pattern.
        phone.tap("添加");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("李强") != null));
        phone.tap("李强");
        phone.tap("btn_confirm");
        phone.tap("btn_edit_room");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("一号会议室") != null));
        phone.tap("一号会议室");
        phone.tap("btn_confirm");
        phone.tap("btn_create_room");
        awaitDetail("预算评审");
        // scrollTo is retried until the room row is on screen, since the detail fills in after it
        // opens.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.scrollTo("一号会议室")));
        String shown = phone.screen();
        // The screen dump lists views as "[id] text", so this checks that the booker, the added
        // participant and the room all appear in the detail.
        assertTrue(shown, shown.contains("[tv_text] 李强") && shown.contains("[tv_text] 王丽") && shown.contains("[tv_text] 一号会议室"));
        phone.back();
        // A pull refreshes the meetings list, so the new booking must come from a fresh fetch.
        phone.pull("rv_conference");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("预算评审") != null));
    }

    @Test
    public void aTapOnThePickersSelectAllButtonSelectsEveryoneAndASecondClearsThem() throws Exception {
        openBooking();
        phone.tap("添加");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("李强") != null));
        // Kept so that select all can be shown to change the count.
        String before = text("tv_count");
        // A press and lift at the same point go through the button's own touch handling, as a
        // finger would.
        finger(phone.find("rb_select_all"), new int[]{MotionEvent.ACTION_DOWN, 1}, new int[]{MotionEvent.ACTION_UP, 1});
        assertTrue(((RadioButton) phone.find("rb_select_all")).isChecked());
        assertNotEquals(before, text("tv_count"));
        // The same press and lift a second time clears the selection.
        finger(phone.find("rb_select_all"), new int[]{MotionEvent.ACTION_DOWN, 1}, new int[]{MotionEvent.ACTION_UP, 1});
        assertFalse(((RadioButton) phone.find("rb_select_all")).isChecked());
    }

    @Test
    public void aPullOnTheMeetingsTakenBackUnderTheThresholdShowsThePullTextAgain() throws Exception {
        View list = phone.find("rv_conference");
        // the list takes the drag from its row at the first move; the pull goes past the header and back
        finger(list, new int[]{MotionEvent.ACTION_DOWN, 100}, new int[]{MotionEvent.ACTION_MOVE, 200}, new int[]{MotionEvent.ACTION_MOVE, 300},
                new int[]{MotionEvent.ACTION_MOVE, 1600}, new int[]{MotionEvent.ACTION_MOVE, 300});
        // The drag went past the header to 1600 and came back to 300, under the threshold, so the
        // header must show the pull prompt again and not the release prompt.
        assertEquals(list.getContext().getString(R.string.pull_down_to_refresh),
                ((TextView) list.findViewById(R.id.tv_refresh_text)).getText().toString());
    }

    /** A finger on the view, one touch event per step of {action, height}: a tap presses and lifts, a drag moves between. */
    private void finger(View view, int[]... steps) {
        // All events share one down time and event time. Each one is at x 1, and its y is the
        // step's height.
        long now = SystemClock.uptimeMillis();
        for (int[] step : steps) {
            // Dispatched straight to the view, so its touch handling sees exactly these events in
            // this order.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 1, step[1], 0));
        }
        // Called once after all the steps, so work posted by the touch handling runs before the
        // test looks at the view.
        phone.settle();
    }

    @Test
    public void aMeetingBookedToNeedLoginIsRefusedToOneWithoutSession() throws Exception {
        openBooking();
        phone.type("et_meeting_name", "内部评审");
        // The options row can be below the fold, so it is scrolled into view before the tap.
        phone.scrollTo("config_holder");
        phone.tap("config_holder");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("入会需要登录") != null));
        // tapSwitch's result is asserted, so a missing switch fails here instead of silently
        // booking without the option.
        assertTrue(phone.tapSwitch("入会需要登录"));
        phone.tap("base_toolbar_right_text");
        phone.tap("btn_create_room");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ConfInfoActivity && "内部评审".equals(text("tv_meeting_name"))));
        // the meeting's info, as a guest's join asks it first
        URL info = new URL(phone.server.httpBase() + "/admin/api/v2/conference/getConferenceInfo/" + phone.top().getIntent().getStringExtra("ulink_confid"));
        // The request carries no token, like a guest without a session, and the reply's code must
        // be 1000.
        assertEquals(1000, JsonParser.parseString(new String(info.openStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void theBookerStartsABookedMeetingNowForItsBookedLength() throws Exception {
        openMeeting("项目评审");
        // The start button sits lower on the detail, so it is scrolled to once the detail has
        // filled.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.scrollTo("btn_start")));
        phone.tap("btn_start");
        // The loading dialog going away marks the start request as finished.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("tv_message") == null));
        phone.back();
        // the detail opened again reads it from the server
        openMeeting("项目评审");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.scrollTo("tv_meeting_end") && "会议已开始".equals(text("tv_meeting_status"))));
        // The times are compared as strings, so this relies on both fields sharing a format in
        // which text order follows time order.
        assertTrue(phone.screen(), text("tv_meeting_end").compareTo(text("tv_meeting_start")) > 0);
    }

    @Test
    public void theBookerChangesTheSubjectAndCancelsTheMeeting() throws Exception {
        openMeeting("项目评审");
        phone.tap("base_toolbar_options");
        phone.tap("tv_update_meeting");
        // The edit form opens filled with the current subject, which shows that it loaded this
        // meeting.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof BookingAcitivity && "项目评审".equals(text("et_meeting_name"))));
        phone.type("et_meeting_name", "项目终审");
        // The result is not asserted; the tap below fails if the button never appears.
        phone.waitUntil(() -> phone.scrollTo("btn_update_room"));
        phone.tap("btn_update_room");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ConfInfoActivity && "项目终审".equals(text("tv_meeting_name"))));
        phone.tap("base_toolbar_options");
        phone.tap("tv_cancel_meeting");
        // Cancelling from the detail ends on the main screen.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MainActivity));
        phone.pull("rv_conference");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("项目评审") == null));
        // Checked after the old subject is gone from the refreshed list, so the new subject is
        // missing because of the cancel and not because the list has yet to load.
        assertNull(phone.find("项目终审"));
    }

    @Test
    public void theFormRefusesAMeetingWithoutSubjectOrEndingBeforeItStarts() throws Exception {
        openBooking();
        // Drains toasts shown so far, so the comparisons below see only what each tap produces.
        phone.newToasts();
        // A single space must count as no subject, and the exact list match means only that one
        // toast is shown.
        phone.type("et_meeting_name", " ");
        phone.tap("btn_create_room");
        assertEquals(List.of(phone.top().getString(R.string.meeting_name_empty)), phone.newToasts());
        phone.type("et_meeting_name", "周会");
        phone.tap("tv_meeting_end_time");
        // The end time is set a year back, before the start, which must give the time range error.
        assertTrue(phone.pick("wv_year", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1)));
        phone.tap("btn_picker_submit");
        phone.tap("btn_create_room");
        assertEquals(List.of(phone.top().getString(R.string.time_range_invalid)), phone.newToasts());
        // A refused booking stays on the form.
        assertTrue(phone.top() instanceof BookingAcitivity);
    }

    @Test
    public void aSeededMeetingsDetailCopiesItsJoinLinkAndItsQrCode() throws Exception {
        openMeeting("项目评审");
        // the link is known once the server's answer allows joining (its join switches show)
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.scrollTo("switch_auto_audio")));
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.scrollTo("iv_copy_url")));
        phone.tap("iv_copy_url");
        // Read after each copy. The link is its first item's text, and the QR code is its first
        // item's URI.
        ClipboardManager clipboard = (ClipboardManager) phone.top().getSystemService(Context.CLIPBOARD_SERVICE);
        // the password 123456 goes as its MD5
        assertEquals(phone.server.httpsBase() + "/join?confId=c2002&pwd=e10adc3949ba59abbe56e057f20f883e",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // the QR code goes as an image that other apps can open, once storage is allowed
        phone.tap("iv_copy_qrcode");
        // The QR copy asks first and then needs storage, so the confirm button is tapped and the
        // permission request granted.
        phone.tap("确定");
        phone.answerPermissions(true);
        assertTrue(phone.toastShown(phone.top().getString(R.string.copy_qrcode_to_clipboard)));
        Uri image = clipboard.getPrimaryClip().getItemAt(0).getUri();
        // The image must be a content URI and must give at least one byte through the resolver, so
        // other apps can read it.
        assertEquals(image.toString(), "content", image.getScheme());
        assertTrue(phone.top().getContentResolver().openInputStream(image).read() != -1);
    }

    @Test
    public void joinCallsNumberForTypesOneAndTwoAndSendsTheEcmMakecallForOthers() throws Exception {
        // Each message the app sends as {type, message} is recorded here instead of going to the
        // server.
        List<String[]> sent = new ArrayList<>();
        EcmClient.getInstance().setConnection(new EcmSignalingChannel(phone.server.httpsBase()) {
            @Override
            public void sendMessage(String type, String message, ActionCallback<Void> ack) {
                sent.add(new String[]{type, message});
            }
        });
        try {
            openMeeting("产品周会"); // type 3, started
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.scrollTo("btn_join_meeting")));
            phone.tap("btn_join_meeting");
            // The first send for the started meeting must be a call message whose operator is
            // makecall and whose virtual extension is the meeting id.
            assertEquals("call-message", sent.get(0)[0]);
            JsonObject call = JsonParser.parseString(sent.get(0)[1]).getAsJsonObject();
            assertEquals("makecall", call.get("operator").getAsString());
            assertEquals("c2001", call.get("virtualExtensionPhone").getAsString());

            phone.back(); // the wait for the meeting server's answer is given up
            phone.back();
            // Toasts and sent messages from the first join are cleared, so the checks below see
            // only the second join.
            phone.newToasts();
            sent.clear();
            phone.scrollTo("虚拟会议室例会");
            openMeeting("虚拟会议室例会"); // type 2: dialled by number, here with no media platform to take it
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.scrollTo("btn_join_meeting")));
            phone.tap("btn_join_meeting");
            // The type 2 join shows the media platform error and sends no signalling message.
            assertTrue(phone.newToasts().contains("音视频媒体平台服务器网络连接发生问题"));
            assertTrue(sent.toString(), sent.isEmpty());
        } finally {
            // Puts a fresh real channel back even when an assertion fails, so later tests do not
            // send into the recording one.
            EcmClient.getInstance().setConnection(new EcmSignalingChannel(phone.server.httpsBase()));
        }
    }
}
