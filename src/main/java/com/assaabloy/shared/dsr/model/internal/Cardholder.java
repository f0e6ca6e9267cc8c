/*
 * Links a stored id to a cardholder id and a synchronization status. The status is held as free
 * text, not as the SynchronizationStatus enum. Neither value has a setter.
 */
package com.assaabloy.shared.dsr.model.internal;

/**
 * A cardholder and its synchronization status.
 */
public class Cardholder extends PersistenceBase {

    private String cardholderId;
    private String synchstatus;

    protected Cardholder() {
    }

    public Cardholder(String id, String cardholderId, String synchstatus) {
        super(id);
        this.cardholderId = cardholderId;
        this.synchstatus = synchstatus;
    }

    public String getCardholderId() {
        return cardholderId;
    }

    public String getSynchstatus() {
        return synchstatus;
    }
}
