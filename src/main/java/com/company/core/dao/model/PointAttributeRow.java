/*
 * Row type for PointAttribute, keyed by PointId and Name together, holding a Value.
 */
package com.company.core.dao.model;

import com.company.product.row.Row;

import java.util.Map;

public class PointAttributeRow extends Row {

  public PointAttributeRow() {
    super("PointAttribute", new String[] {"PointId", "Name", "Value"}, new int[] {0, 1}, Map.of());
  }
}
