/*
 * Returns a string id for the given row within a session.
 */
package com.company.core.dao;

import com.company.core.data.SessionFactory;
import com.company.product.row.Row;

public interface IdDao {

  String get(Row row, SessionFactory<?, ?> sessionFactory);
}
