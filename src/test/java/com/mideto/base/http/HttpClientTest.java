/*
 * Runs HttpClient against a StubServer started on a free port before each test and stopped after
 * it. The tests check that a login with an encrypted password and a refresh with an Authorization
 * header both parse through ResultParser into a Result with code 0. A refused request still
 * arrives through onResponse, as a Result with a nonzero code. A host that never answers ends in
 * onFailure with ERROR_TIMEOUT. Outcome records whichever callback fired, and await() turns the
 * asynchronous enqueue into a blocking wait.
 */
package com.mideto.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import api.model.Result;

import com.google.gson.reflect.TypeToken;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.ResultParser;
import com.mideto.base.util.CryptoConfig;

import java.net.ServerSocket;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The rules of the HTTP client that the jobs rest on, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server.
     */
    private final StubServer server = new StubServer();
    private String base;

    /** What a callback was told: a result, or a failure code. */
    static class Outcome<T> extends HttpCallback<T> {
        T result;
        Integer errorCode;
        boolean finished;

        @Override
        public void onResponse(T result) {
            this.result = result;
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        Outcome<T> await() throws InterruptedException {
            // Up to 400 rounds of 25 ms, which is about 10 seconds, each also idling the main
            // looper so anything posted to it runs.
            for (int i = 0; i < 400 && !finished; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertTrue("no answer", finished);
            return this;
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is read only after the server has
        // started.
        server.start(0);
        base = server.httpsBase();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Outcome<Result<Map<String, Object>>> login(String user, String password) throws Exception {
        // The password goes into the body already encrypted by CryptoConfig, and the builder is
        // also set to encrypt(true).
        JSONObject body = new JSONObject().put("loginType", 5).put("userName", user)
                .put("password", CryptoConfig.encrypt(password));
        Outcome<Result<Map<String, Object>>> outcome = new Outcome<>();
        HttpClient.post().url(base + "/admin/api/auth/login").body(body.toString()).encrypt(true)
                .parser(new ResultParser<>())
                .responseType(new TypeToken<Result<Map<String, Object>>>() {}.getType())
                .build().enqueue(outcome);
        return outcome.await();
    }

    private Outcome<Result<Map<String, Object>>> refresh(String token) throws Exception {
        Outcome<Result<Map<String, Object>>> outcome = new Outcome<>();
        HttpClient.newRequest().url(base + "/admin/api/v2/auth/refreshToken").post(true)
                .addHeader("Authorization", token)
                .responseType(new TypeToken<Result<Map<String, Object>>>() {}.getType())
                .parser(new ResultParser<>()).build().enqueue(outcome);
        return outcome.await();
    }

    @Test
    public void resultParserTakesCodeAndDataAndTheHeaderCarriesTheToken() throws Exception {
        Result<Map<String, Object>> loggedIn = login("alice", "Alice@123").result;
        assertEquals(0, (int) loggedIn.getCode());
        // The token is read under the key "acessToken", as the server's data map names it.
        String token = (String) loggedIn.getData().get("acessToken");
        assertNotNull(token);

        Result<Map<String, Object>> refreshed = refresh(token).result;
        assertEquals(0, (int) refreshed.getCode());
        assertNotNull(refreshed.getData().get("acessToken"));
    }

    @Test
    public void aRefusalArrivesAsAResultWithItsCode() throws Exception {
        Outcome<Result<Map<String, Object>>> wrong = login("alice", "wrong");
        // A wrong password is not a transport failure: errorCode stays null, and the refusal comes
        // back as a result with its code and no data.
        assertNull(wrong.errorCode);
        assertTrue(wrong.result.getCode() != 0);
        assertNull(wrong.result.getData());

        Outcome<Result<Map<String, Object>>> unknown = refresh("not-a-token");
        assertTrue(unknown.result.getCode() != 0);
    }

    @Test
    public void aServerThatDoesNotAnswerIsATimeOut() throws Exception {
        // The socket is bound but never answers, so nothing is ever read back; try-with-resources
        // closes it after the test.
        try (ServerSocket silent = new ServerSocket(0)) {
            Outcome<String> outcome = new Outcome<>();
            HttpClient.get().url("http://127.0.0.1:" + silent.getLocalPort() + "/admin/api/v2/auth/getSysTime")
                    .readTimeout(500).build().enqueue(outcome);
            // The 500 ms read timeout fires well inside await's 10-second limit, and it is
            // reported as HttpClient.ERROR_TIMEOUT.
            assertEquals(HttpClient.ERROR_TIMEOUT, (int) outcome.await().errorCode);
        }
    }
}
