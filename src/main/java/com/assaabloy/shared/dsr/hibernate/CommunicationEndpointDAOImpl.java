/*
 * Stores communication endpoint parameters per access point through Hibernate. saveOrUpdate takes
 * an endpoint that lists several access points and, for each one, calls updateAccessPointEndpoint.
 * That method uses getAccessPointEndpoint to find the endpoint already linked to the access point,
 * then either creates a new one or rotates its parameter sets, and saves it through the base
 * class. The AES flag passes from the endpoint into its current parameter set, and from there into
 * each stored endpoint.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.CommunicationEndpointDAO;
import com.assaabloy.shared.dsr.dao.DAOException;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.model.internal.Door;
import com.assaabloy.shared.dsr.model.internal.endpoint.CommunicationEndpoint;
import com.assaabloy.shared.dsr.model.internal.endpoint.EndpointParam;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class CommunicationEndpointDAOImpl extends HibernateDAOImpl<CommunicationEndpoint> implements CommunicationEndpointDAO
{
    // LOGGER is used to log messages about execution of methods in this class
    private static final Logger LOGGER = LogManager.getLogger(CommunicationEndpoint.class);

    /**
     * Constructor
     */
    public CommunicationEndpointDAOImpl(SessionFactory sessionFactory)
    {
        super(CommunicationEndpoint.class, sessionFactory);
    }

    /*
     * Saves the endpoint parameters for every access point of the given endpoint.
     */
    @Override
    public CommunicationEndpoint saveOrUpdate(final CommunicationEndpoint communicationEndpoint)
    {
        // Copying the AES flag onto the current parameter set here is what carries it into each
        // stored endpoint, because updateAccessPointEndpoint reads the flag from that parameter
        // set and not from the endpoint.
        EndpointParam currentEndpoint = communicationEndpoint.getCurrentEndpointParam();
        currentEndpoint.setAesEnabled(communicationEndpoint.isAesEnabled());
        EndpointParam nextEndpoint = communicationEndpoint.getNextEndpointParam();
        Date keyChangeDate = communicationEndpoint.getKeyChangeDate();
        CommunicationEndpoint result = null;
        // Each access point is saved separately. The returned value is the endpoint saved for the
        // last access point, or null when the access point list is empty.
        for (Door accessPoint : communicationEndpoint.getAccessPoints())
        {
            result = updateAccessPointEndpoint(accessPoint, currentEndpoint, nextEndpoint, keyChangeDate);
        }
        return result;
    }

    @Override
    public CommunicationEndpoint getAccessPointEndpoint(final String accessPointId)
    {
        try
        {
            Session session = getCurrentSession();
            // The restriction and order below apply to the joined access points, so "id" is the
            // access point id. uniqueResult gives null when nothing matches and throws when more
            // than one endpoint matches; that exception ends up in the catch below.
            Criteria criteria = session.createCriteria(CommunicationEndpoint.class).createCriteria("accessPoints");
            criteria.add(Restrictions.eq("id", accessPointId));
            criteria.addOrder(Order.asc("id"));
            return (CommunicationEndpoint) criteria.uniqueResult();
        }
        catch (HibernateException e)
        {
            LOGGER.error("Failed to search by equals restriction, objects of type " + Door.class.getName(), e);
            throw new DAOException("Failed to search by equals restriction, objects of type " + Door.class.getName(), e);
        }
    }

    @Override
    public CommunicationEndpoint updateAccessPointEndpoint(final Door accessPoint, EndpointParam currentEndpoint, EndpointParam nextEndpoint, Date keyChangeDate)
    {
        CommunicationEndpoint oldEndpoint = getAccessPointEndpoint(accessPoint.getId());
        if (oldEndpoint == null)
        {
            oldEndpoint = new CommunicationEndpoint(accessPoint, currentEndpoint, nextEndpoint);
            oldEndpoint.setKeyChangeDate(keyChangeDate);
        }
        else
        {
            oldEndpoint.setAesEnabled(currentEndpoint.isAesEnabled());
            // The stored current set becomes the previous set before it is replaced. Only one
            // earlier set is kept, and anything older is dropped.
            oldEndpoint.setPreviousEndpointParam(oldEndpoint.getCurrentEndpointParam());
            oldEndpoint.setCurrentEndpointParam(currentEndpoint);
            oldEndpoint.setNextEndpointParam(nextEndpoint);
            oldEndpoint.setKeyChangeDate(keyChangeDate);
        }
        return super.saveOrUpdate(oldEndpoint);
    }
}
