/*
 * Carries the id and entity type that could not be resolved and builds its message from both, for
 * example "Unknown USER with id 42". The two-argument constructor delegates to the three-argument
 * one with a null cause.
 */
package com.assaabloy.shared.dsr.exception;

import com.assaabloy.shared.dsr.model.external.EntityType;

/**
 * Thrown when no entity of the given type is stored under the given id.
 */
public class UnknownIdentityException extends RuntimeException {

    private final String id;
    private final EntityType entityType;

    public UnknownIdentityException(String id, EntityType entityType) {
        this(id, entityType, null);
    }

    public UnknownIdentityException(String id, EntityType entityType, Throwable cause) {
        super("Unknown " + entityType + " with id " + id, cause);
        this.id = id;
        this.entityType = entityType;
    }

    public String getId() {
        return id;
    }

    public EntityType getEntityType() {
        return entityType;
    }
}
