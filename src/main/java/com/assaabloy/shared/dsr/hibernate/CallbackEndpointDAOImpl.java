/*
 * Hibernate-backed data access for CallbackEndpoint, adding a single-endpoint lookup by url.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.CallbackEndpointDAO;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.model.callback.CallbackEndpoint;

public class CallbackEndpointDAOImpl
    extends HibernateDAOImpl<CallbackEndpoint>
    implements CallbackEndpointDAO {

    public CallbackEndpointDAOImpl() {
        super(CallbackEndpoint.class);
    }

    @Override
    public CallbackEndpoint getEndpointFromURL(String url) {
        // Delegates to the inherited unique-result helper, restricting the url property.
        return getUniqueByEqRestriction("url", url);
    }
    
}
