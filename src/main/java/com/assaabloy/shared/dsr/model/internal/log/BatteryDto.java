/*
 * Carries one battery reading: a lock id, a log timestamp and a voltage kept as a string. It has
 * only the default constructor, so each field starts null and is filled through its setter. The
 * getters and setters use the underscored column names, so a row can be matched to properties by
 * name.
 */
package com.assaabloy.shared.dsr.model.internal.log;

import java.util.Date;

/**
 * A battery reading as read from assaabloy_core_accesspoint_batterylevel; properties carry the column names.
 */
public class BatteryDto {

    private String dsr_lock_id;
    private Date dsr_log_timestamp;
    private String dsr_voltage;

    public String getDsr_lock_id() {
        return dsr_lock_id;
    }

    public void setDsr_lock_id(String dsr_lock_id) {
        this.dsr_lock_id = dsr_lock_id;
    }

    public Date getDsr_log_timestamp() {
        return dsr_log_timestamp;
    }

    public void setDsr_log_timestamp(Date dsr_log_timestamp) {
        this.dsr_log_timestamp = dsr_log_timestamp;
    }

    public String getDsr_voltage() {
        return dsr_voltage;
    }

    public void setDsr_voltage(String dsr_voltage) {
        this.dsr_voltage = dsr_voltage;
    }
}
