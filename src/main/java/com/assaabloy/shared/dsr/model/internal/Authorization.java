package com.assaabloy.shared.dsr.model.internal;

import com.assaabloy.shared.dsr.model.internal.schedule.Schedule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Grants its users access to its doors according to its schedule.
 */
public class Authorization extends PersistenceBase {

    private Schedule schedule;
    private int useCount;
    private Set<String> doors = new HashSet<String>();
    private Set<AuthorizationUser> users = new HashSet<AuthorizationUser>();
    private Set<AuthorizationType> authorizationTypes = new HashSet<AuthorizationType>();
    private transient Set<String> newUserIds;

    protected Authorization() {
    }

    public Authorization(String id, Schedule schedule) {
        super(id);
        this.schedule = schedule;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public Set<String> getDoors() {
        return doors;
    }

    public Set<String> getAuthorizedDoorIds() {
        return doors;
    }

    /**
     * @return the access points of this authorization, made from its door ids
     */
    public List<Door> getAccessPoints() {
        List<Door> accessPoints = new ArrayList<Door>();
        for (String doorId : doors) {
            accessPoints.add(Door.createDoor(doorId));
        }
        return accessPoints;
    }

    public Set<AuthorizationUser> getAuthUsers() {
        return users;
    }

    public void addUsers(Collection<AuthorizationUser> authUsers) {
        users.addAll(authUsers);
    }

    /**
     * @return the ids of the users of this authorization
     */
    public Set<String> getUsers() {
        Set<String> userIds = new HashSet<String>();
        for (AuthorizationUser user : users) {
            userIds.add(user.getUserId());
        }
        return userIds;
    }

    /**
     * @return the ids of the users that a change adds to this authorization, or null when not known
     */
    public Set<String> getNewUserIds() {
        return newUserIds;
    }

    public void setNewUserIds(Set<String> newUserIds) {
        this.newUserIds = newUserIds;
    }

    public Set<AuthorizationType> getAuthorizationTypes() {
        return authorizationTypes;
    }

    public void addAuthorizationTypes(Collection<AuthorizationType> types) {
        authorizationTypes.addAll(types);
    }
}
