/*
 * Declares database-level operations for recovery-point blob tables and raw SQL. These cover
 * creating, dropping and finding blob tables, vacuuming, bulk storing of blob rows and id
 * maintenance. It also offers generic update and query helpers that take named parameters.
 */
package com.company.core.dao;

import com.company.core.dao.model.ObjectRow;
import com.company.core.dao.model.PointRow;
import com.company.product.row.Row;

import java.util.List;
import java.util.Objects;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public interface SystemDao {

  boolean dropRecoveryPointBlobTable(ObjectRow objectRow, PointRow pointRow);

  List<String> getUserAllTables();

  /**
   * Resolves the expected table name once, then scans the list from getUserAllTables for an exact,
   * case-sensitive match. The list is fetched again on every call.
   */
  default boolean existRecoveryPointBlobTable(PointRow pointRow) {
    String blobTableName = getRecoveryPointBlobTable(pointRow);
    for (String userTable : getUserAllTables()) {
      if (Objects.equals(userTable, blobTableName)) {
        return true;
      }
    }
    return false;
  }

  boolean vacuumAnalyze(String tableName);

  boolean vacuumFull(String tableName);

  boolean createRecoveryPointBlobTable(ObjectRow objectRow, PointRow pointRow);

  String getRecoveryPointBlobTable(PointRow pointRow);

  int store(List<Row> blobsFiles);

  /**
   * Returns blob ids that occur in both named tables.
   */
  List<String> duplicateBlobId(String toTable, String fromTable);

  int updatePointBlobId(String pointId, String blobTableName, String newBlobId);

  String getBlobTableName(PointRow pointRow);

  boolean execute(String script);

  int update(String script, MapSqlParameterSource params);

  <T> List<T> query(String script, MapSqlParameterSource params, RowMapper<T> mapper);

  <T> List<T> queryList(String script, MapSqlParameterSource params, Class<T> clazz);

  <T> T singleQuery(String script, MapSqlParameterSource params, Class<T> clazz);

  long rowCount(String tableName);

  long getSpace2Reuse();

  /**
   * Gives the highest id stored in the column; IdDaoImpl parses it to seed its counters.
   */
  String getMaxId(String tableName, String idColumnName);
}
