/*
 * Describes the columns of two credential tables and builds the SQL that reads rows from them and
 * writes them back. Each constant lists its columns under the given column prefix and passes its
 * own name() as the table name to shared static builders. Non-identifier columns go in the SET
 * clause and identifier columns in the WHERE clause. Each constant lists its identifier columns
 * last, so update placeholders are bound in the same order as the columns from columnNames.
 */
package com.assaabloy.shared.dsr.upgrade;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public enum EncryptDBMetaData {
  usercredential {
    @Override
    public String getSelectSql(String tablePrefix, String columnPrefix) {
      return selectSql(tablePrefix, name(), columnNames(columnPrefix));
    }

    @Override
    public String getUpdateSql(String tablePrefix, String columnPrefix) {
      return updateSql(tablePrefix, name(), columnNames(columnPrefix));
    }
  
    @Override
    public ColumnMetaData[] columnNames(String columnPrefix) {
      // The two identifier columns, userid and idx, are both joined with AND in the WHERE clause;
      // every column reports Types.VARCHAR, including those declared as Long.
      return new ColumnMetaData[] { 
          new ColumnMetaData(columnPrefix + "intvalue", Long.class,false, Types.VARCHAR),
          new ColumnMetaData(columnPrefix + "facilitycode", Long.class,false, Types.VARCHAR),
          new ColumnMetaData(columnPrefix + "stringvalue", String.class,false, Types.VARCHAR),
          new ColumnMetaData(columnPrefix + "userid", String.class, true, Types.VARCHAR),
          new ColumnMetaData(columnPrefix + "idx", String.class, true, Types.VARCHAR) };
      }
    
    @Override
    public String getRevertUpdateSql(String tablePrefix, String columnPrefix, Object[] colVals) {
      return updateRevertSql(tablePrefix, name(), columnNames(columnPrefix), colVals);
    }
  },
  sargentuser{
    @Override
    public String getSelectSql(String tablePrefix, String columnPrefix) {
      return selectSql(tablePrefix, name(), columnNames(columnPrefix));
    }

    @Override
    public String getUpdateSql(String tablePrefix, String columnPrefix) {
      return updateSql(tablePrefix, name(), columnNames(columnPrefix));
    }
  
    @Override
    public ColumnMetaData[] columnNames(String columnPrefix) {
      // Only the last column, id, is an identifier, so updates match on it alone.
      return new ColumnMetaData[] { 
          new ColumnMetaData(columnPrefix + "primaryfacilitycode", Long.class,false, Types.VARCHAR),
          new ColumnMetaData(columnPrefix + "primarycredentialvalue", String.class,false, Types.VARCHAR),
          new ColumnMetaData(columnPrefix + "auxfacilitycode", Long.class,false, Types.VARCHAR),
          new ColumnMetaData(columnPrefix + "auxcredentialvalue", String.class,false, Types.VARCHAR),
          new ColumnMetaData(columnPrefix + "id", String.class, true, Types.VARCHAR) };
      }

    @Override
    public String getRevertUpdateSql(String tablePrefix, String columnPrefix, Object[] colVals) {
      return updateRevertSql(tablePrefix, name(), columnNames(columnPrefix), colVals);
    }
  };
  
  public abstract String getSelectSql(String tablePrefix, String columnPrefix);
  public abstract String getUpdateSql(String tablePrefix, String columnPrefix);
  public abstract String getRevertUpdateSql(String tablePrefix, String columnPrefix, Object[] colVals);
  /**
   * Builds a new array on every call, with each column name prefixed by columnPrefix.
   */
  public abstract ColumnMetaData[] columnNames(String columnPrefix);
  
  /**
   * With prefixes "t_" and "c_", sargentuser yields "SELECT c_primaryfacilitycode,
   * c_primarycredentialvalue, c_auxfacilitycode, c_auxcredentialvalue, c_id FROM t_sargentuser".
   */
  private static String selectSql(String tablePrefix, String tableName, ColumnMetaData[] colNames) {
    String sql = "SELECT ";
    for (int i = 0; i < colNames.length; i++) {
      if (i != 0) {
        sql += ", ";
      }
      sql += colNames[i].getColumnName();
    }
    sql += " FROM " + tablePrefix + tableName;
    return sql;
  }  
  

  /**
   * For usercredential with prefixes "t_" and "c_" this gives "UPDATE t_usercredential SET
   * c_intvalue= ? , c_facilitycode= ? , c_stringvalue= ? WHERE c_userid= ? AND c_idx= ?".
   */
  private static String updateSql(String tablePrefix, String tableName,ColumnMetaData[] colNames) {
    String sql =  "UPDATE " + tablePrefix + tableName + " SET ";
    List<String> identifierColNameList = new ArrayList<String>();
    for (int i = 0; i < colNames.length; i++) {
      if (colNames[i].isIdentifier()) {
        identifierColNameList.add(colNames[i].getColumnName() + "= ?" );
      }else {
        if (i != 0) {
          sql += ", ";
        }
        sql += colNames[i].getColumnName()  +"= ? ";
      }
    }
    // At least one identifier column is required; with none, get(0) throws
    // IndexOutOfBoundsException.
    sql += "WHERE " +identifierColNameList.get(0);
    int identifierColLength = identifierColNameList.size();
    for (int i = 1 ; identifierColLength > 1  && i < identifierColLength; i ++) {
      sql +=" AND " + identifierColNameList.get(i);
    }
    return sql;
  }
  
  /**
   * Inlines values instead of placeholders: colVals is read by the same index as colNames, so it
   * must have at least as many entries, in the same order.
   */
  private static String updateRevertSql(String tablePrefix, String tableName, ColumnMetaData[] colNames, Object[] colVals) {
    String sql =  "UPDATE " + tablePrefix + tableName + " SET ";
    String identifierColName = null;
    String identifierColVal = "";
    for (int i = 0; i < colNames.length; i++) {
      if (colNames[i].isIdentifier()) {
        identifierColName = colNames[i].getColumnName();
        identifierColVal += (identifierColVal.isEmpty() ? "" : " AND ") + identifierColName + " = " + columnValUpdateString(colNames, colVals, i);
      }else {
        if (i != 0) {
          sql += ", ";
        }
        sql += colNames[i].getColumnName() + " = " + columnValUpdateString(colNames, colVals, i);
      }
    }
    sql += " WHERE "+identifierColVal;
    // This check runs after the whole statement is built, so a value error in
    // columnValUpdateString surfaces first.
    if(null == identifierColName) {
      throw new RuntimeException("Unable to find the identifier column name in case of revert sql generation.");
      }
    return sql;
    }

  /**
   * Only the column's declared class is checked. Long values are also quoted, so 42 becomes '42'.
   */
  private static String columnValUpdateString(ColumnMetaData[] colNames, Object[] colVals, int idx) {
    String columnVal ="";
    if( colNames[idx].getClazz().isAssignableFrom(String.class)  ||     
        colNames[idx].getClazz().isAssignableFrom(Long.class)) {
      // Quotes inside the value are doubled, so O'Brien becomes 'O''Brien', and a null value
      // becomes the bare literal NULL.
      columnVal = null == colVals[idx] ? "NULL" : "'" + colVals[idx].toString().replace("'", "''") + "'";
    }else {
      throw new RuntimeException("Column type : " + colVals[idx].getClass() + " is NOT supported");
    }
    return columnVal;
  }

}
