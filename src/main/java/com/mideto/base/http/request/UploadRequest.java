package com.mideto.base.http.request;

/** A multipart/form-data POST of parameters and files. */
public class UploadRequest extends PostRequest {

    public UploadRequest() {
        super("POST");
        multipart(true);
    }
}
