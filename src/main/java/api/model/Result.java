package api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The reply envelope of the VMS and ECM servers: {"code": 0, "message": "...", "data": ...}.
 * ResultParser fills it from the reply JSON with Gson; the type argument is the type of "data".
 * Code 0 means success. A reply without "code" reads as 0, so a 2xx reply that carries only data
 * or "result" (some ECM replies do) counts as success. Every parsed Result reaches the callback's
 * success path, whatever its code: the callers test getCode() themselves.
 */
public class Result<T> {
    private int code;
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;
    private T data;
    /** ECM replies give their own status here, for example "300" for an accepted agreement. */
    private String result;
    private String androidKey;

    public Integer getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public String getResult() {
        return result;
    }

    public String getAndroidKey() {
        return androidKey;
    }
}
