/*
 * Adds point-specific lookups on top of the generic Dao for PointRow. Each lookup is built from a
 * sample row whose set fields act as the filter.
 */
package com.company.core.dao;

import com.company.core.dao.model.PointRow;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.data.Ordering;
import com.company.product.util.RowUtils;

import java.util.List;
import java.util.stream.Collectors;

public interface PointDao extends Dao<PointRow> {

  default PointRow get(String directorSavepointId) {
    var row = new PointRow();
    row.setDirectorId(directorSavepointId);
    return this.get(row);
  }

  /**
   * Filters on status 1 and the object id, sorts descending on column group 3 and keeps one row.
   * The result is the top-sorted point for that object.
   */
  default PointRow getLastPoint(String objectId) {
    var row = new PointRow();
    row.setStatus(1);
    row.setObjectId(objectId);
    return get(row, DaoCriteria.newBuilder()
      .setOrderColumns(RowUtils.buildColumns(row, 3))
      .setOrder(Ordering.DESC)
      .setLimit(1)
      .build());
  }

  default List<String> getAllParentIds(String pointId) {
    // Keeps the order that getAllParent returns.
    return getAllParent(pointId).stream()
      .map(PointRow::getId)
      .collect(Collectors.toList());
  }

  List<PointRow> getAllParent(String pointId);
}
