/*
 * Covers the ways a logged-in user reaches a meeting. setUp logs in as alice, then waits for the
 * presence connection and for the meeting titled 产品周会 on the home list. openJoin cancels the
 * scanner to reach the manual join screen. joinReaches taps join and waits until ConfInfoActivity
 * shows the expected subject. The tests feed that screen a number with a password, a link, a QR
 * picture picked from storage and a base64 deep link. They also check that a number with no
 * meeting is dialled through CallManager, that the self-check's three indicators succeed, and that
 * the web page bridge refuses MainActivity but opens RouterActivity.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.ManualJoinActivity;
import com.alvoria.phone.activity.SelfCheckActivity;
import com.alvoria.phone.activity.WebActivity;
import com.alvoria.phone.launch.Phone;
import com.alvoria.phone.view.CustomWebView;
import com.alvoria.phone.view.StatusSwitch;
import com.mideto.ulink.cicem.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.CallManager;
import app.callback.CallListener;

import cm.model.call.OneCall;

import ecm.EcmClient;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Joining a meeting by number, link, QR picture and deep link, the network self-check, alice logged in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JoinTest {
    /**
     * The rule gives each test a fresh directory for the generated QR picture and deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // allowStorage comes before logIn; LoginTest shows that a phone without it is sent to the
        // all-files access page on its first login.
        phone.allowStorage();
        assertTrue(phone.screen(), phone.logIn("alice", "Alice@123"));
        assertTrue(phone.screen(), phone.waitUntil(() -> EcmClient.getInstance().isConnected()));
        // Waiting for this meeting title means the home list has loaded before any join flow
        // starts.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("产品周会") != null));
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private void openJoin() throws InterruptedException {
        // The join button opens the scanner first, and tv_self_check appearing after cancel is the
        // sign that the manual screen is ready.
        phone.tap("加入会议");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("tv_scanner_cancel") != null));
        phone.tap("tv_scanner_cancel");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("tv_self_check") != null));
    }

    private void joinReaches(String subject) throws InterruptedException {
        phone.tap("btn_join");
        // The subject is compared with tv_meeting_name's text, so joinReaches also fails when the
        // wrong meeting opens, not only when no detail opens.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ConfInfoActivity
                && phone.find("tv_meeting_name") != null && subject.equals(((TextView) phone.find("tv_meeting_name")).getText().toString())));
    }

    @Test
    public void aTypedNumberWithAPasswordIsRefusedWithTheWrongOneAndReachesTheMeetingWithTheRightOne() throws Exception {
        openJoin();
        // 81234568 asks for a password. 111111 is refused with a toast and leaves
        // ManualJoinActivity on top; a new btn_join tap then asks again, and 123456 opens the
        // detail.
        phone.type("et_meeting_url", "81234568");
        phone.tap("btn_join");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("et_password") != null));
        phone.type("et_password", "111111");
        phone.tap("确认");
        assertTrue(phone.screen(), phone.toastShown("会议密码错误"));
        assertTrue(phone.screen(), phone.top() instanceof ManualJoinActivity);
        phone.tap("btn_join");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("et_password") != null));
        phone.type("et_password", "123456");
        phone.tap("确认");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ConfInfoActivity));
    }

    @Test
    public void aLinkReachesTheMeeting() throws Exception {
        openJoin();
        phone.type("et_meeting_url", "https://127.0.0.1/join?confId=c2001");
        joinReaches("产品周会");
    }

    @Test
    public void aQrPictureFromTheGalleryGivesTheLinkWithItsPassword() throws Exception {
        // ZXing draws the link as a 300×300 QR matrix, copied pixel by pixel: a set module becomes
        // black (0) and an unset one white (0xFFFFFF).
        BitMatrix m = new QRCodeWriter().encode("https://127.0.0.1/join?confId=c2002&pwd=e10adc3949ba59abbe56e057f20f883e", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The PNG is written to the temporary folder so pick can hand the file to the app's
        // gallery chooser.
        File picture = folder.newFile("qr.png");
        ImageIO.write(image, "png", picture);
        openJoin();
        phone.tap("base_toolbar_options");
        phone.tap("tv_photo_scanner");
        assertTrue(phone.pick(picture));
        // The link names c2002 with its pwd, and joinReaches waits only for the detail screen, so
        // reaching 项目评审 shows the QR's password was taken from the picture.
        joinReaches("项目评审");
    }

    @Test
    public void aDeepLinkOpensTheJoinScreenWithItsMeeting() throws Exception {
        // NO_WRAP keeps the base64 text free of line breaks, so the whole link travels as one
        // unbroken query value.
        String link = Base64.encodeToString("https://127.0.0.1/join?confId=c2001".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        phone.open("ulinksso://join?emeeing_joinurl=" + link);
        // The deep link lands on ManualJoinActivity behind its scanner; after cancel, joinReaches
        // alone opens c2001's detail.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ManualJoinActivity));
        phone.tap("tv_scanner_cancel");
        joinReaches("产品周会");
    }

    /** The calls the app places, as the call manager's listeners hear of them. */
    private static class Calls implements CallListener {
        /**
         * One entry is added per progress, ringing or error callback, so the same number can
         * appear more than once; the test only asks whether it is present.
         */
        final List<String> numbers = new ArrayList<>();

        private void heard(OneCall call) {
            // String.valueOf turns a null URI into "null" instead of throwing, so the list never
            // holds null.
            numbers.add(String.valueOf(call.getData().getUri()));
        }

        @Override public void onCallRejected(OneCall call) { }
        @Override public void onCallAnswered(OneCall call) { }
        @Override public void onCallError(int code, String msg, OneCall call) { heard(call); }
        @Override public void onCallProgress(OneCall call) { heard(call); }
        @Override public void onIncomingCall(OneCall call) { }
        @Override public void onByeReceived(OneCall call, boolean isLocal) { }
        @Override public void onCallRinging(OneCall call) { heard(call); }
    }

    @Test
    public void aNumberOfNoMeetingIsCalledDirectly() throws Exception {
        Calls calls = new Calls();
        // The listener is added before the join and removed in finally, so a failed assertion does
        // not leave it registered on the shared CallManager instance.
        CallManager.getInstance().addCallListener(calls);
        try {
            openJoin();
            // 89999999 matches no meeting, so btn_join places a call to it instead of opening a
            // detail.
            phone.type("et_meeting_url", "89999999");
            phone.tap("btn_join");
            // the call needs the microphone: the app says why, then asks
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("button1") != null));
            phone.tap("button1");
            phone.answerPermissions(true);
            assertTrue(phone.screen(), phone.waitUntil(() -> calls.numbers.contains("89999999")));
        } finally {
            CallManager.getInstance().removeCallListener(calls);
        }
    }

    @Test
    public void theSelfCheckShowsTheServerReachable() throws Exception {
        openJoin();
        phone.tap("tv_self_check");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof SelfCheckActivity));
        // Each indicator is awaited in turn until its status is LoadSuccess, and the id is the
        // failure message.
        for (String check : new String[]{"ss_network", "ss_ecm", "ss_ecm_node"}) {
            assertTrue(check, phone.waitUntil(() -> ((StatusSwitch) phone.find(check)).getStatus() == StatusSwitch.Status.LoadSuccess));
        }
    }

    @Test
    public void aSignInPageOpensOnlyTheScreensThatOtherAppsMayOpen() throws Exception {
        // WebActivity is started directly from an intent carrying its url extra, on top of the app
        // that setUp logged in.
        Activity web = phone.start(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "https://127.0.0.1/sign?id=1"));
        CustomWebView page = web.findViewById(R.id.wv_content);
        // exec calls the page bridge's openActivity with a JSON ActivityName; its reply holds 非法
        // when the screen is refused and 操作成功 when it opens.
        assertTrue(page.exec("openActivity", "{\"ActivityName\":\"com.alvoria.phone.activity.MainActivity\"}").contains("非法"));
        assertTrue(page.exec("openActivity", "{\"ActivityName\":\"com.alvoria.phone.activity.RouterActivity\"}").contains("操作成功"));
    }
}
