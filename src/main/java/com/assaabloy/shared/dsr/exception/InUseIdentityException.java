package com.assaabloy.shared.dsr.exception;

import com.assaabloy.shared.dsr.model.external.EntityType;

import java.util.List;

/**
 * Thrown when an entity can not be removed because other entities use it.
 */
public class InUseIdentityException extends RuntimeException {

    private final List<String> usedBy;
    private final EntityType entityType;
    private final String id;

    public InUseIdentityException(List<String> usedBy, EntityType entityType, String id, String message) {
        super(entityType + " " + id + ": " + message + " " + usedBy);
        this.usedBy = usedBy;
        this.entityType = entityType;
        this.id = id;
    }

    public List<String> getUsedBy() {
        return usedBy;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public String getId() {
        return id;
    }
}
