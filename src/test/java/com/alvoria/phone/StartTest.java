/*
 * Drives app start-up in Robolectric from SplashActivity through consent, the update offer and the
 * session check, and asserts which activity ends up on top and what was written to MMKV. The first
 * test starts with no stored state: agreeing to the consent dialog leads to the "New version"
 * dialog, and "Later" leads to LoginActivity. The later tests preset MMKV keys and the server's
 * ANDROID version code before starting. They cover a refusal, an expired token and a live token.
 * With the looper PAUSED nothing runs by itself, so each check polls through waitUntil.
 */
package com.alvoria.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alvoria.phone.activity.AndroidOPermissionActivity;
import com.alvoria.phone.activity.DialogActivity;
import com.alvoria.phone.activity.LoginActivity;
import com.alvoria.phone.activity.MainActivity;
import com.alvoria.phone.activity.SplashActivity;
import com.alvoria.phone.activity.VersionInfoActivity;
import com.alvoria.phone.launch.Phone;
import com.alvoria.phone.utils.MmkvUtils;
import com.mideto.ulink.cicem.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Start-up: consent, licence, update, session restore, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    /**
     * A new Phone for every test: setUp creates it and tearDown stops it.
     */
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private String title() {
        // Reads the title view of whatever activity is on top, so it fails if that activity has no
        // tv_dialog_title; call it only once a DialogActivity is known to be on top.
        return ((TextView) phone.top().findViewById(R.id.tv_dialog_title)).getText().toString();
    }

    @Test
    public void firstRunAsksConsentOffersTheUpdateThenShowsLogin() throws Exception {
        // Confirms that Robolectric built the app's own Application class, so its start-up code
        // ran before the splash screen.
        assertTrue(RuntimeEnvironment.getApplication() instanceof UlinkApplication);
        phone.start(SplashActivity.class);
        assertTrue(phone.top() instanceof DialogActivity);
        assertEquals("协议与政策", title());

        phone.tap("同意");
        // The && means title() is read only once a DialogActivity is on top, so polling never hits
        // a screen without the title view.
        assertTrue(phone.waitUntil(() -> phone.top() instanceof DialogActivity && title().equals("New version")));
        assertTrue(MmkvUtils.getBoolean("agree_agreement", false));
        // The default is true, so a missing key fails here; the test passes only when
        // active_status was stored as false.
        assertFalse("the licence stand-in never activates", MmkvUtils.getBoolean("active_status", true));

        phone.tap("Later");
        assertTrue(phone.waitUntil(() -> phone.top() instanceof LoginActivity));
    }

    @Test
    public void theVersionScreenFindsTheNewerVersionAndHandsItsDownloadToTheInstaller() throws Exception {
        phone.start(VersionInfoActivity.class);
        phone.tap("检查更新");
        // The check counts as done once the "检查更新" button has gone; phone.screen() supplies the
        // failure message.
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.find("检查更新") == null));
        phone.tap("立即更新");
        // the download asks for storage access first
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof AndroidOPermissionActivity));
        phone.tap("OK");
        phone.answerPermissions(true);
        assertTrue(phone.screen(), phone.waitUntil(() -> !phone.handedOut.isEmpty()));
        // The first intent handed out carries the APK MIME type, which shows the finished download
        // went to the package installer.
        assertEquals("application/vnd.android.package-archive", phone.handedOut.get(0).getType());
    }

    @Test
    public void refusedConsentGoesNoFurther() throws Exception {
        phone.start(SplashActivity.class);
        phone.tap("拒绝");
        // Waits for a moment so that any follow-up step would have run, then asserts that the
        // dialog is still on top and nothing was stored.
        phone.waitFor(1);
        assertTrue(phone.top() instanceof DialogActivity);
        assertFalse(MmkvUtils.getBoolean("agree_agreement", false));
    }

    @Test
    public void noUpdateWhenTheServerHasThisVersionAndAnExpiredSessionLogsIn() throws Exception {
        MmkvUtils.putBoolean("agree_agreement", true);
        // With the server's ANDROID version code at 1, no newer version is found and no update
        // dialog appears.
        phone.server.setVersionCode("ANDROID", 1);
        MmkvUtils.putString("sp_token", phone.server.sessionToken("alice"));
        // The expiry is one second in the past, so the stored token counts as expired and the app
        // goes to login.
        MmkvUtils.putLong("sp_expire_time", System.currentTimeMillis() - 1000);
        phone.start(SplashActivity.class);
        // consent given before, but this device has not yet accepted the server's agreements
        assertTrue(phone.waitUntil(() -> phone.top() instanceof DialogActivity));
        phone.tap("同意");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof LoginActivity));
    }

    @Test
    public void aLiveSessionIsRefreshedAndOpensTheMainScreen() throws Exception {
        MmkvUtils.putBoolean("agree_agreement", true);
        phone.server.setVersionCode("ANDROID", 1);
        String token = phone.server.sessionToken("alice");
        MmkvUtils.putString("sp_token", token);
        // The expiry is one hour ahead (3,600,000 ms), so the session is still live.
        MmkvUtils.putLong("sp_expire_time", System.currentTimeMillis() + 3600_000);
        phone.start(SplashActivity.class);
        assertTrue(phone.waitUntil(() -> phone.top() instanceof DialogActivity));
        phone.tap("同意");
        assertTrue(phone.screen(), phone.waitUntil(() -> phone.top() instanceof MainActivity));
        // The stored token must differ from the one seeded above, which shows the refresh replaced
        // it.
        assertFalse(token.equals(MmkvUtils.getString("sp_token", token)));
    }
}
