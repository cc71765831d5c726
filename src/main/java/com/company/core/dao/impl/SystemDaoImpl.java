/*
 * Runs raw SQL for a session through a Spring NamedParameterJdbcTemplate over the session's data
 * source. The other methods build on four primitives: execute for statements without results,
 * update for parameterised writes, and query and queryList for reads. Table and column names are
 * placed into the SQL double-quoted, while values go in as named parameters. A blob table is
 * either the shared File table or a per-point copy named File_<point id>.
 */
package com.company.core.dao.impl;

import com.company.core.dao.AbstractDao;
import com.company.core.dao.SystemDao;
import com.company.core.dao.model.ObjectRow;
import com.company.core.dao.model.PointRow;
import com.company.core.data.SessionFactory;
import com.company.product.row.Row;
import com.company.product.util.RowUtils;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class SystemDaoImpl implements SystemDao {

  private static final String BLOB_TABLE = "File";
  private static final MapSqlParameterSource NO_PARAMS = new MapSqlParameterSource();

  private final SessionFactory<?, ?> sessionFactory;
  private final NamedParameterJdbcTemplate template;

  public SystemDaoImpl(SessionFactory<?, ?> sessionFactory) {
    this.sessionFactory = sessionFactory;
    this.template = new NamedParameterJdbcTemplate(sessionFactory.getDataSource());
  }

  @Override
  public boolean dropRecoveryPointBlobTable(ObjectRow objectRow, PointRow pointRow) {
    // Drops the point's own table, File_<point id>; a missing table makes execute warn and return
    // false.
    return execute(String.format("DROP TABLE \"%s\"", getRecoveryPointBlobTable(pointRow)));
  }

  @Override
  public List<String> getUserAllTables() {
    // current_schema() limits the list to the schema first on the search path.
    return queryList("SELECT tablename FROM pg_tables WHERE schemaname = current_schema()",
      NO_PARAMS, String.class);
  }

  @Override
  public boolean vacuumAnalyze(String tableName) {
    return execute(String.format("VACUUM ANALYZE \"%s\"", tableName));
  }

  @Override
  public boolean vacuumFull(String tableName) {
    return execute(String.format("VACUUM FULL \"%s\"", tableName));
  }

  @Override
  public boolean createRecoveryPointBlobTable(ObjectRow objectRow, PointRow pointRow) {
    // LIKE with INCLUDING ALL copies the File table's columns, defaults, constraints and indexes
    // into the new point table.
    return execute(String.format("CREATE TABLE \"%s\" (LIKE \"%s\" INCLUDING ALL)",
      getRecoveryPointBlobTable(pointRow), BLOB_TABLE));
  }

  @Override
  public String getRecoveryPointBlobTable(PointRow pointRow) {
    // A point with id abc gives File_abc.
    return BLOB_TABLE + "_" + pointRow.getId();
  }

  @Override
  public int store(List<Row> blobsFiles) {
    // Each row is its own INSERT of its non-null columns; an ObjectRow with only Id set gives
    // INSERT INTO "Object" ("Id") VALUES (:Id), and the result is the total of rows inserted.
    return blobsFiles.stream().mapToInt(row -> {
      var params = AbstractDao.toParams(row);
      var names = params.getParameterNames();
      return update(String.format("INSERT INTO \"%s\" (%s) VALUES (:%s)", row.getTableName(),
        RowUtils.quoteColumns(names), String.join(", :", names)), params);
    }).sum();
  }

  @Override
  public List<String> duplicateBlobId(String toTable, String fromTable) {
    // Returns the FileIds of fromTable that also appear in toTable.
    return queryList(String.format("SELECT \"FileId\" FROM \"%s\" WHERE \"FileId\" IN (SELECT \"FileId\" FROM \"%s\")",
      fromTable, toTable), NO_PARAMS, String.class);
  }

  @Override
  public int updatePointBlobId(String pointId, String blobTableName, String newBlobId) {
    // Rows whose FileId equals the pointId argument get newBlobId; returns how many rows changed.
    return update(String.format("UPDATE \"%s\" SET \"FileId\" = :newBlobId WHERE \"FileId\" = :pointId", blobTableName),
      new MapSqlParameterSource("pointId", pointId).addValue("newBlobId", newBlobId));
  }

  @Override
  public String getBlobTableName(PointRow pointRow) {
    // Falls back to the shared File table when the point has no table of its own.
    return existRecoveryPointBlobTable(pointRow) ? getRecoveryPointBlobTable(pointRow) : BLOB_TABLE;
  }

  /**
   * False, after a warning, when the database refuses the script.
   */
  @Override
  public boolean execute(String script) {
    try {
      template.getJdbcTemplate().execute(script);
      return true;
    } catch (DataAccessException ex) {
      // Only DataAccessException is caught; other runtime errors still reach the caller.
      sessionFactory.warn("Script refused: {}", ex.getMessage());
      return false;
    }
  }

  @Override
  public int update(String script, MapSqlParameterSource params) {
    return template.update(script, params);
  }

  @Override
  public <T> List<T> query(String script, MapSqlParameterSource params, RowMapper<T> mapper) {
    return template.query(script, params, mapper);
  }

  @Override
  public <T> List<T> queryList(String script, MapSqlParameterSource params, Class<T> clazz) {
    return template.queryForList(script, params, clazz);
  }

  @Override
  public <T> T singleQuery(String script, MapSqlParameterSource params, Class<T> clazz) {
    // DataAccessUtils.singleResult gives null for no rows and throws
    // IncorrectResultSizeDataAccessException for more than one.
    return DataAccessUtils.singleResult(queryList(script, params, clazz));
  }

  @Override
  public long rowCount(String tableName) {
    return singleQuery(String.format("SELECT count(*) FROM \"%s\"", tableName), NO_PARAMS,
      Long.class);
  }

  @Override
  public long getSpace2Reuse() {
    // pgstattuple is a PostgreSQL extension function and must be installed; coalesce turns a
    // schema with no tables into 0.
    return singleQuery("SELECT coalesce(sum((pgstattuple(quote_ident(tablename))).free_space), 0) FROM pg_tables"
      + " WHERE schemaname = current_schema()", NO_PARAMS, Long.class);
  }

  @Override
  public String getMaxId(String tableName, String idColumnName) {
    // Gives null for an empty table, since max over no rows is null.
    return singleQuery(String.format("SELECT max(\"%s\") FROM \"%s\"", idColumnName, tableName),
      NO_PARAMS, String.class);
  }
}
