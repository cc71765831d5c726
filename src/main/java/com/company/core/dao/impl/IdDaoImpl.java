/*
 * Generates unique string ids for single-column primary keys. It keeps one in-memory counter per
 * repository, table and column, seeded from the table's current maximum id. Each call adds a
 * random step, encodes the result in base 36 and appends the row's id suffix. When id checking is
 * enabled, the new id is looked up in the table and regenerated on a collision.
 */
package com.company.core.dao.impl;

import com.company.core.ApplicationContextProvider;
import com.company.core.OutsidePropertyProvider;
import com.company.core.RepositoryProvider;
import com.company.core.dao.IdDao;
import com.company.core.data.SessionFactory;
import com.company.core.util.ProtobufUtil;
import com.company.core.util.RepositoryUtil;
import com.company.product.exception.CommonException;
import com.company.product.row.Row;
import com.company.product.util.IntegerUtils;
import com.company.product.util.StringUtils;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Component;

@Component
public class IdDaoImpl implements IdDao {

  private static final int MIN_RANGE = 1;
  private static final int MAX_RANGE = 999;

  /**
   * The smallest ten-digit base-36 number, so every generated id has exactly ten base-36 digits
   * before its suffix.
   */
  public static final long MIN_IDENTIFIER_VALUE = Long.valueOf("1000000000", 36);
  /**
   * The largest ten-digit base-36 number; ids past it are refused.
   */
  public static final long MAX_IDENTIFIER_VALUE = Long.valueOf("ZZZZZZZZZZ", 36);
  /**
   * Shared counters, keyed by repository path, table and column, plus the backup id in stream
   * mode.
   */
  private static final ConcurrentMap<String, AtomicLong> IDENTIFIERS = new ConcurrentHashMap<>();

  @Override
  public String get(Row row, SessionFactory<?, ?> sessionFactory) {
    if (row.getPrimaryIndexes().length > 1) {
      throw CommonException.build("Composite primary key. Cannot resolve primary column name.");
    }
    String tableName = row.getTableName();
    String columnName = row.getColumnName(row.getPrimaryIndexes()[0]);
    // A random gap between consecutive ids, drawn between MIN_RANGE and MAX_RANGE.
    final int step = IntegerUtils.randomRange(MIN_RANGE, MAX_RANGE);

    String key = String.join(":", RepositoryUtil.getRepositoryPath(sessionFactory), tableName, columnName);
    if (ApplicationContextProvider.getBean(RepositoryProvider.class).isStream(sessionFactory)) {
      key += ":" + ProtobufUtil.getBackupId(sessionFactory);
    }
    AtomicLong identifier = IDENTIFIERS.get(key);
    if (Objects.isNull(identifier)) {
      // Double-checked creation: only one thread queries the maximum id and installs the counter
      // for a key. Later calls use the lock-free atomic add.
      synchronized (IdDaoImpl.class) {
        identifier = IDENTIFIERS.get(key);
        if (Objects.isNull(identifier)) {
          long value = MIN_IDENTIFIER_VALUE;
          String id = sessionFactory.getDaoFactory().getSystemDao().getMaxId(tableName, columnName);
          if (StringUtils.notEmpty(id)) {
            // The suffix is cut off and the rest is parsed as base 36. With suffix X and maximum
            // 100000000AX, the counter starts at MIN_IDENTIFIER_VALUE plus 10. A step of 5 then
            // gives 100000000FX.
            value = Long.valueOf(id.substring(0, id.length() - row.getIdSuffix().length()), 36);
          }
          identifier = new AtomicLong(value);
          IDENTIFIERS.put(key, identifier);
        }
      }
    }
    long id = identifier.addAndGet(step);

    if (id < MIN_IDENTIFIER_VALUE) {
      throw CommonException.build("Less than possible minimum key \"%s\" => \"%s\"", key, id);
    }

    if (id > MAX_IDENTIFIER_VALUE) {
      throw CommonException.build("End of identifier reached! Recreate backup from new job...");
    }

    // toUpperCase also applies to the suffix.
    String stringId = (Long.toString(id, 36) + row.getIdSuffix()).toUpperCase();

    if (OutsidePropertyProvider.isCheckGeneratedId(sessionFactory)) {
      String query = String.format("SELECT \"%s\" FROM \"%s\" WHERE \"%s\" = :%s",
        columnName, tableName, columnName, columnName);
      MapSqlParameterSource params = new MapSqlParameterSource();
      params.addValue(columnName, stringId);
      List<Object> objects = sessionFactory.getDaoFactory().getSystemDao().queryList(query, params,
        Object.class);
      if (!objects.isEmpty()) {
        sessionFactory.warn("Id \"{}\" already exists in DB \"{}\"", stringId, key);
        // On a collision the counter has already moved past the taken value, so the recursive call
        // draws a new step from there.
        stringId = get(row, sessionFactory);
      }
    }

    return stringId;
  }
}
