/*
 * Groups one door with the authorizations and access point modes collected for it. The door is
 * fixed at construction, while both lists start empty and grow only through the add methods.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.Authorization;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.accesspointmode.AccessPointMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Data transfer entity (DTO) for storing corresponding access point, all its authorizations and its modes.
 */
public class AccessPointDetail {

    private Door accessPoint;

    private List<Authorization> authorizations;

    private List<AccessPointMode> accessPointModes;

    public AccessPointDetail(final Door accessPoint) {
        this.accessPoint = accessPoint;

        // Both lists are created here so the add methods and getters never see null, even before
        // anything is added.
        this.authorizations = new ArrayList<Authorization>();
        this.accessPointModes = new ArrayList<AccessPointMode>();
    }

    public void addAuthorization(final Authorization authorization) {
        authorizations.add(authorization);
    }

    public void addAccessPointMode(final AccessPointMode accessPointMode) {
        accessPointModes.add(accessPointMode);
    }

    public Door getAccessPoint() {
        return accessPoint;
    }

    /**
     * Returns the list field itself, not a copy, so changes a caller makes to it show up in this
     * object.
     */
    public List<Authorization> getAuthorizations() {
        return authorizations;
    }

    public List<AccessPointMode> getAccessPointModes() {
        return accessPointModes;
    }
}
