package com.assaabloy.shared.dsr.dao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Extends Serializable, so implementations and the state they hold must be serializable.
 */
public interface GenericDAO<T> extends Serializable {
    void delete(T obj) throws DAOException;
    T save(T obj) throws DAOException;
    /**
     * HashMapDAOImpl treats save, saveOrUpdate, update and merge identically.
     */
    T saveOrUpdate(T obj) throws DAOException;
    T update(T obj) throws DAOException;
    /**
     * There are two lookup overloads, by long and by String id. HashMapDAOImpl supports only the
     * String form.
     */
    T getById(long id) throws DAOException;
    T getById(String id) throws DAOException;
    List<T> getAllAsList() throws DAOException;
    /**
     * Paging is given as startIndex plus itemsPerPage. Sorting is given as a column name plus a
     * direction string.
     */
    List<T> getAccessPointsList(String searchKey, String sortColumn, String sortDirection, int startIndex, int itemsPerPage,
                                List<String> accessPointTypes) throws DAOException;

    /**
     * Fetches a list of all items whose property equals the given value.
     * One way in which this method could be used would be to fetch all users where userName equals 'Test'.
     *
     * @param property Property that we want to equality restrict on
     * @param equalityRestriction The value that we want to equality restrict on
     * @return List of objects that match the equality restriction given as parameters
     * @throws DAOException
     */
    List<T> getByEqRestriction(String property, Object equalityRestriction) throws DAOException;

    /**
     * Fetches the item whose property equals the given value.
     * One way in which this method could be used would be to fetch the user where userName equals 'Test'.
     *
     * @param property Property that we want to equality restrict on
     * @param equalityRestriction The value that we want to equality restrict on
     * @return Single object that matches the restriction
     * @throws DAOException
     */
    T getUniqueByEqRestriction(String property, Object equalityRestriction) throws DAOException;

    /**
     * Same as {@link #getUniqueByEqRestriction} but here we do one more check for alarm entity(same alarm definition).
     *
     *
     * @param property  Property that we want to equality restrict on
     * @param equalityRestriction The value that we want to equality restrict on
     * @param restrictProperty A property which must match the id variable
     * @param id The value that the property above should be equal to
     * @return Single object that matches the restriction
     * @throws DAOException
     */
    T getUniqueByEqRestrictionForAlarm(String property, Object equalityRestriction, String restrictProperty, Object id)
            throws DAOException;

    /**
     * Fetches a list of all items where every key-value pair in the Map matches the specified key/value pair of the record
     * @param params Property names mapped to the values they must equal
     * @return List of matching objects
     * @throws DAOException
     */
    List<T> getByParams(Map params) throws DAOException;
    T merge(T obj) throws DAOException;

    /**
     * The restriction values are Strings only, whatever the property's type.
     */
    List<T> getByInRestriction(String property, List<String> restriction) throws DAOException;
    List<Integer> getNextAvailablePosition(String serialNo, Integer reservedPosition, Integer maxUsers,
                                           Integer reservedNoOfPositions);
    List<Integer> getAvailablePositions(List<Integer> reservedPositions, Integer maxUsers,
                                        Integer positionCount, Integer reservedNoOfPositions, String serialNumber);
    void resetAccessPointSystemConfigForAccessPoint(String doorId);
    List<T> getAccessPointsList(String searchKey) throws DAOException;
    /**
     * Unlike getByParams, the parameter map is typed Map<Object, Object>.
     */
    List<T> getByParamsOnTwoColumns(Map<Object, Object> params);
    void deleteAllCommunicationEndpoint() throws DAOException;
}
