package com.assaabloy.shared.dsr.model.callback;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

/**
 * A URL that events are called back to.
 */
public class CallbackEndpoint extends PersistenceBase {

    private String url;

    protected CallbackEndpoint() {
    }

    public CallbackEndpoint(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
