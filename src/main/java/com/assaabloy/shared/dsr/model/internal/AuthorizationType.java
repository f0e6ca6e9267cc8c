package com.assaabloy.shared.dsr.model.internal;

/**
 * Kinds of access that an authorization grants.
 */
public enum AuthorizationType {
    STANDARD, ONE_TIME
}
