package com.mideto.base.http.adapter;

import com.mideto.base.http.ssl.SslHostnameVerifier;

/** The app's host name check under the name ConferenceRoom uses; see {@link SslHostnameVerifier}. */
public class HttpAdapter extends SslHostnameVerifier {
}
