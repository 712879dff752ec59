package com.mideto.base.http.ssl;

/** The app's host name check under the name SipP2PConnection uses; see {@link SslHostnameVerifier}. */
public class HttpConfig extends SslHostnameVerifier {
}
