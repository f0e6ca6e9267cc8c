/*
 * Adds two communication endpoint operations to the generic DAO: a lookup by access point id, and
 * an update of an access point's endpoint from current and next parameters and a key change date.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.endpoint.CommunicationEndpoint;
import com.assaabloy.shared.dsr.model.internal.endpoint.EndpointParam;

import java.util.Date;

public interface CommunicationEndpointDAO extends GenericDAO<CommunicationEndpoint> {

    public CommunicationEndpoint getAccessPointEndpoint(String accessPointId);

    CommunicationEndpoint updateAccessPointEndpoint(Door accessPoint, EndpointParam currentEndpoint, EndpointParam nextEndpoint,
                                                           Date keyChangeDate);


}
