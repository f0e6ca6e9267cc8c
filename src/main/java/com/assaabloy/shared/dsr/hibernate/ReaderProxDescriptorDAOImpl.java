/*
 * Stores and retrieves ReaderProxDescriptor entities for doors. The upsert copies the incoming
 * descriptor fields onto the stored row with the same id, or inserts the object when no such row
 * exists. Lookup and delete by door use an HQL filter on dsr_id, and delete calls the lookup first
 * so no delete is issued when nothing matches. A separate method empties the whole table with
 * native SQL. Hibernate failures are wrapped in DAOException, and lock-acquisition failures in the
 * lookup and delete methods become LockUnavailableDAOException.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.DAOException;
import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.dao.LockUnavailableDAOException;
import com.assaabloy.shared.dsr.dao.ReaderProxDescriptorDAO;
import com.assaabloy.shared.dsr.model.internal.readerconfig.ReaderProxDescriptor;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.LockAcquisitionException;
import org.springframework.transaction.annotation.Transactional;

public class ReaderProxDescriptorDAOImpl extends HibernateDAOImpl<ReaderProxDescriptor> implements ReaderProxDescriptorDAO {
    /**
     * Used by the lookup and delete paths to record Hibernate failures before they are rethrown.
     */
    private static final Logger LOGGER = LogManager.getLogger(ReaderProxDescriptorDAOImpl.class);

    private static final long serialVersionUID = 2378060381390811904L;

    /**
     * Protected, so outside this package the DAO is created only through subclasses or reflection.
     */
    protected ReaderProxDescriptorDAOImpl() {
		super(ReaderProxDescriptor.class);
	}

	@Override
	public List<ReaderProxDescriptor> getReaderDescriptors() {
		return getAllAsList();
	}

	@Transactional
    @Override
    public void saveUpdateReaderDescriptorToRepository(ReaderProxDescriptor updatedReaderProxDescriptor) {
        ReaderProxDescriptor readerProxDescriptor = null;
    	
        try {
            Session currentSession = this.getCurrentSession();
            // Looks up the existing row by primary key; uniqueResult gives null when there is
            // none.
            Criteria criteria = currentSession.createCriteria(ReaderProxDescriptor.class);
            criteria.add(Restrictions.eq("id", updatedReaderProxDescriptor.getId()));
            readerProxDescriptor = (ReaderProxDescriptor) criteria.uniqueResult();
            // Copying onto the loaded instance keeps any field not listed here at its stored value
            // instead of overwriting it from the incoming object.
            if (readerProxDescriptor != null) {
            		readerProxDescriptor.setDescriptor0(updatedReaderProxDescriptor.getDescriptor0());
            		readerProxDescriptor.setDescriptor1(updatedReaderProxDescriptor.getDescriptor1());
            		readerProxDescriptor.setDescriptor2(updatedReaderProxDescriptor.getDescriptor2());
            		readerProxDescriptor.setDescriptor3(updatedReaderProxDescriptor.getDescriptor3());
            		readerProxDescriptor.setDescriptor4(updatedReaderProxDescriptor.getDescriptor4());
            		readerProxDescriptor.setDescriptor5(updatedReaderProxDescriptor.getDescriptor5());
            		readerProxDescriptor.setDescriptor6(updatedReaderProxDescriptor.getDescriptor6());
            		readerProxDescriptor.setDescriptor7(updatedReaderProxDescriptor.getDescriptor7());
            		readerProxDescriptor.setBlesupported(updatedReaderProxDescriptor.isBlesupported());
            		readerProxDescriptor.setActivityindicator(updatedReaderProxDescriptor.isActivityindicator());
            		readerProxDescriptor.setTwistandgo(updatedReaderProxDescriptor.isTwistandgo());
            		currentSession.update(readerProxDescriptor);
            } else {
                // No row with that id, so the incoming object itself becomes persistent and is
                // inserted on flush.
                currentSession.save(updatedReaderProxDescriptor);
            }

        } catch (HibernateException e) {
        	System.out.println("Failed to find by params, objects of type "+ ReaderProxDescriptor.class.getName()+e);
            throw new DAOException("Failed to push ReaderProxDescriptor data by accessPointId " + ReaderProxDescriptor.class.getName(), e);
        }
    }
    
    @Transactional
	@Override
	public void deleteReaderProxDescriptor(String doorId) {
		try {
			// The existence check comes first, so the bulk delete runs only when a row matches; if
			// several rows match, uniqueResult throws and the caller gets a DAOException.
			ReaderProxDescriptor readerProxDescriptor = getReaderProxDescriptor(doorId);
			if (readerProxDescriptor != null) {
				Query query = this.getCurrentSession()
						.createQuery("delete from " + ReaderProxDescriptor.class.getName() + " where dsr_id = :doorId ")
						.setString("doorId", doorId);
				// A bulk HQL delete goes straight to the database and bypasses entity cascades and
				// any instances already loaded in the session.
				query.executeUpdate();
			}
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to find by params, objects of type " + ReaderProxDescriptor.class.getName(), e);
			throw new DAOException(
					"Failed to delete ReaderProxDescriptor data using accessPointId property " + ReaderProxDescriptor.class.getName(), e);
		}
	}
    
    
    @Transactional
	@Override
	public ReaderProxDescriptor getReaderProxDescriptor(String doorId) {
		try {
			// Returns null when no row has this dsr_id; more than one match raises an exception
			// that is wrapped below.
			return (ReaderProxDescriptor) this.getCurrentSession()
					.createQuery("from " + ReaderProxDescriptor.class.getName() + " where dsr_id = :doorId ")
					.setString("doorId", doorId).uniqueResult();
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to find by params, objects of type " + ReaderProxDescriptor.class.getName(), e);
			throw new DAOException("Failed to find ReaderProxDescriptor data by accessPointId property "
					+ ReaderProxDescriptor.class.getName(), e);
		}
	}
    
	@Override
	public void deleteAllReaderProxDescriptor() {
		try {
			// Native SQL TRUNCATE removes every row in one statement without loading entities or
			// going through the Hibernate mapping, which is why the table name is written out
			// here.
			Query query = this.getCurrentSession().createSQLQuery("truncate table assaabloy_core_readerproxdescriptor");
			query.executeUpdate();
		} catch (LockAcquisitionException le) {
			throw new LockUnavailableDAOException("Could not acquire database lock", le);
		} catch (HibernateException e) {
			LOGGER.error("Failed to find by params, objects of type " + ReaderProxDescriptor.class.getName(), e);
			throw new DAOException("Failed to delete AllReaderProxDescriptor data  "+ ReaderProxDescriptor.class.getName(), e);
		}
		
	} 


}
