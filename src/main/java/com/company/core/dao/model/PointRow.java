/*
 * Row type for the Point table, keyed by Id, with typed accessors over its seven column slots.
 * Each accessor reads or writes a fixed slot index, so that index and the column's position in the
 * constructor's list must match.
 */
package com.company.core.dao.model;

import com.company.product.row.IndexDefinition;
import com.company.product.row.Row;

import java.sql.Timestamp;
import java.util.Map;

public class PointRow extends Row {

  public PointRow() {
    super("Point", new String[] {"Id", "ObjectId", "DirectorId", "Created", "Status", "ParentId", "Version"},
      new int[] {0}, Map.of(IndexDefinition.INTERNAL_ID, 0));
  }

  @Override
  public String getIdSuffix() {
    return "P";
  }

  public String getId() {
    return (String) getValue(0);
  }

  public void setId(String id) {
    setValue(0, id);
  }

  public String getObjectId() {
    return (String) getValue(1);
  }

  public void setObjectId(String objectId) {
    setValue(1, objectId);
  }

  public String getDirectorId() {
    return (String) getValue(2);
  }

  public void setDirectorId(String directorId) {
    setValue(2, directorId);
  }

  public Timestamp getCreated() {
    // The cast fails with ClassCastException if the slot holds something other than a Timestamp.
    return (Timestamp) getValue(3);
  }

  public void setCreated(Timestamp created) {
    setValue(3, created);
  }

  /**
   * Status has a setter but no getter.
   */
  public void setStatus(Integer status) {
    setValue(4, status);
  }

  public String getParentId() {
    return (String) getValue(5);
  }

  public void setParentId(String parentId) {
    setValue(5, parentId);
  }

  public Integer getVersion() {
    // SessionUtil.isV3 compares this value with 3.
    return (Integer) getValue(6);
  }

  public void setVersion(Integer version) {
    setValue(6, version);
  }
}
