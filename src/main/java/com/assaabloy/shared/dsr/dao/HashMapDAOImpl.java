/*
 * Keeps entities of one type in an in-memory map keyed by each entity's getId() value, and
 * implements the GenericDAO contract against that map. Save, saveOrUpdate, update and merge all
 * put the object under its id, replacing any earlier entry. Delete and getById(String) throw when
 * the id is absent. Property queries scan every stored value and read properties through Commons
 * BeanUtils or reflected getters. The remaining operations return null or do nothing.
 */
package com.assaabloy.shared.dsr.dao;

import com.assaabloy.shared.dsr.model.internal.PersistenceBase;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Mock DAO for testing - backed by HashMap instead of database.
 */
public class HashMapDAOImpl<T extends PersistenceBase> implements Serializable, GenericDAO<T>
{
    /**
     * Every operation reads or writes this one map, and subclasses can reach it directly. It is a
     * HashMap, so the order of listed results is unspecified.
     */
    protected Map<String,T> backingMap = new HashMap<String,T>();

    /**
     * Every map key comes from here. A null obj throws NullPointerException, and a null id is
     * stored under the HashMap null key.
     */
    public String getId(T obj)
    {
        return obj.getId();
    }

    public void delete(T obj) throws DAOException
    {
        // Presence is judged by the stored value, so a missing id fails before anything is
        // removed.
        if(backingMap.get(getId(obj)) == null)
        {
            throw new DAOException("Failed to delete " + obj + ", object type " + obj.getClass().getName());
        }
        backingMap.remove(getId(obj));
    }

    public T save(T obj) throws DAOException
    {
        // Overwrites any entry with the same id instead of rejecting duplicates.
        backingMap.put(getId(obj), obj);
        return obj;
    }

    public T saveOrUpdate(T obj) throws DAOException
    {
        backingMap.put(getId(obj), obj);
        return obj;
    }

    public T update(T obj) throws DAOException
    {
        backingMap.put(getId(obj), obj);
        return obj;
    }

    public T getById(long id) throws DAOException
    {
        // Numeric ids are refused with an unchecked exception, not a DAOException.
        throw new UnsupportedOperationException("long ID not used");
    }

    public T getById(String id) throws DAOException
    {
        // A missing id is always reported by exception, never by returning null.
        if(backingMap.get(id) == null)
        {
            throw new IdNotFoundDAOException("Object with id " + id + " does not exist in database.");
        }
        return backingMap.get(id);
    }

    public List<T> getAllAsList() throws DAOException
    {
        // Copies the values into a new list, so callers can change the result without affecting
        // the map.
        return new LinkedList<T>(backingMap.values());
    }

    /**
     * The search key, sort, paging and type filter are all ignored, and every stored entity is
     * returned.
     */
    public List<T> getAccessPointsList(String pSearchKey, String pSortKey, String pSortDirection,
                                       int start, int limit, List<String> accessPointTypes) throws DAOException
    {
        // limit is ignored in mock DAO.
        return new LinkedList<T>(backingMap.values());
    }

    @SuppressWarnings("unchecked")
    public List<T> getByEqRestriction(String property, Object equalityRestriction) throws DAOException
    {
        LinkedList<T> list = new LinkedList<T>();
        for(T obj : backingMap.values())
        {
            try
            {
                Object propertyValue = PropertyUtils.getProperty(obj, property);
                // equals is called on the restriction, so a null restriction throws
                // NullPointerException, while a null property value simply does not match.
                if(equalityRestriction.equals(propertyValue))
                {
                    list.add(obj);
                }
            }
            catch(IllegalAccessException e)
            {
                // Any reflection failure, such as an unknown property name, aborts the whole query
                // as an unchecked exception.
                throw new RuntimeException(e);
            }
            catch(InvocationTargetException e)
            {
                throw new RuntimeException(e);
            }
            catch(NoSuchMethodException e)
            {
                throw new RuntimeException(e);
            }
        }
        return list;
    }

