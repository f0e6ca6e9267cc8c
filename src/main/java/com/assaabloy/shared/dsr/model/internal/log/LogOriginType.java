package com.assaabloy.shared.dsr.model.internal.log;

/**
 * Where a log entry comes from.
 */
public enum LogOriginType {
    /**
     * values() returns DSR then ACCESSPOINT, in declaration order.
     */
    DSR, ACCESSPOINT
}
