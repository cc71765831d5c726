/*
 * Base for row DAOs that find rows by example. A DAO receives its session through
 * setSessionFactory after construction, and get sends its SQL through that session's system DAO,
 * so the setter must run before any lookup. get makes each non-null column of the example an
 * equality condition, selects every column and may append ORDER BY and LIMIT from the criteria. It
 * then maps each result row into a new instance of the example's class.
 */
package com.company.core.dao;

import com.company.core.data.SessionFactory;
import com.company.product.dao.data.DaoCriteria;
import com.company.product.row.Row;
import com.company.product.util.RowUtils;

import java.sql.Connection;
import java.util.Objects;
import java.util.stream.IntStream;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.datasource.DataSourceUtils;

public abstract class AbstractDao<T extends Row> implements Dao<T> {

  private final String scriptPath;
  private SessionFactory<?, ?> sessionFactory;

  protected AbstractDao(String scriptPath) {
    this.scriptPath = scriptPath;
  }

  public String getScriptPath() {
    return scriptPath;
  }

  public SessionFactory<?, ?> getSessionFactory() {
    return sessionFactory;
  }

  public void setSessionFactory(SessionFactory<?, ?> sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  protected Connection getConnection() {
    return DataSourceUtils.getConnection(sessionFactory.getDataSource());
  }

  protected void releaseConnection(Connection con) {
    DataSourceUtils.releaseConnection(con, sessionFactory.getDataSource());
  }

  /**
   * Null values are left out, so unset columns neither constrain a lookup nor appear in an insert.
   */
  public static MapSqlParameterSource toParams(Row row) {
    var params = new MapSqlParameterSource();
    IntStream.range(0, row.getColumnCount())
      .filter(i -> Objects.nonNull(row.getValue(i)))
      .forEach(i -> params.addValue(row.getColumnName(i), row.getValue(i)));
    return params;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get(T example, DaoCriteria criteria) {
    var params = toParams(example);
    var columns = IntStream.range(0, example.getColumnCount()).toArray();
    var sql = RowUtils.createSelect(example, example.getTableName(), RowUtils.buildColumns(example, columns),
      params.getParameterNames());
    if (Objects.nonNull(criteria)) {
      sql += String.format(" ORDER BY %s %s LIMIT %d", RowUtils.quoteColumns(criteria.getOrderColumns()),
        criteria.getOrder(), criteria.getLimit());
    }
    var rows = sessionFactory.getDaoFactory().getSystemDao().query(sql, params, (rs, rowNum) -> {
      var row = RowUtils.newRow(example.getClass());
      for (int i : columns) {
        // JDBC columns count from 1 and the select lists columns in index order, so slot i reads
        // result column i + 1.
        row.setValue(i, rs.getObject(i + 1));
      }
      return (T) row;
    });
    return rows.isEmpty() ? null : rows.get(0);
  }
}
