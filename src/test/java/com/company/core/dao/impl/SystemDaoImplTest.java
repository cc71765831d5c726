/*
 * Tests SystemDao on per-point blob tables named File_ plus the point id. Each test builds its SQL
 * from that name in double quotes, since the UUID contains hyphens. The queries use PostgreSQL
 * syntax such as unnest, generate_series and ::int casts. Every test drops what it creates.
 */
package com.company.core.dao.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.company.core.Sessions;
import com.company.core.dao.SystemDao;
import com.company.core.dao.model.FileRow;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

class SystemDaoImplTest {

  private final SystemDao systemDao = Sessions.saas().getDaoFactory().getSystemDao();
  private final com.company.core.dao.model.PointRow point = Sessions.point();
  private final String table = "File_" + point.getId();
  private final String quoted = "\"" + table + "\"";
  private final MapSqlParameterSource params = new MapSqlParameterSource("id", point.getId());

  @Test
  void createsAndDropsPointBlobTable() {
    assertTrue(systemDao.createRecoveryPointBlobTable(null, point));
    assertTrue(systemDao.getUserAllTables().contains(table));
    // getBlobTableName returns the point table while it exists and falls back to File after the
    // drop.
    assertEquals(table, systemDao.getBlobTableName(point));
    assertTrue(systemDao.dropRecoveryPointBlobTable(null, point));
    assertEquals("File", systemDao.getBlobTableName(point));
  }

  @Test
  void storesRowsAndRenamesDuplicateBlobIds() {
    var blob = new FileRow();
    blob.setValue(0, point.getId());
    assertEquals(1, systemDao.store(List.of(blob)));
    systemDao.createRecoveryPointBlobTable(null, point);
    // Copying the File row into the point table puts its id in both, so duplicateBlobId lists it
    // until updatePointBlobId renames it in the point table.
    systemDao.update("INSERT INTO " + quoted + " SELECT * FROM \"File\" WHERE \"FileId\" = :id", params);
    assertEquals(List.of(point.getId()), systemDao.duplicateBlobId(table, "File"));
    assertEquals(1, systemDao.updatePointBlobId(point.getId(), table, "renamed"));
    assertEquals(List.of(), systemDao.duplicateBlobId(table, "File"));
    systemDao.dropRecoveryPointBlobTable(null, point);
  }

  @Test
  void vacuumsAndFindsReusableSpace() {
    systemDao.createRecoveryPointBlobTable(null, point);
    // Inserts 200 rows with ids "1" to "200", each holding 1000 zero bytes.
    systemDao.update("INSERT INTO " + quoted + " SELECT g::text, :content FROM generate_series(1, 200) g",
      new MapSqlParameterSource("content", new byte[1000]));
    assertEquals(200, systemDao.rowCount(table));
    var before = systemDao.getSpace2Reuse();
    // Every other row, so that no page empties and VACUUM cannot truncate the table.
    systemDao.update("DELETE FROM " + quoted + " WHERE \"FileId\"::int % 2 = 0", params);
    // VACUUM ANALYZE frees the deleted rows' space for reuse, so the reusable space rises.
    assertTrue(systemDao.vacuumAnalyze(table));
    assertTrue(systemDao.getSpace2Reuse() > before);
    assertTrue(systemDao.vacuumFull(table));
    systemDao.dropRecoveryPointBlobTable(null, point);
    // Once the table is dropped, both vacuum calls return false instead of throwing.
    assertFalse(systemDao.vacuumAnalyze(table));
    assertFalse(systemDao.vacuumFull(table));
  }

  @Test
  void runsScriptsAndQueries() {
    // execute runs a script of two statements, creating the table and then adding a column.
    assertTrue(systemDao.execute("CREATE TABLE " + quoted + " (\"Id\" text); ALTER TABLE " + quoted
      + " ADD \"N\" int"));
    // On an empty table, the maximum and a single-value query both give null.
    assertNull(systemDao.getMaxId(table, "Id"));
    assertNull(systemDao.singleQuery("SELECT \"Id\" FROM " + quoted, params, String.class));
    // update returns the number of rows affected, here 1.
    assertEquals(1, systemDao.update("INSERT INTO " + quoted + " VALUES (:id, 7)", params));
    assertEquals(point.getId(), systemDao.getMaxId(table, "Id"));
    assertEquals(List.of(7), systemDao.queryList("SELECT \"N\" FROM " + quoted, params, Integer.class));
    assertTrue(systemDao.execute("DROP TABLE " + quoted));
  }
}
