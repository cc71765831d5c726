/*
 * Point DAO that walks a point's chain of parents, each step an example lookup by id on the Point
 * table through AbstractDao.get.
 */
package com.company.core.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.core.dao.PointDao;
import com.company.core.dao.model.PointRow;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.stereotype.Component;

@Component
public class PointDaoImpl extends AbstractDao<PointRow> implements PointDao {

  private static final String PATH_SCRIPT_FOLDER = "com/company/core/script/point/%s";

  public PointDaoImpl() {
    super(PATH_SCRIPT_FOLDER);
  }

  /**
   * Follows ParentId from the point up: nearest parent first, the point itself left out.
   */
  @Override
  public List<PointRow> getAllParent(String pointId) {
    // The walk stops at a null ParentId or an id with no row; for P3 with parent P2 with parent P1
    // it yields [P2, P1], and an unknown pointId yields an empty list.
    return Stream.iterate(getById(pointId), Objects::nonNull, point -> getById(point.getParentId()))
      .skip(1)
      .collect(Collectors.toList());
  }

  private PointRow getById(String id) {
    if (Objects.isNull(id)) {
      return null;
    }
    var row = new PointRow();
    row.setId(id);
    return get(row);
  }
}
