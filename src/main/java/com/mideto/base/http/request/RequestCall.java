package com.mideto.base.http.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mideto.base.http.HttpClient;
import com.mideto.base.http.callback.BytesCallback;
import com.mideto.base.http.callback.DownloadCallback;
import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.callback.SimpleCallback;
import com.mideto.base.http.callback.StatusCallback;
import com.mideto.base.http.parser.DefaultParser;
import com.mideto.base.http.parser.Parser;
import com.mideto.base.util.CryptoConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * A built request, ready to run on HttpClient's OkHttp client.
 *
 * <p>With a callback ({@link #enqueue}, {@link #execute(HttpCallback)}) it runs on OkHttp's
 * threads and reports on the main thread: onStart (at once when started from the main thread),
 * then success or failure, then onFinish. What success carries depends on the callback:
 * <ul>
 * <li>{@link DownloadCallback}, or download(true): the written File, with onProgress on the way;</li>
 * <li>{@link BytesCallback}: the body bytes;</li>
 * <li>{@link StatusCallback}: the HTTP status code;</li>
 * <li>{@link SimpleCallback} (and StringCallback, UploadCallback), or rawResult(true): the body
 * text;</li>
 * <li>any other HttpCallback: the parser's value for the body text and the requested type; a
 * null value is a failure.</li>
 * </ul>
 * Failure codes: the HTTP status of a non-2xx reply (message: the reply's "message", else its
 * text, else the status line), or HttpClient.ERROR_* for network, time-out, parse and file errors.
 * A cancelled request reports nothing more.
 */
public final class RequestCall {
    private static final String TAG = "HttpClient";
    private static final int LOG_LIMIT = 4000;
    private static Handler mainHandler;

    /** What success carries, chosen from the callback's class. */
    private enum Kind { FILE, BYTES, STATUS, TEXT, VALUE }

    private final HttpRequest request;

    RequestCall(HttpRequest request) {
        this.request = request;
    }

    /**
     * Runs the request on the calling thread (not the main thread) and returns OkHttp's response;
     * the caller closes it. Parser, callbacks and decryption are not involved.
     */
    public Response execute() throws IOException {
        Request okRequest;
        try {
            okRequest = request.toOkRequest();
        } catch (RuntimeException e) {
            throw new IOException("bad request: " + e.getMessage(), e);
        }
        logRequest(okRequest);
        Response response = newCall(okRequest).execute();
        if (request.log) {
            Log.d(TAG, "<-- " + response.code() + " " + okRequest.url());
        }
        return response;
    }

    /** Same as {@link #enqueue}: a request with a callback never blocks the caller. */
    public void execute(HttpCallback<?> callback) {
        enqueue(callback);
    }

    @SuppressWarnings("unchecked")
    public void enqueue(HttpCallback<?> callback) {
        final HttpCallback<Object> cb = callback != null ? (HttpCallback<Object>) callback : new HttpCallback<Object>() {
        };
        if (request.autoCancel && request.tag != null) {
            HttpClient.cancel(request.tag);
        }
        final Kind kind = kindOf(callback);
        final DownloadCallback progress = callback instanceof DownloadCallback ? (DownloadCallback) callback : null;
        onMain(null, cb::onStart);
        final Request okRequest;
        try {
            okRequest = request.toOkRequest();
        } catch (RuntimeException e) {
            Log.w(TAG, "bad request " + request.url, e);
            fail(null, cb, HttpClient.ERROR_REQUEST, "请求参数错误：" + e.getMessage());
            return;
        }
        logRequest(okRequest);
        final long startedAt = System.currentTimeMillis();
        newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    Log.d(TAG, "cancelled " + okRequest.url());
                    return;
                }
                Log.w(TAG, "<-- failed " + okRequest.url() + ": " + e);
                fail(call, cb, codeOf(e), messageOf(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    handle(call, okRequest, r, cb, kind, progress, System.currentTimeMillis() - startedAt);
                }
            }
        });
    }

    private void handle(Call call, Request okRequest, Response response, HttpCallback<Object> cb, Kind kind,
                        DownloadCallback progress, long millis) {
        ResponseBody responseBody = response.body();
        try {
            if (!response.isSuccessful()) {
                String text = responseBody == null ? "" : responseBody.string();
                Log.w(TAG, "<-- " + response.code() + " " + okRequest.url() + " (" + millis + " ms) " + clip(text));
                fail(call, cb, response.code(), errorMessage(response, text));
                return;
            }
            Object value;
            if (kind == Kind.FILE) {
                value = download(call, response, progress);
            } else if (kind == Kind.BYTES) {
                value = responseBody == null ? new byte[0] : responseBody.bytes();
            } else if (kind == Kind.STATUS) {
                value = response.code();
            } else {
                String text = decrypt(responseBody == null ? "" : responseBody.string());
                if (request.log) {
                    Log.d(TAG, "<-- " + response.code() + " " + okRequest.url() + " (" + millis + " ms) " + clip(text));
                }
                tellIfSessionEnded(okRequest, text);
                if (kind == Kind.TEXT) {
                    value = text;
                } else {
                    Parser<?> parser = request.parser != null ? request.parser : new DefaultParser();
                    try {
                        value = parser.parse(text, request.type);
                    } catch (Exception e) {
                        Log.w(TAG, "cannot parse reply of " + okRequest.url() + " into " + request.type, e);
                        fail(call, cb, HttpClient.ERROR_PARSE, "数据解析失败");
                        return;
                    }
                    if (value == null) {
                        fail(call, cb, HttpClient.ERROR_EMPTY, "响应数据为空");
                        return;
                    }
                }
            }
            if (request.log && !(value instanceof String)) {
                Log.d(TAG, "<-- " + response.code() + " " + okRequest.url() + " (" + millis + " ms)");
            }
            final Object result = value;
            onMain(call, () -> {
                cb.onSuccess(result);
                cb.onFinish();
            });
        } catch (FileNotFoundException e) {
            Log.w(TAG, "cannot write download of " + okRequest.url(), e);
            fail(call, cb, HttpClient.ERROR_FILE, "文件保存失败：" + e.getMessage());
        } catch (IOException e) {
            if (call.isCanceled()) {
                Log.d(TAG, "cancelled " + okRequest.url());
                return;
            }
            Log.w(TAG, "<-- failed reading " + okRequest.url() + ": " + e);
            fail(call, cb, codeOf(e), messageOf(e));
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot handle reply of " + okRequest.url(), e);
            fail(call, cb, HttpClient.ERROR_IO, "处理响应失败：" + e.getMessage());
        }
    }

    /**
     * A request made with a session (an Authorization or vmstoken header) whose answer has code
     * 1000 finds the session ended at the server: the app is told by the broadcast
     * PACKAGE.TOKEN_EXPIRED, which logs it out.
     */
    private static void tellIfSessionEnded(Request okRequest, String text) {
        boolean session = !TextUtils.isEmpty(okRequest.header("Authorization")) || !TextUtils.isEmpty(okRequest.header("vmstoken"));
        try {
            if (session && text.trim().startsWith("{") && new JSONObject(text.trim()).optInt("code") == 1000) {
                android.content.Context context = com.mideto.base.AppContext.get();
                context.sendBroadcast(new android.content.Intent(context.getPackageName() + ".TOKEN_EXPIRED").setPackage(context.getPackageName()));
            }
        } catch (Exception ignored) {
            // Not JSON after all: no code to read.
        }
    }

    /** Writes the body to filePath/fileName, reporting progress; a failure removes the file. */
    private File download(Call call, Response response, DownloadCallback progress) throws IOException {
        if (TextUtils.isEmpty(request.filePath)) {
            throw new FileNotFoundException("no filePath given");
        }
        File dir = new File(request.filePath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new FileNotFoundException("cannot create " + dir);
        }
        String name = !TextUtils.isEmpty(request.fileName) ? request.fileName : call.request().url().pathSegments()
                .get(call.request().url().pathSize() - 1);
        File file = new File(dir, TextUtils.isEmpty(name) ? "download" : name);
        ResponseBody body = response.body();
        final long total = body == null ? -1 : body.contentLength();
        boolean done = false;
        try (InputStream in = body == null ? new java.io.ByteArrayInputStream(new byte[0]) : body.byteStream();
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            long written = 0;
            long reported = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                // At most one report per percent (per 256 KB when the length is unknown).
                long step = total > 0 ? written * 100 / total : written / (256 * 1024);
                if (progress != null && step != reported) {
                    reported = step;
                    final long soFar = written;
                    onMain(call, () -> progress.onProgress(total, soFar));
                }
            }
            done = true;
        } finally {
            if (!done && file.exists() && !file.delete()) {
                Log.w(TAG, "cannot remove partial download " + file);
            }
        }
        return file;
    }

    private Kind kindOf(HttpCallback<?> callback) {
        if (request.download || callback instanceof DownloadCallback) {
            return Kind.FILE;
        }
        if (callback instanceof BytesCallback) {
            return Kind.BYTES;
        }
        if (callback instanceof StatusCallback) {
            return Kind.STATUS;
        }
        if (callback instanceof SimpleCallback || request.raw) {
            return Kind.TEXT;
        }
        return Kind.VALUE;
    }

    private void fail(Call call, HttpCallback<Object> cb, int code, String message) {
        onMain(call, () -> {
            cb.onFailure(code, message);
            cb.onFinish();
        });
    }

    /** Runs the task on the main thread unless the call has been cancelled by then. */
    private static void onMain(Call call, Runnable task) {
        // until it runs, a cancel by tag still reaches the call whose answer is on its way
        if (call != null) {
            HttpClient.DELIVERING.add(call);
        }
        Runnable guarded = () -> {
            if (call != null) {
                HttpClient.DELIVERING.remove(call);
            }
            if (call == null || !call.isCanceled()) {
                task.run();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
        } else {
            mainHandler().post(guarded);
        }
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private Call newCall(Request okRequest) {
        OkHttpClient client = HttpClient.getOkHttpClient();
        if (request.connectTimeout > 0 || request.readTimeout > 0 || request.writeTimeout > 0) {
            OkHttpClient.Builder builder = client.newBuilder();
            if (request.connectTimeout > 0) {
                builder.connectTimeout(request.connectTimeout, TimeUnit.MILLISECONDS);
            }
            if (request.readTimeout > 0) {
                builder.readTimeout(request.readTimeout, TimeUnit.MILLISECONDS);
            }
            if (request.writeTimeout > 0) {
                builder.writeTimeout(request.writeTimeout, TimeUnit.MILLISECONDS);
            }
            client = builder.build();
        }
        return client.newCall(okRequest);
    }

    /** For an encrypted request, a reply that is not JSON is decrypted; otherwise it is kept. */
    private String decrypt(String text) {
        if (!request.encrypt) {
            return text;
        }
        String trimmed = text.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("{") || trimmed.startsWith("[")) {
            return text;
        }
        try {
            String plain = CryptoConfig.decrypt(trimmed);
            return TextUtils.isEmpty(plain) ? text : plain;
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot decrypt reply of " + request.url + ", passing it on as it is", e);
            return text;
        }
    }

    private void logRequest(Request okRequest) {
        if (!request.log) {
            return;
        }
        String text = "";
        try {
            text = request.files.isEmpty() && !request.multipart ? request.bodyText() : "(multipart)";
        } catch (RuntimeException ignored) {
            // The body was already written once by toOkRequest; nothing more to say.
        }
        Log.d(TAG, "--> " + okRequest.method() + " " + okRequest.url() + (text.isEmpty() ? "" : " " + clip(text)));
    }

    static int codeOf(IOException e) {
        if (e instanceof SocketTimeoutException
                || (e instanceof InterruptedIOException && "timeout".equalsIgnoreCase(e.getMessage()))) {
            return HttpClient.ERROR_TIMEOUT;
        }
        if (e instanceof UnknownHostException || e instanceof ConnectException || e instanceof NoRouteToHostException) {
            return HttpClient.ERROR_NETWORK;
        }
        if (e instanceof SSLException) {
            return HttpClient.ERROR_SSL;
        }
        return HttpClient.ERROR_IO;
    }

    static String messageOf(IOException e) {
        switch (codeOf(e)) {
            case HttpClient.ERROR_TIMEOUT:
                return "请求超时";
            case HttpClient.ERROR_NETWORK:
                return "网络连接失败";
            case HttpClient.ERROR_SSL:
                return "安全连接失败";
            default:
                return "网络异常：" + e.getMessage();
        }
    }

    /** The "message" (or "msg") of a JSON error reply, else its text, else the status line. */
    private static String errorMessage(Response response, String text) {
        String trimmed = text.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject object = new JSONObject(trimmed);
                String message = object.optString("message", object.optString("msg", ""));
                if (!message.isEmpty()) {
                    return message;
                }
            } catch (Exception ignored) {
                // Not JSON after all: use the text.
            }
        }
        if (!trimmed.isEmpty()) {
            return trimmed;
        }
        return TextUtils.isEmpty(response.message()) ? "HTTP " + response.code() : response.code() + " " + response.message();
    }

    private static String clip(String text) {
        return text.length() <= LOG_LIMIT ? text : text.substring(0, LOG_LIMIT) + "…";
    }
}
