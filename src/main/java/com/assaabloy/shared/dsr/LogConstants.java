package com.assaabloy.shared.dsr;

/**
 *
 * Constants related to log management
 *
 */
public class LogConstants {

    public static final int LOG_MAX_LIMIT = 100;
}
