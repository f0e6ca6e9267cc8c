package com.assaabloy.shared.dsr.model.internal.commandqueue;

/**
 * A command for an access point, as cached by the command queue.
 */
public interface AccessPointCommand {
}
