/*
 * Logs alice in through the login screen, then checks what the background presence service does.
 * It covers the values it stores through MmkvUtils, the terminal statuses and live messages it
 * posts on EventBus, a notification for a booked meeting, and the ways a session ends. setUp
 * clears sticky events first, because status() and the network test read the sticky TerminalStatus
 * and NetworkState. It also grants the storage permissions and the all-files app op before the
 * login screen starts. connect plays another terminal with its own socket.io client and keeps it
 * in other for tearDown. Posted subscribers are registered only inside a try whose finally
 * unregisters them.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.DialogActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.launch.Phone;
import com.alvoria.phone.model.NetworkState;
import com.alvoria.phone.model.TerminalStatus;
import com.alvoria.phone.utils.MmkvUtils;
import com.google.gson.JsonParser;

import ecm.EcmClient;
import ecm.model.LiveMessage;
import io.socket.client.IO;
import io.socket.client.Socket;
import owt.base.ActionCallback;
import owt.base.OwtError;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The background presence service and its receivers: after a log-in it registers the
 * terminal and connects to the signalling server and RabbitMQ, which bring it what other terminals
 * and the server send. Bob's terminal is played by a socket.io client of its own.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServiceTest {
    private Phone phone;
    /**
     * The socket most recently opened by connect, which tearDown disconnects.
     */
    private Socket other;

    /** What the app posts for its screens. */
    public static class Posted {
        final List<LiveMessage> live = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(LiveMessage m) {
            live.add(m);
        }

        final List<TerminalStatus> statuses = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(TerminalStatus s) {
            statuses.add(s);
        }
    }

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // Sticky events outlive a test in the default bus, so a status left from an earlier test
        // could otherwise satisfy the waits below.
        EventBus.getDefault().removeAllStickyEvents();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage is granted both as runtime permissions and as the all-files app op before the
        // app starts.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        phone.start(LoginActivity.class);
        assertTrue(phone.waitUntil(() -> phone.find("账号") != null));
        phone.tap("账号");
        phone.type("et_username", "alice");
        phone.type("et_password", "Alice@123");
        phone.tap("btn_login");
        // The log-in counts as done only when the main screen is up and the ECM client reports a
        // connection, so every test starts with signalling live.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MainActivity && EcmClient.getInstance().isConnected()));
    }

    @After
    public void tearDown() {
        if (other != null) {
            other.disconnect();
        }
        phone.stop();
    }

    /** Bob's terminal, registered, connects to the signalling server. */
    private Socket connect(String terminal, String user) throws Exception {
        IO.Options o = new IO.Options();
        // The server harness issues the token for this terminal and user. The query carries both,
        // the client uses websocket only, and forceNew gives it a manager of its own.
        o.query = "terminalName=" + terminal + "&token=" + phone.server.signalToken(terminal, user);
        o.forceNew = true;
        o.transports = new String[]{"websocket"};
        other = IO.socket(phone.server.signalBase(), o);
        other.connect();
        return other;
    }

    /** Waits until the main screen has loaded, which a person ending the session waits for: the contacts tab shows alice's star on bob. */
    private void contactsLoaded() throws InterruptedException {
        phone.tap("通讯录");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("iv_star") != null && phone.find("iv_star").isSelected()));
    }

    private TerminalStatus status() {
        // The latest sticky status, or null until one has been posted.
        return EventBus.getDefault().getStickyEvent(TerminalStatus.class);
    }

    @Test
    public void theServiceRegistersTheTerminalAndKeepsWhatTheServerGives() throws Exception {
        // the name hint comes in an answer of its own, after the VMS address
        assertTrue(phone.waitUntil(() -> !MmkvUtils.getString("username_input_hints", "").isEmpty()));
        // The VMS address, terminal name, number and EMCU address are all stored from the server's
        // answers during registration.
        assertEquals(phone.server.signalBase(), MmkvUtils.getString("sp_ecm_node_host", ""));
        assertEquals("alice-ANDROID", MmkvUtils.getString("sp_ecm_terminal_name", ""));
        assertEquals("8001", MmkvUtils.getString("sp_ecm_number", ""));
        assertEquals(phone.server.httpsBase(), MmkvUtils.getString("sp_emcu_url", ""));
        assertEquals("请输入您的姓名", MmkvUtils.getString("username_input_hints", ""));
    }

    @Test
    public void anotherTerminalsStatusComesThroughRabbitMq() throws Exception {
        Socket bob = connect("bob-ANDROID", "bob");
        // Bob's status reads 1 while his socket is connected and 0 after it disconnects, and both
        // come back through the service.
        assertTrue(phone.waitUntil(() -> status() != null && "bob-ANDROID".equals(status().getTerminalName()) && status().getStatus() == 1));
        assertEquals("bob", status().getUserId());
        bob.disconnect();
        assertTrue(phone.waitUntil(() -> "bob-ANDROID".equals(status().getTerminalName()) && status().getStatus() == 0));
    }

    @Test
    public void anotherTerminalsMessageReachesTheApp() throws Exception {
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        try {
            // the server relays a live's comments to its viewers
            AtomicBoolean joined = new AtomicBoolean();
            // Joining the live first makes the server relay its comments to alice. The
            // acknowledgement sets joined, and a failure is ignored.
            EcmClient.getInstance().sendMessageWithCallback("live-operate", "{\"operate\":\"join_live\",\"live_id\":\"l3001\",\"data\":{}}",
                    new ActionCallback<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            joined.set(true);
                        }

                        @Override
                        public void onFailure(OwtError error) {
                        }
                    });
            Socket bob = connect("bob-ANDROID", "bob");
            // Both the connection and the join must be done before bob sends, or the message could
            // arrive before alice counts as a viewer.
            assertTrue(phone.waitUntil(() -> bob.connected() && joined.get()));
            bob.emit("live-message", "{\"live_id\":\"l3001\",\"from_id\":\"bob\",\"from\":\"李强\",\"msg\":\"大家好\"}");
            assertTrue(phone.waitUntil(() -> !posted.live.isEmpty()));
            assertEquals("大家好", posted.live.get(0).getMsg());
            assertEquals("李强", posted.live.get(0).getFrom());
        } finally {
            EventBus.getDefault().unregister(posted);
        }
    }

    @Test
    public void aBookedMeetingThatBeginsBecomesANotificationThatOpensIt() throws Exception {
        // alice books a meeting that begins in two seconds, as the booking form sends it
        long start = System.currentTimeMillis() + 2000;
        HttpURLConnection c = (HttpURLConnection) new URL(phone.server.httpBase() + "/admin/api/v2/conference").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", MmkvUtils.getString("sp_token", ""));
        c.setDoOutput(true);
        // The end time is one hour (3,600,000 ms) after the start, and alice is the only
        // participant.
        c.getOutputStream().write(("{\"baseInfo\":{\"description\":\"晨会\",\"startTime\":" + start + ",\"endTime\":" + (start + 3_600_000)
                + ",\"pin\":\"\",\"confType\":3,\"all_conference_type\":\"3\",\"tenant_id\":\"t1\"},"
                + "\"participants\":[{\"ptId\":\"u1001\",\"name\":\"王丽\",\"ptType\":1}]}").getBytes(StandardCharsets.UTF_8));
        String id = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("data").get("id").getAsString();
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Polled because the notification comes from the service, not from the booking reply; it
        // is looked up as id 1.
        assertTrue(phone.waitUntil(() -> shadowOf(nm).getNotification(1) != null));
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("晨会", shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(n).getContentText().toString().startsWith("预约人：王丽"));
        // Sending its content intent must open the detail of the meeting the booking created.
        n.contentIntent.send();
        assertTrue(phone.waitUntil(() -> phone.top() instanceof ConfInfoActivity));
        assertEquals(id, phone.top().getIntent().getStringExtra("ulink_confid"));
    }

    @Test
    public void theTerminalSignedInElsewhereAsksToLogInAgain() throws Exception {
        contactsLoaded();
        // A second socket under alice's own terminal name makes her terminal signed in elsewhere,
        // which must bring up the re-login dialog.
        connect("alice-ANDROID", "alice");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof DialogActivity
                && phone.find(RuntimeEnvironment.getApplication().getString(com.mideto.ulink.cicem.R.string.login_invalid)) != null));
        phone.tap("tv_dialog_yes");
        assertTrue(phone.waitUntil(() -> phone.top() instanceof LoginActivity));
    }

    @Test
    public void aSessionEndedAtTheServerLeadsToTheLoginAtTheNextRequest() throws Exception {
        contactsLoaded();
        // Sessions are ended only on the server. Opening a contact is the next request, and its
        // answer sends the app to the login screen.
        phone.server.endSessions("alice");
        phone.tap("李强");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof LoginActivity));
        // The login screen is told why through its Reason extra.
        assertEquals("登录过期", phone.top().getIntent().getStringExtra("Reason"));
    }

    @Test
    public void aLogoutReachesTheOtherTerminalsAsOffline() throws Exception {
        // Alice's own online status is awaited first, so the offline status checked later is a new
        // one.
        assertTrue(phone.waitUntil(() -> status() != null && "alice-ANDROID".equals(status().getTerminalName()) && status().getStatus() == 1));
        contactsLoaded();
        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        try {
            phone.tap("我的");
            phone.tap("cl_logout");
            assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof LoginActivity));
            // anyMatch is used because other statuses can be posted in between.
            assertTrue(phone.waitUntil(() -> posted.statuses.stream().anyMatch(s -> "alice-ANDROID".equals(s.getTerminalName()) && s.getStatus() == 0)));
        } finally {
            EventBus.getDefault().unregister(posted);
        }
    }

    @Test
    public void aNetworkChangeFetchesTheIspAgain() throws Exception {
        // The ISP name was stored at log-in; the server then changes it and a network change is
        // simulated.
        assertEquals("TELECOM", MmkvUtils.getString("isp_name", ""));
        phone.server.setIspName("UNICOM");
        phone.network("wifi");
        assertTrue(phone.waitUntil(() -> "UNICOM".equals(MmkvUtils.getString("isp_name", ""))));
        NetworkState state = EventBus.getDefault().getStickyEvent(NetworkState.class);
        assertNotNull(state);
        // The sticky network state carries the newly fetched ISP name.
        assertEquals("UNICOM", state.getNewISP());
    }
}
