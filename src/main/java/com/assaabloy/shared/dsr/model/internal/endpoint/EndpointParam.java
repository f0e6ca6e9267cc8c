/*
 * Holds a server URL and a credential, both fixed at construction, plus an AES flag. The flag
 * starts false and changes only through setAesEnabled. The credential has no getter, so only the
 * URL and the flag can be read back.
 */
package com.assaabloy.shared.dsr.model.internal.endpoint;

/**
 * Where and how an access point reaches its server.
 */
public class EndpointParam {

    private String url;
    private String credential;
    private boolean aesEnabled;

    protected EndpointParam() {
    }

    public EndpointParam(String url, String credential) {
        this.url = url;
        this.credential = credential;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAesEnabled() {
        return aesEnabled;
    }

    public void setAesEnabled(boolean aesEnabled) {
        this.aesEnabled = aesEnabled;
    }
}
