package com.assaabloy.shared.dsr.exception;

import com.assaabloy.shared.dsr.model.external.EntityType;

import java.util.List;

/**
 * Thrown when an entity can not be removed because other entities use it.
 */
public class InUseIdentityException extends RuntimeException {

    private final List<String> usedBy;

    public InUseIdentityException(List<String> usedBy, EntityType entityType, String id, String message) {
        super(entityType + " " + id + ": " + message + " " + usedBy);
        this.usedBy = usedBy;
    }

    public List<String> getUsedBy() {
        return usedBy;
    }
}
