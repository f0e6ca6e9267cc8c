package com.assaabloy.shared.dsr.model.internal.commandqueue;

/**
 * Priority of a queued command; a lower phase is sent first.
 */
public enum Phase {
    EMERGENCY, NORMAL;

    /**
     * @return the stored value of this phase
     */
    public int phase() {
        return ordinal();
    }
}
