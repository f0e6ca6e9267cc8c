package com.assaabloy.shared.dsr.model.internal.commandqueue;

/**
 * Kinds of command queued for an access point.
 */
public enum CommandType {
    ADD_USER, REMOVE_USER, UPDATE_CONFIG
}
