/*
 * Declares a lookup of a single callback endpoint by its execution URL.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.callback.CallbackEndpoint;

public interface CallbackEndpointDAO extends GenericDAO<CallbackEndpoint> {

    public CallbackEndpoint getEndpointFromURL(String executionURL);



}
