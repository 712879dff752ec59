/*
 * Drives the app under Robolectric with a paused looper and checks the Flutter bridge in both
 * directions, plus the IM message types. Each test gets a fresh Phone in setUp that is stopped in
 * tearDown. The two route tests first store a session for the alice account and pass the splash
 * and agreement dialog, so that routes pushed afterwards land over MainActivity. The message test
 * needs no running screen: it registers the types, then checks each one through its byte
 * constructor and encode, and checks one type through a Parcel round trip.
 */
package com.alvoria.phone;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.alvoria.phone.activity.ConfInfoActivity;
import com.alvoria.phone.activity.DialogActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.MyFlutterBoostActivity;
import com.alvoria.phone.activity.SplashActivity;
import com.alvoria.phone.activity.UserInfoActivity;
import com.alvoria.phone.im.MessageTypeRegistry;
import com.alvoria.phone.im.UserStatusMessage;
import com.alvoria.phone.launch.Phone;
import com.alvoria.phone.utils.MmkvUtils;

import cn.rongcloud.im.wrapper.flutter.RCIMWrapperEngine;
import g.f.a.f0;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The Flutter bridge and the IM message types. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FlutterBridgeTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Alice's session is stored; the app starts with its agreements and opens the main screen. */
    private void aliceOnTheMainScreen() throws InterruptedException {
        // All four values are written before phone.start, so they are already stored when
        // SplashActivity runs; the expiry is now plus 3,600,000 ms, one hour ahead.
        MmkvUtils.putBoolean("agree_agreement", true);
        phone.server.setVersionCode("ANDROID", 1);
        MmkvUtils.putString("sp_token", phone.server.sessionToken("alice"));
        MmkvUtils.putLong("sp_expire_time", System.currentTimeMillis() + 3600_000);
        phone.start(SplashActivity.class);
        // Even with agree_agreement stored, a DialogActivity still comes first, and its 同意 button
        // must be tapped before MainActivity is reached.
        assertTrue(phone.waitUntil(() -> phone.top() instanceof DialogActivity));
        phone.tap("同意");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MainActivity));
    }

    @Test
    public void aContactTappedInAFlutterPageOpensTheUserScreen() throws Exception {
        aliceOnTheMainScreen();
        // the engine hands the app what its Flutter pages ask: open a page, then a contact from it
        f0.g().pushFlutterRoute("page_deptStarContact", "star-1", Collections.emptyMap(), true);
        // With the looper paused, settle runs the queued work, so the pushed page's activity is on
        // top before it is checked.
        phone.settle();
        assertTrue(phone.top() instanceof MyFlutterBoostActivity);
        assertNotNull(phone.find("Flutter page: page_deptStarContact"));
        // The userId map entry reaches UserInfoActivity as a string intent extra, checked below as
        // "2".
        f0.g().pushNativeRoute("page_native_contactUser", Collections.singletonMap("userId", "2"));
        phone.settle();
        assertTrue(phone.screen(), phone.top() instanceof UserInfoActivity);
        assertEquals("2", phone.top().getIntent().getStringExtra("userId"));
    }

    @Test
    public void aMeetingLinkFromAFlutterPageOpensTheMeetingOnlyWithItsPassword() throws Exception {
        aliceOnTheMainScreen();
        // c2002's password is 123456; the link carries the MD5 of 000000
        f0.g().pushNativeRoute("page_native_openUrl", Collections.singletonMap("url", "https://127.0.0.1/join?confId=c2002&pwd=670b14728ad9902aecba32e22fa4f6bd"));
        // With the first pwd the app shows the wrong-password toast and stays on MainActivity;
        // only the second push reaches ConfInfoActivity.
        assertTrue(phone.screen(), phone.toastShown("会议密码错误"));
        assertTrue(phone.screen(), phone.top() instanceof MainActivity);
        f0.g().pushNativeRoute("page_native_openUrl", Collections.singletonMap("url", "https://127.0.0.1/join?confId=c2002&pwd=e10adc3949ba59abbe56e057f20f883e"));
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof ConfInfoActivity));
    }

    @Test
    public void everyMessageTypeCarriesWhatWasSentThroughBytesAndParcels() throws Exception {
        MessageTypeRegistry.registerMessageTypes();
        // registerMessageTypes fills this engine list, and exactly 17 entries are expected, so
        // adding or removing a type must change the count.
        List<Class<? extends MessageContent>> types = RCIMWrapperEngine.getInstance().messageContentClassList;
        assertEquals(17, types.size());
        String sent = "{\"userId\":\"alice\",\"status\":1}";
        for (Class<? extends MessageContent> type : types) {
            // The class name is the assertion message, so a type without a MessageTag annotation
            // is named in the failure.
            assertNotNull(type.getName(), type.getAnnotation(MessageTag.class));
            // the received bytes are kept whole and handed on to Flutter as "content"
            MessageContent received = type.getConstructor(byte[].class).newInstance((Object) sent.getBytes(UTF_8));
            // encode()'s bytes are read back as UTF-8 JSON, and its content string must equal the
            // sent text exactly.
            assertEquals(type.getName(), sent, new JSONObject(new String(received.encode(), UTF_8)).getString("content"));
        }
        // setDataPosition(0) rewinds the parcel after writing; without it, CREATOR would start
        // reading past the written data.
        Parcel parcel = Parcel.obtain();
        UserStatusMessage.obtain(sent).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(sent, UserStatusMessage.CREATOR.createFromParcel(parcel).getContent());
    }
}
