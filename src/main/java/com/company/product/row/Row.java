/*
 * Base of all row types: a table name, fixed column names with one value slot each, the primary
 * key's column indexes and a map from index definitions to column positions. Values are read and
 * written by column position, and each subclass fixes the layout in its constructor.
 */
package com.company.product.row;

import java.util.Map;

public abstract class Row {

  private final String tableName;
  private final String[] columnNames;
  private final Object[] values;
  private final int[] primaryIndexes;
  private final Map<IndexDefinition, Integer> indexDefinitions;

  protected Row(String tableName, String[] columnNames, int[] primaryIndexes,
    Map<IndexDefinition, Integer> indexDefinitions) {
    this.tableName = tableName;
    this.columnNames = columnNames;
    // One slot per column, all null at first, so the column count never changes.
    this.values = new Object[columnNames.length];
    this.primaryIndexes = primaryIndexes;
    this.indexDefinitions = indexDefinitions;
  }

  public String getTableName() {
    return tableName;
  }

  public int[] getPrimaryIndexes() {
    return primaryIndexes;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public String getColumnName(int index) {
    return columnNames[index];
  }

  public Object getValue(int index) {
    return values[index];
  }

  public void setValue(int index, Object value) {
    values[index] = value;
  }

  public String getIdSuffix() {
    return "";
  }

  public boolean hasIndexDefinition(IndexDefinition definition) {
    return indexDefinitions.containsKey(definition);
  }

  public String getStringColumnValue(IndexDefinition definition) {
    return getGenericColumnValue(definition);
  }

  @SuppressWarnings("unchecked")
  public <T> T getGenericColumnValue(IndexDefinition definition) {
    // A definition missing from the map makes get return null, and unboxing it throws
    // NullPointerException; check hasIndexDefinition first.
    return (T) values[indexDefinitions.get(definition)];
  }
}
