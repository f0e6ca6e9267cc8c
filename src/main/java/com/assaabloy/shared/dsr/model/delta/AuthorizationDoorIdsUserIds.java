/*
 * Collects the door ids, user ids and authorization types of a single authorization, together with
 * its schedule id. It is a mutable holder that is filled one item at a time.
 */
package com.assaabloy.shared.dsr.model.delta;

import com.assaabloy.shared.dsr.model.internal.AuthorizationType;

import java.util.HashSet;
import java.util.Set;

/**
 * The door ids, user ids, schedule id and types of one authorization.
 */
public class AuthorizationDoorIdsUserIds {

    /**
     * The sets drop duplicates, so adding the same door twice keeps one entry. The getters return
     * these sets themselves, so a caller that changes them changes this object.
     */
    private final Set<String> doorIds = new HashSet<String>();
    private final Set<String> userIds = new HashSet<String>();
    private final Set<AuthorizationType> authorizationTypes = new HashSet<AuthorizationType>();
    private String scheduleId;

    public void addDoor(String doorId) {
        doorIds.add(doorId);
    }

    public void addUser(String userId) {
        userIds.add(userId);
    }

    public void addAuthorizationType(AuthorizationType authorizationType) {
        authorizationTypes.add(authorizationType);
    }

    /**
     * The schedule id is null until set, and a later call overwrites it, because only one schedule
     * id is kept.
     */
    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public Set<String> getDoorIds() {
        return doorIds;
    }

    public Set<String> getUserIds() {
        return userIds;
    }

    public Set<AuthorizationType> getAuthorizationTypes() {
        return authorizationTypes;
    }

    public String getScheduleId() {
        return scheduleId;
    }
}
