package com.assaabloy.shared.dsr.upgrade;

/**
 * A simple bean class to hold column meta data about a table and a POJO.
 *
 */
public class ColumnMetaData {
  private String columnName;
  private Class<?> clazz;
  private boolean isIdentifier;
  private int sqlType;
  
  /**
   * Constructor
   * @param columnName
   * @param clazz 
   * @param isIdentifier Pass true if the column is included in where clause of the update statement
   * @param sqlType
   */
  public ColumnMetaData(String columnName, Class<?> clazz, boolean isIdentifier, int sqlType) {
    this.columnName = columnName;
    this.clazz = clazz;
    this.isIdentifier = isIdentifier;
    this.sqlType = sqlType;
  }
  
  public String getColumnName() {
    return columnName;
  }

  public Class<?> getClazz() {
    return clazz;
  }


  public boolean isIdentifier() {
    return isIdentifier;
  }


  public int getSqlType() {
    return sqlType;
  }
}
