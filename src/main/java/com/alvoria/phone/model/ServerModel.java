package com.alvoria.phone.model;

/**
 * A server address from the server history: the domain with its scheme, and the port (0 or less
 * for none).
 */
public class ServerModel {
    private String doamin;
    private int port;

    public ServerModel(String doamin, int port) {
        this.doamin = doamin;
        this.port = port;
    }

    public String getDoamin() {
        return doamin;
    }

    public int getPort() {
        return port;
    }

    /**
     * The address as stored in the history and shown in its list: the domain, followed by
     * ":port" when a port is set, e.g. "https://example.com:8443".
     */
    @Override
    public String toString() {
        return port > 0 ? doamin + ":" + port : doamin;
    }
}
