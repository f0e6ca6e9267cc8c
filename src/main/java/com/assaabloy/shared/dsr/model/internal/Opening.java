package com.assaabloy.shared.dsr.model.internal;

/**
 * An opening and its synchronization status ("SYNCH" when in sync).
 */
public class Opening extends PersistenceBase {

    private String status;

    protected Opening() {
    }

    public Opening(String id, String status) {
        super(id);
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
