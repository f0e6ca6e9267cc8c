/*
 * Holds one battery reading: the voltage as text, the time it was logged and the lock it belongs
 * to; the timestamp has a setter but no getter.
 */
package com.assaabloy.shared.dsr.model.internal;

import java.sql.Timestamp;

/**
 * A battery reading of a lock.
 */
public class Battery {

    private String voltage;
    private Timestamp log_timestamp;
    private String lock_id;

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public void setLog_timestamp(Timestamp log_timestamp) {
        this.log_timestamp = log_timestamp;
    }

    public String getLock_id() {
        return lock_id;
    }

    public void setLock_id(String lock_id) {
        this.lock_id = lock_id;
    }
}
