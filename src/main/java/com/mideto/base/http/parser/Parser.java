package com.mideto.base.http.parser;

import java.lang.reflect.Type;

/**
 * Turns the text of a 2xx reply into the value given to an {@link
 * com.mideto.base.http.callback.HttpCallback}. It runs on a network thread. Throwing, or returning
 * null, sends the request to the failure chain (HttpClient.ERROR_PARSE / ERROR_EMPTY).
 * Text-, byte-, status- and download callbacks do not use the parser.
 *
 * @param <T> the value made
 */
public abstract class Parser<T> {

    /**
     * @param text the reply body (decrypted first for an encrypted request)
     * @param type the type the request asked for (responseType and its aliases), or null
     */
    public abstract T parse(String text, Type type) throws Exception;
}
