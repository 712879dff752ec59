package com.mideto.base.http.handler;

import com.mideto.base.http.ssl.SslHostnameVerifier;

/** The app's host name check under the name SipConferenceConnection uses; see {@link SslHostnameVerifier}. */
public class HttpRequestHandler extends SslHostnameVerifier {
}
