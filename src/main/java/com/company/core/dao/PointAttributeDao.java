/*
 * Example-based lookup DAO for PointAttributeRow, adding nothing to Dao.
 */
package com.company.core.dao;

import com.company.core.dao.model.PointAttributeRow;

public interface PointAttributeDao extends Dao<PointAttributeRow> {
}
