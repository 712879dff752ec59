package com.mideto.base.http.parser;

/**
 * What a request uses when it names no parser: JSON into the requested type, or the text itself
 * when no type is requested (see {@link JsonParser}).
 */
public class DefaultParser extends JsonParser<Object> {
}
