/*
 * Row type for the Object table: Id is the primary key and internal id, ExternalId the external
 * id, and getIdSuffix gives "O".
 */
package com.company.core.dao.model;

import com.company.product.row.IndexDefinition;
import com.company.product.row.Row;

import java.util.Map;

public class ObjectRow extends Row {

  public ObjectRow() {
    super("Object", new String[] {"Id", "ExternalId"}, new int[] {0},
      Map.of(IndexDefinition.INTERNAL_ID, 0, IndexDefinition.EXTERNAL_ID, 1));
  }

  @Override
  public String getIdSuffix() {
    return "O";
  }
}
