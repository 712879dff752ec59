package com.mideto.base.http.ssl;

/** The app's host name check under the name ConferenceRegistrar uses; see {@link SslHostnameVerifier}. */
public class HostVerifier extends SslHostnameVerifier {
}
