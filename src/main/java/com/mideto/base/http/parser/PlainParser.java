package com.mideto.base.http.parser;

import java.lang.reflect.Type;

/** The reply text as it is, whatever type is requested. */
public class PlainParser extends Parser<String> {

    @Override
    public String parse(String text, Type type) {
        return text;
    }
}
