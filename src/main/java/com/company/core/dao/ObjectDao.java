/*
 * Example-based lookup DAO for ObjectRow, adding nothing to Dao.
 */
package com.company.core.dao;

import com.company.core.dao.model.ObjectRow;

public interface ObjectDao extends Dao<ObjectRow> {
}