    public T getUniqueByEqRestriction(String property, Object equalityRestriction) throws DAOException {
        T single = null;
        for(T obj : backingMap.values())
        {
            try
            {
                Object propertyValue = PropertyUtils.getProperty(obj, property);
                if(equalityRestriction.equals(propertyValue))
                {
                    // The loop does not stop at the first match. With several matches, the last
                    // one in map iteration order wins; with none, null is returned.
                    single = obj;
                }
            }
            catch(IllegalAccessException e)
            {
                throw new RuntimeException(e);
            }
            catch(InvocationTargetException e)
            {
                throw new RuntimeException(e);
            }
            catch(NoSuchMethodException e)
            {
                throw new RuntimeException(e);
            }
        }
        return single;
    }

    public List<T> getByParams(Map paramMap) throws DAOException
    {
        List<T> list = new ArrayList<T>();
        for(T obj : backingMap.values())
        {
            boolean allFits = true;
            // Checking an entity stops at the first mismatching parameter. An empty map matches
            // every entity.
            for(Iterator i = paramMap.entrySet().iterator() ; i.hasNext() && allFits ;)
            {
                Map.Entry entry = (Map.Entry) i.next();
                // Get method somePropertyName then compare it to the entry.getValue
                try
                {
                    String fieldname = (String)entry.getKey();
                    // Capitalises only the first letter, so the key 'doorId' becomes 'getDoorId'.
                    // An empty key throws StringIndexOutOfBoundsException, which is not caught.
                    String methodname = "get" + fieldname.substring(0, 1).toUpperCase() + fieldname.substring(1);
                    Method method = obj.getClass().getMethod(methodname);
                    Object fieldValue = method.invoke(obj);
                    // Objects.equals treats two nulls as equal, so a null map value matches a null
                    // field.
                    if(!Objects.equals(fieldValue, entry.getValue()))
                    {
                        allFits = false;
                    }
                }
                catch(IllegalAccessException e)
                {
                    // Unlike the equality queries, a missing or failing getter only excludes this
                    // entity and does not throw.
                    allFits = false;
                }
                catch(InvocationTargetException e)
                {
                    allFits = false;
                }
                catch(NoSuchMethodException e)
                {
                    allFits = false;
                }
            }
            if(allFits)
            {
                list.add(obj);
            }
        }
        return list;
    }

    public T merge(T obj) throws DAOException
    {
        backingMap.put(getId(obj), obj);
        return obj;
    }

    /**
     * This method and the next two, along with getAccessPointsList(String) and
     * getByParamsOnTwoColumns, return null rather than an empty list.
     */
    @Override
    public List<T> getByInRestriction(String property, List<String> restriction) throws DAOException {
        return null;
    }

    @Override
    public List<Integer> getNextAvailablePosition(String serialNo, Integer reservedPosition, Integer maxUsers, Integer reservedNoOfPositions) {
        return null;
    }

    @Override
    public List<Integer> getAvailablePositions(List<Integer> reservedPositions, Integer maxUsers, Integer positionCount, Integer reservedNoOfPositions, String serialNumber) {
        return null;
    }

    @Override
    public void resetAccessPointSystemConfigForAccessPoint(String doorId) {
        // Nothing to do in mock
    }

    @Override
    public List<T> getAccessPointsList(String pSearchKey) throws DAOException {
        return null;
    }

    @Override
    public List<T> getByParamsOnTwoColumns(Map<Object, Object> params) {
        return null;
    }


    /**
     * Does nothing, so the map keeps every entry.
     */
    @Override
    public void deleteAllCommunicationEndpoint() throws DAOException {
    }

    /**
     * Ignores every argument and returns null, so it never reports a match.
     */
    @Override
    public T getUniqueByEqRestrictionForAlarm(String property, Object equalityRestriction,
            String additionalRestrictionKey, Object additionalRestrictionValue) throws DAOException {
        return null;
    }
}
