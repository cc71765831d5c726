/*
 * Defines blob storage for rows within a recovery point: saving, reading, deleting, moving and
 * locating blob files. Each save overload ends in the String-prefix save, and the BlobPrefix
 * variants of delete and getFile pass prefix.getPrefix() on to the String-prefix forms. Reads
 * return the whole byte array, push chunks to a byte[] consumer, or hand over a raw stream. read
 * converts the bytes into a requested type.
 */
package com.company.core.dao;

import com.company.core.dao.model.PointRow;
import com.company.product.data.BlobPrefix;
import com.company.product.row.Row;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.function.Consumer;

public interface FileDao {

  String getBlobFileName(Row row);

  default long save(byte[] blob, PointRow pointRow, Row row, BlobPrefix prefix) {
    // Wraps the array in a stream so that byte and stream input share a single save path.
    return this.save(new ByteArrayInputStream(blob), pointRow, row, prefix);
  }

  default long save(InputStream is, PointRow pointRow, Row row, BlobPrefix prefix) {
    // Defaults removeIfExists to false.
    return this.save(is, pointRow, row, prefix, false);
  }
  default long save(InputStream is, PointRow pointRow, Row row, BlobPrefix prefix, boolean removeIfExists) {
    return this.save(is, pointRow, row, prefix.getPrefix(), removeIfExists);
  }
  @Deprecated
  long save(InputStream is, PointRow pointRow, Row row, String prefix, boolean removeIfExists);

  void readTo(Row row, PointRow pointRow, Consumer<byte[]> callback, boolean fromCurrentRecoveryPoint,
    BlobPrefix prefix);

  void readStream(Row row, PointRow pointRow, Consumer<InputStream> callback);

  void readTo(InputStream is, Consumer<byte[]> callback);

  byte[] readFull(Row row, PointRow pointRow, boolean fromCurrentRecoveryPoint, BlobPrefix prefix);

  default byte[] readFull(Row row, PointRow pointRow, BlobPrefix prefix) {
    // Reads from the current recovery point by default.
    return this.readFull(row, pointRow, true, prefix);
  }

  <T> T read(Row row, PointRow pointRow, Class<T> clazz, boolean fromCurrentRecoveryPoint, BlobPrefix prefix);

  @Deprecated
  int delete(List<? extends Row> rows, PointRow pointRow, String prefix);

  default int delete(List<? extends Row> rows, PointRow pointRow, BlobPrefix prefix) {
    return this.delete(rows, pointRow, prefix.getPrefix());
  }

  /**
   * Moves the listed blob rows from one blob table to another and returns the affected row count.
   */
  int move(List<String> fileIds, String blobTableFrom, String blobTableTo);

  default File getFile(Row row, PointRow pointRow, BlobPrefix prefix) {
    return getFile(row, pointRow, prefix.getPrefix());
  }

  @Deprecated
  File getFile(Row row, PointRow pointRow, String prefix);

  /**
   * Makes sure the listed blob files are present locally before they are read.
   */
  void prepareFiles(List<String> ids, PointRow pointRow, BlobPrefix blobPrefix);

}
