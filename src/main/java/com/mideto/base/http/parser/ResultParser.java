package com.mideto.base.http.parser;

import api.model.Result;

import java.lang.reflect.Type;

/**
 * Reads the reply JSON into the requested type, by default {@link Result}: Gson takes "code",
 * "message", "data" (into the type argument of Result), "result" and "androidKey". The requested
 * type may also be a plain model (for example an OWT room or LoginResponse), read the same way.
 * A Result whose code is not 0 is still a success for the callback, which tests getCode().
 */
public class ResultParser<T> extends JsonParser<T> {

    @Override
    public T parse(String text, Type type) throws Exception {
        return super.parse(text, type != null ? type : Result.class);
    }
}
