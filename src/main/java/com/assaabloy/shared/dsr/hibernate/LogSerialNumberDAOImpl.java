/*
 * Deletes stored log serial number rows, either for one access point or for the whole table, using
 * native SQL on the current Hibernate session.
 */
package com.assaabloy.shared.dsr.hibernate;

import com.assaabloy.shared.dsr.dao.HibernateDAOImpl;
import com.assaabloy.shared.dsr.dao.LogSerialNumberDAO;
import com.assaabloy.shared.dsr.model.internal.LogSerialNumber;

import org.hibernate.Query;

public class LogSerialNumberDAOImpl extends HibernateDAOImpl<LogSerialNumber> implements LogSerialNumberDAO {

    private static final long serialVersionUID = -7748396388049718950L;

    public LogSerialNumberDAOImpl() {
        super(LogSerialNumber.class);
    }

    @Override
    public void removeLogSerialNumberData(String accessPointId) {
        Query q;
        // A non-null id deletes only the rows for that lock. A null id truncates the entire table.
        if(accessPointId != null){
            q = getCurrentSession().createSQLQuery("delete from assaabloy_core_logserialnumber where dsr_lock_id =:accessPointId");
            q.setString("accessPointId", accessPointId);
        }else{
            q = getCurrentSession().createSQLQuery("truncate table assaabloy_core_logserialnumber");
        }
        q.executeUpdate();
    }
}
