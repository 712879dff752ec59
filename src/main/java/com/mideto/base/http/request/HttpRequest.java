package com.mideto.base.http.request;

import com.mideto.base.http.callback.HttpCallback;
import com.mideto.base.http.parser.Parser;
import com.mideto.base.http.parser.RequestParser;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Describes one request; every setter returns this request, and {@link #build()} makes the call.
 * Start one with HttpClient (get(), post(), patch(), delete(), newRequest(), upload(), ...).
 *
 * <p>Method: get()/post()/patch()/delete() fix it; post(true) makes it POST. Otherwise it is POST
 * when the request carries a body, parameters or files, and GET when not.
 *
 * <p>What is sent:
 * <ul>
 * <li>files or multipart(true): multipart/form-data with the parameters and files;</li>
 * <li>a body (body, bodyString, bodyJson, jsonBody, json(Object), jsonParams, params): JSON text
 * made by the {@link RequestParser} (a String is sent as it is);</li>
 * <li>parameters only (param, addParam): the query string of a GET, otherwise a JSON object when
 * json(true) and a form when not.</li>
 * </ul>
 *
 * <p>What the callback gets is decided by its kind (see RequestCall); the requested type
 * (responseType and its aliases) and the parser (parser and its aliases) matter to an
 * HttpCallback/ModelCallback only.
 */
public class HttpRequest {
    static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");
    private static final RequestParser DEFAULT_REQUEST_PARSER = new RequestParser();
    private static final String TOKEN_KEY = "sp_token";

    String method;
    String url;
    String tag;
    final Headers.Builder headers = new Headers.Builder();
    final Map<String, String> params = new LinkedHashMap<>();
    final List<Map.Entry<String, File>> files = new ArrayList<>();
    Object body;
    boolean json;
    boolean multipart;
    boolean encrypt;
    boolean auth;
    boolean log;
    boolean autoCancel;
    boolean raw;
    boolean showLoading;
    boolean async = true;
    int connectTimeout;
    int readTimeout;
    int writeTimeout;
    Type type;
    Parser<?> parser;
    RequestParser requestParser = DEFAULT_REQUEST_PARSER;
    boolean download;
    String filePath;
    String fileName;

    /** @param method the HTTP method, or null to choose it from what the request carries */
    public HttpRequest(String method) {
        this.method = method;
    }

    // ----- address, tag, headers -----

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    /** The tag that HttpClient.cancel(tag) cancels the request by. */
    public HttpRequest tag(String tag) {
        this.tag = tag;
        return this;
    }

    /** Same as {@link #tag(String)}. */
    public HttpRequest action(String action) {
        return tag(action);
    }

    /** Adds a header; a null value is left out. */
    public HttpRequest header(String name, String value) {
        if (name != null && value != null) {
            headers.add(name, value);
        }
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        return header(name, value);
    }

    /**
     * When true, the stored login token (MMKV "sp_token") is sent as the Authorization header,
     * unless the request already has one or no token is stored.
     */
    public HttpRequest needAuth(boolean auth) {
        this.auth = auth;
        return this;
    }

    public HttpRequest withAuth(boolean auth) {
        return needAuth(auth);
    }

    public HttpRequest needToken(boolean auth) {
        return needAuth(auth);
    }

    public HttpRequest withToken(boolean auth) {
        return needAuth(auth);
    }

    // ----- method -----

    public HttpRequest post() {
        return post(true);
    }

    /** true: POST; false: GET. */
    public HttpRequest post(boolean post) {
        this.method = post ? "POST" : "GET";
        return this;
    }

    // ----- body and parameters -----

    /** The body: a String (sent as it is), an org.json value, or an object written as JSON. */
    public HttpRequest body(Object body) {
        this.body = body;
        return this;
    }

    /** A class is never a body: this names the type the reply is read into, like responseClass. */
    public HttpRequest body(Class<?> responseClass) {
        return responseType(responseClass);
    }

    public HttpRequest bodyString(String body) {
        return body((Object) body);
    }

    public HttpRequest bodyJson(Object body) {
        return body(body);
    }

    public HttpRequest jsonBody(Object body) {
        return body(body);
    }

    public HttpRequest json(Object body) {
        return body(body);
    }

    public HttpRequest jsonParams(Object body) {
        return body(body);
    }

    public HttpRequest params(Object body) {
        return body(body);
    }

    /** Whether parameters (param/addParam) go out as one JSON object instead of a form. */
    public HttpRequest json(boolean json) {
        this.json = json;
        return this;
    }

    public HttpRequest useJson(boolean json) {
        return json(json);
    }

    public HttpRequest setJson(boolean json) {
        return json(json);
    }

    /** A parameter; a null value is sent as an empty string. */
    public HttpRequest param(String name, Object value) {
        params.put(name, value == null ? "" : String.valueOf(value));
        return this;
    }

    public HttpRequest addParam(String name, Object value) {
        return param(name, value);
    }

    /** A file part of a multipart request, sent under its own file name. */
    public HttpRequest file(String name, File file) {
        files.add(new java.util.AbstractMap.SimpleImmutableEntry<>(name, file));
        return this;
    }

    public HttpRequest addFile(String name, File file) {
        return file(name, file);
    }

    /** Sends the parameters and files as multipart/form-data even without a file. */
    public HttpRequest multipart(boolean multipart) {
        this.multipart = multipart;
        return this;
    }

    /** Replaces the {@link RequestParser} that writes the body. */
    public HttpRequest requestParser(RequestParser requestParser) {
        this.requestParser = requestParser != null ? requestParser : DEFAULT_REQUEST_PARSER;
        return this;
    }

    // ----- reply -----

    /** The type the parser reads the reply into (a Class or a TypeToken's type). */
    public HttpRequest responseType(Type type) {
        this.type = type;
        return this;
    }

    public HttpRequest responseClass(Class<?> type) {
        return responseType(type);
    }

    public HttpRequest resultType(Type type) {
        return responseType(type);
    }

    public HttpRequest resultClass(Class<?> type) {
        return responseType(type);
    }

    public HttpRequest type(Type type) {
        return responseType(type);
    }

    public HttpRequest setType(Type type) {
        return responseType(type);
    }

    public HttpRequest dataType(Type type) {
        return responseType(type);
    }

    /** The parser for the reply; without one a DefaultParser is used. */
    public HttpRequest parser(Parser<?> parser) {
        this.parser = parser;
        return this;
    }

    public HttpRequest converter(Parser<?> parser) {
        return parser(parser);
    }

    public HttpRequest resultParser(Parser<?> parser) {
        return parser(parser);
    }

    public HttpRequest responseParser(Parser<?> parser) {
        return parser(parser);
    }

    public HttpRequest setParser(Parser<?> parser) {
        return parser(parser);
    }

    /** true: an HttpCallback gets the reply text itself, not the parser's value. */
    public HttpRequest rawResult(boolean raw) {
        this.raw = raw;
        return this;
    }

    public HttpRequest rawResponse(boolean raw) {
        return rawResult(raw);
    }

    /** true: the reply goes through the parser (the default); false: like rawResult(true). */
    public HttpRequest parseResult(boolean parse) {
        return rawResult(!parse);
    }

    /**
     * true: a reply that is not JSON text is decrypted with CryptoConfig.decrypt before it reaches
     * the parser or callback (a JSON reply is taken as plain). The request body is sent as the
     * caller built it: the callers encrypt the sensitive fields themselves with
     * CryptoConfig.encrypt, and the same endpoints are also called without this flag.
     */
    public HttpRequest encrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    // ----- download -----

    /** true: the reply body is written to filePath/fileName (a DownloadCallback implies it). */
    public HttpRequest download(boolean download) {
        this.download = download;
        return this;
    }

    public HttpRequest filePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /** The name of the downloaded file; without one, the last segment of the URL. */
    public HttpRequest fileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    // ----- behaviour -----

    /** Milliseconds; 0 keeps HttpClient's default (15 s). */
    public HttpRequest connectTimeout(int millis) {
        this.connectTimeout = millis;
        return this;
    }

    public HttpRequest readTimeout(int millis) {
        this.readTimeout = millis;
        return this;
    }

    public HttpRequest writeTimeout(int millis) {
        this.writeTimeout = millis;
        return this;
    }

    /** Connect, read and write time-outs at once, in milliseconds. */
    public HttpRequest timeout(int millis) {
        return connectTimeout(millis).readTimeout(millis).writeTimeout(millis);
    }

    /** Logs the request and reply (with bodies) through android.util.Log, tag "HttpClient". */
    public HttpRequest enableLog(boolean log) {
        this.log = log;
        return this;
    }

    public HttpRequest enabled(boolean log) {
        return enableLog(log);
    }

    /**
     * true: starting this request first cancels any request still running under the same tag, so
     * only the latest reply of a repeated lookup arrives.
     */
    public HttpRequest autoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    public HttpRequest cancelable(boolean autoCancel) {
        return autoCancel(autoCancel);
    }

    public HttpRequest option(boolean autoCancel) {
        return autoCancel(autoCancel);
    }

    public HttpRequest setOption(boolean autoCancel) {
        return autoCancel(autoCancel);
    }

    /**
     * Kept as given. Requests with a callback always run on OkHttp's threads, whichever of
     * enqueue or execute starts them; only execute() without a callback blocks.
     */
    public HttpRequest async(boolean async) {
        this.async = async;
        return this;
    }

    /**
     * Kept as given. The framework shows no dialog itself: the callers open the loading dialog in
     * onStart and close it in onFinish, under the request's tag.
     */
    public HttpRequest showLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    // ----- run -----

    public RequestCall build() {
        return new RequestCall(this);
    }

    /** Same as build().execute(callback). */
    public void execute(HttpCallback<?> callback) {
        build().execute(callback);
    }

    // ----- OkHttp request -----

    /** The OkHttp request; throws IllegalArgumentException for a bad URL, header or body. */
    Request toOkRequest() {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("invalid URL: " + url);
        }
        String verb = method();
        boolean hasFiles = !files.isEmpty() || multipart;
        if ("GET".equals(verb) && !params.isEmpty()) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            httpUrl = urlBuilder.build();
        }
        Request.Builder builder = new Request.Builder().url(httpUrl).headers(headers.build());
        if (auth && headers.get("Authorization") == null) {
            String token = storedToken();
            if (!token.isEmpty()) {
                builder.header("Authorization", token);
            }
        }
        if (tag != null) {
            builder.tag(tag);
        }
        RequestBody requestBody = null;
        if (!"GET".equals(verb)) {
            if (hasFiles) {
                requestBody = multipartBody();
            } else if (body != null) {
                requestBody = RequestBody.create(requestParser.toText(body), JSON);
            } else if (!params.isEmpty()) {
                requestBody = json ? RequestBody.create(new JSONObject(params).toString(), JSON) : formBody();
            } else if (!"DELETE".equals(verb)) {
                requestBody = RequestBody.create(new byte[0]);
            }
        }
        return builder.method(verb, requestBody).build();
    }

    String method() {
        if (method != null) {
            return method;
        }
        boolean carries = body != null || !params.isEmpty() || !files.isEmpty() || multipart;
        return carries ? "POST" : "GET";
    }

    /** Text of the body for the log; "" when there is none or it is not text. */
    String bodyText() {
        if (body != null) {
            return requestParser.toText(body);
        }
        if (!params.isEmpty()) {
            return new JSONObject(params).toString();
        }
        return "";
    }

    private RequestBody multipartBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addFormDataPart(param.getKey(), param.getValue());
        }
        for (Map.Entry<String, File> file : files) {
            File f = file.getValue();
            builder.addFormDataPart(file.getKey(), f.getName(), RequestBody.create(f, OCTET_STREAM));
        }
        return builder.build();
    }

    private RequestBody formBody() {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.add(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    private static String storedToken() {
        try {
            String token = MMKV.defaultMMKV().decodeString(TOKEN_KEY, "");
            return token == null ? "" : token;
        } catch (IllegalStateException e) {
            // MMKV not initialised yet: no token.
            return "";
        }
    }
}
