/*
 * Holds up to three sets of endpoint parameters (previous, current and next) shared by a set of
 * doors, plus an AES flag and a key change date. The public constructor starts with a single door
 * and the current and next parameters, and leaves the previous parameters and the key change date
 * null. Each parameter slot is replaced through its own setter, and no setter moves values between
 * slots.
 */
package com.assaabloy.shared.dsr.model.internal.endpoint;

import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The previous, current and next endpoint parameters of access points.
 */
public class CommunicationEndpoint extends PersistenceBase {

    /**
     * A HashSet, so a door that equals one already present is not added twice.
     */
    private Set<Door> accessPoints = new HashSet<Door>();
    private EndpointParam previousEndpointParam;
    private EndpointParam currentEndpointParam;
    private EndpointParam nextEndpointParam;
    private boolean aesEnabled;
    private Date keyChangeDate;

    protected CommunicationEndpoint() {
    }

    /**
     * Reads currentEndpointParam.isAesEnabled(), so passing a null current parameter throws a
     * NullPointerException here.
     */
    public CommunicationEndpoint(Door accessPoint, EndpointParam currentEndpointParam, EndpointParam nextEndpointParam) {
        this.accessPoints.add(accessPoint);
        this.currentEndpointParam = currentEndpointParam;
        this.nextEndpointParam = nextEndpointParam;
        // The flag is copied once at construction. A later setCurrentEndpointParam does not update
        // aesEnabled, so the two can differ until setAesEnabled is called.
        this.aesEnabled = currentEndpointParam.isAesEnabled();
    }

    /**
     * Returns the live set, not a copy, so doors added or removed by a caller change this endpoint
     * directly.
     */
    public Set<Door> getAccessPoints() {
        return accessPoints;
    }

    public EndpointParam getPreviousEndpointParam() {
        return previousEndpointParam;
    }

    public void setPreviousEndpointParam(EndpointParam previousEndpointParam) {
        this.previousEndpointParam = previousEndpointParam;
    }

    public EndpointParam getCurrentEndpointParam() {
        return currentEndpointParam;
    }

    public void setCurrentEndpointParam(EndpointParam currentEndpointParam) {
        this.currentEndpointParam = currentEndpointParam;
    }

    public EndpointParam getNextEndpointParam() {
        return nextEndpointParam;
    }

    public void setNextEndpointParam(EndpointParam nextEndpointParam) {
        this.nextEndpointParam = nextEndpointParam;
    }

    public boolean isAesEnabled() {
        return aesEnabled;
    }

    public void setAesEnabled(boolean aesEnabled) {
        this.aesEnabled = aesEnabled;
    }

    public Date getKeyChangeDate() {
        return keyChangeDate;
    }

    public void setKeyChangeDate(Date keyChangeDate) {
        this.keyChangeDate = keyChangeDate;
    }
}
