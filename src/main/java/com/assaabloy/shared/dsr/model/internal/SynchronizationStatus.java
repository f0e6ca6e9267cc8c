package com.assaabloy.shared.dsr.model.internal;

/**
 * Synchronization state of an access point.
 */
public enum SynchronizationStatus {
    SYNCHRONIZED, PENDING, OUT_OF_SYNC, OUT_OF_SYNC_INTERNAL, OUT_OF_SYNC_COMM, ENABLED, DISABLED, CLEARED, UNKNOWN
}
