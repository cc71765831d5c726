/*
 * Stores recovery-point blobs either as local files or as rows of a per-point blob table,
 * depending on the repository mode. getFile builds the local path: in stream mode it lies under
 * the blob path and is downloaded on demand, in SaaS mode it lies under the point's disk path.
 * save writes the local file and, in stream mode, also pushes it through the session's pipe
 * provider. Reads use the local file when fromCurrentRecoveryPoint is set and otherwise query the
 * blob table through readFromTable. delete and move run SQL scripts whose table names are
 * substituted into the script text.
 */
package com.company.core.dao.impl;

import com.company.core.ApplicationContextProvider;
import com.company.core.BlobCleanup;
import com.company.core.RepositoryProvider;
import com.company.core.dao.AbstractDao;
import com.company.core.dao.FileDao;
import com.company.core.dao.model.FileRow;
import com.company.core.dao.model.PointRow;
import com.company.core.data.PipeProvider;
import com.company.core.util.RepositoryUtil;
import com.company.core.util.SaaS2StreamUtils;
import com.company.core.util.SessionUtil;
import com.company.product.data.BlobPrefix;
import com.company.product.exception.CommonException;
import com.company.product.exception.ExceptionCode;
import com.company.product.row.IndexDefinition;
import com.company.product.row.Row;
import com.company.product.util.ArrayUtils;
import com.company.product.util.CommonUtils;
import com.company.product.util.FileUtils;
import com.company.product.util.RetryUtils;
import com.company.product.util.RowUtils;
import com.company.product.util.SqlUtils;
import com.company.product.util.StringUtils;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocolExtender;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Component;

@Component
public class FileDaoImpl extends AbstractDao<FileRow> implements FileDao {

  private static final String PATH_SCRIPT_FOLDER = "com/company/core/script/file/%s";
  /**
   * Commands during which getFile and prepareFiles never download a missing blob file and use only
   * what is already on disk.
   */
  private static final List<PrimaryProtocolExtender.Command> SKIP_DOWNLOAD_FILE_COMMANDS = Stream.of(
      PrimaryProtocolExtender.Command.COPY, PrimaryProtocolExtender.Command.BACKUP,
      PrimaryProtocolExtender.Command.UPDATE_OBJECT_METADATA)
    .collect(Collectors.toList());

  public FileDaoImpl() {
    // delete.sql and move.sql are loaded later through getScriptPath(), based on this folder
    // pattern.
    super(PATH_SCRIPT_FOLDER);
  }

  @Override
  public String getBlobFileName(Row row) {
    // In stream mode, rows with an external id are stored under the SHA-256 hex of that id, a
    // 64-character name. All other rows use the internal id column.
    if (ApplicationContextProvider.getBean(RepositoryProvider.class).isStream(getSessionFactory()) && row.hasIndexDefinition(IndexDefinition.EXTERNAL_ID)) {
      return DigestUtils.sha256Hex(row.getStringColumnValue(IndexDefinition.EXTERNAL_ID));
    }

    return row.getGenericColumnValue(IndexDefinition.INTERNAL_ID);
  }

  @Override
  public long save(InputStream is, PointRow pointRow, Row row, String prefix, boolean removeIfExists) {
    RepositoryProvider repositoryProvider = ApplicationContextProvider.getBean(RepositoryProvider.class);

    // getFile runs first and throws for repositories that are neither SaaS nor stream, so nothing
    // below runs for them.
    File file = getFile(row, pointRow, prefix);
    if (SessionUtil.SWAP_HTTP_TRAFFIC || repositoryProvider.isSaaS(getSessionFactory())) {
      file.getParentFile().mkdirs();
      // An existing file is replaced unless, in SaaS mode with removeIfExists false, its metadata
      // is known to BlobCleanup and it was modified after the point was created.
      if (file.exists()) {
        String repositoryPath = RepositoryUtil.getRepositoryPath(getSessionFactory());
        if (!removeIfExists) {
          BlobCleanup blobCleanup = ApplicationContextProvider.getBean(BlobCleanup.class);
          if (blobCleanup.metadataExists(pointRow.getObjectId(), repositoryPath, file)) {
            // A file written after the point's creation time is treated as belonging to this
            // recovery point. For example, a point created at time T with a file modified at T
            // plus 5 seconds counts as a duplicate.
            boolean fromCurrentRecoveryPoint = RetryUtils.retry(1, 1L, () -> Files.readAttributes(file.toPath(),
              BasicFileAttributes.class).lastModifiedTime().toMillis() > pointRow.getCreated().getTime());
            if (fromCurrentRecoveryPoint && repositoryProvider.isSaaS(getSessionFactory())) {
              throw CommonException.newBuilder()
                .setCode(ExceptionCode.DUPLICATE_FILE_NAME)
                .setMessage("Duplicate blob file \"%s\"", file.getAbsolutePath())
                .build();
            }
          }
        }
        file.delete();
      }
      // The whole input stream is consumed here, which is why the pipe write below gets no stream
      // when traffic is swapped.
      FileUtils.writeTo(file, is);
    }

    // Outside stream mode this local file length is the result. In stream mode it is replaced by
    // whatever the pipe write returns.
    var size = file.length();
    if (repositoryProvider.isStream(getSessionFactory())) {
      size = getSessionFactory().getPipeProvider().write(
        PipeProvider.getPath(file, false), file, SessionUtil.SWAP_HTTP_TRAFFIC ? null : is);
      // The local copy is dropped after upload only when traffic is swapped and KEEP_CACHE is off.
      if (!SessionUtil.KEEP_CACHE && SessionUtil.SWAP_HTTP_TRAFFIC) {
        FileUtils.delete(file);
      }
    }

    return size;
  }

  @Override
  public void readTo(Row row, PointRow pointRow, Consumer<byte[]> callback, boolean fromCurrentRecoveryPoint,
    BlobPrefix prefix) {
    doRead(row, pointRow, callback, fromCurrentRecoveryPoint, prefix);
  }

  @Override
  public void readStream(Row row, PointRow pointRow, Consumer<InputStream> callback) {
    // Always reads from the blob table. The stream is valid only inside the callback, because
    // readFromTable closes the result set afterwards.
    readFromTable(getBlobFileName(row), pointRow, null, callback);
  }

  @Override
  public void readTo(InputStream is, Consumer<byte[]> callback) {
    try {
      // The chunk size comes from the odRecoveryChunkSize property, falling back to the default
      // given here.
      int size = ApplicationContextProvider.getIntProperty("odRecoveryChunkSize", 20971520);
      byte[] buffer = new byte[size];
      int readSize;
      while ((readSize = is.read(buffer, 0, size)) > 0) {
        // Each chunk is copied to an array of exactly readSize, because the buffer is reused on
        // the next read. With a chunk size of 20 and 45 bytes of input, the callback receives 20,
        // 20 and 5 bytes.
        callback.accept(Arrays.copyOf(buffer, readSize));
      }
    } catch (IOException ex) {
      throw CommonException.build(ex);
    }
  }

  @Override
  public byte[] readFull(Row row, PointRow pointRow, boolean fromCurrentRecoveryPoint, BlobPrefix prefix) {
    // A null callback makes doRead return all the bytes instead of streaming them.
    return doRead(row, pointRow, null, fromCurrentRecoveryPoint, prefix);
  }

  private byte[] doRead(Row row, PointRow pointRow, Consumer<byte[]> callback, boolean fromCurrentRecoveryPoint,
    BlobPrefix prefix) {
    if (fromCurrentRecoveryPoint) {
      var file = getFile(row, pointRow, prefix);
      // In stream mode getFile has already tried to download a missing file. If it is still
      // absent, reading fails instead of falling back to the table.
      if (file.exists()) {
        try (FileInputStream fis = new FileInputStream(file)) {
          if (Objects.nonNull(callback)) {
            readTo(fis, callback);
            // Streaming mode returns an empty array, because the data has already gone to the
            // callback.
            return ArrayUtils.emptyByte();
          }

          return FileUtils.readFull(fis).toByteArray();
        } catch (IOException ex) {
          throw CommonException.build(ex);
        }
      } else {
        throw CommonException.newBuilder()
          .setMessage("Unsupported v1 and v2 repository type. File not found \"%s\"", file.getAbsolutePath())
          .setCode(ExceptionCode.FILE_NOT_FOUND)
          .build();
      }
    }

    // When fromCurrentRecoveryPoint is false, the blob table of the point is queried instead.
    return readFromTable(getBlobFileName(row), pointRow, callback, null);
  }

  private byte[] readFromTable(String fileId, PointRow pointRow, Consumer<byte[]> byteCallback,
    Consumer<InputStream> isCallback) {
    Connection con = null;
    PreparedStatement ps = null;
    ResultSet rs = null;
    try {
      con = getConnection();
      String sql = RowUtils.createSelect(FileRow.me(),
        getSessionFactory().getDaoFactory().getSystemDao().getBlobTableName(pointRow),
        RowUtils.buildColumns(FileRow.class, 1),
        RowUtils.buildColumns(FileRow.class, 0));
      // The named FileId parameter becomes a positional JDBC placeholder so that a plain
      // PreparedStatement can bind it.
      sql = sql.replace(":FileId", "?");
      ps = con.prepareStatement(sql);
      ps.setString(1, fileId);
      rs = ps.executeQuery();
      // The stream and chunk callbacks are invoked for every matching row. The plain byte case
      // returns the first row only.
      while (rs.next()) {
        if (Objects.nonNull(isCallback)) {
          isCallback.accept(rs.getBinaryStream(1));
        } else if (Objects.nonNull(byteCallback)) {
          readTo(rs.getBinaryStream(1), byteCallback);
        } else {
          return rs.getBytes(1);
        }
      }
    } catch (SQLException ex) {
      throw CommonException.build(ex);
    } finally {
      // Runs on every path, including the early return, so the result set, statement and
      // connection are always released.
      SqlUtils.close(rs, ps);
      releaseConnection(con);
    }

    // Returned when no row matches or when a callback has consumed the data.
    return ArrayUtils.emptyByte();
  }

  @Override
  public <T> T read(Row row, PointRow pointRow, Class<T> clazz, boolean fromCurrentRecoveryPoint, BlobPrefix prefix) {
    byte[] bytes = readFull(row, pointRow, fromCurrentRecoveryPoint, prefix);
    try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes)) {
      // Any failure, including a ClassCastException for the wrong target type, is reported as a
      // CONVERT error.
      return clazz.cast(FileUtils.read(bais));
    } catch (Throwable throwable) {
      throw CommonException.newBuilder().setCode(ExceptionCode.CONVERT).setCause(throwable).build();
    }
  }

  @Override
  public int delete(List<? extends Row> blobsFiles, PointRow pointRow, String prefix) {
    if (blobsFiles.isEmpty()) {
      // An empty list returns at once, so no file or SQL work is done.
      return 0;
    }
    // V3 points with a non-empty prefix keep blobs as files, so they are deleted on disk and
    // counted one by one.
    if (SessionUtil.isV3(getSessionFactory(), pointRow) && StringUtils.notEmpty(prefix)) {
      int count = 0;
      for (Row row : blobsFiles) {
        File file = getFile(row, pointRow, prefix);
        if (file.exists()) {
          file.delete();
          ++count;
        } else if (Objects.equals(prefix, BlobPrefix.OFFICE365_LIST_ITEM_IMAGE_SHORT.getPrefix())) {
          file = new File(RepositoryUtil.getDiskPath(getSessionFactory(), pointRow, getBlobFileName(row)));
          File[] files = CommonUtils.valueOrDefault(file.listFiles(), () -> ArrayUtils.empty(new File[0]));
          for (File f : files) {
            if (f.getName().startsWith(prefix)) {
              f.delete();
              ++count;
            }
          }
        }
      }
      return count;
    }

    String tableName = getSessionFactory().getDaoFactory().getSystemDao().getBlobTableName(pointRow);
    MapSqlParameterSource params = new MapSqlParameterSource();
    // Every row is mapped to its blob file name, so delete.sql receives the whole list as FileId
    // in a single update.
    params.addValue("FileId", blobsFiles.stream().map(this::getBlobFileName).collect(
      Collectors.toList()));
    String script = SqlUtils.loadScript(getScriptPath(), "delete.sql").replace("%TABLE_NAME%", tableName);
    return getSessionFactory().getDaoFactory().getSystemDao().update(script, params);
  }

  @Override
  public int move(List<String> fileIds, String blobTableFrom, String blobTableTo) {
    if (fileIds.isEmpty()) {
      return 0;
    }

    MapSqlParameterSource params = new MapSqlParameterSource();
    params.addValue("FileId", fileIds);
    // Both table names are substituted into the script text, and the ids are bound as the FileId
    // list.
    String script = SqlUtils.loadScript(getScriptPath(), "move.sql")
      .replace("%TO_TABLE_NAME%", blobTableTo)
      .replace("%FROM_TABLE_NAME%", blobTableFrom);
    return getSessionFactory().getDaoFactory().getSystemDao().update(script, params);
  }

  @Override
  public File getFile(Row row, PointRow pointRow, String prefix) {
    RepositoryProvider repositoryProvider = ApplicationContextProvider.getBean(RepositoryProvider.class);
    if (repositoryProvider.isStream(getSessionFactory())) {
      prefix = StringUtils.getCorrectedBlobPrefix(prefix);
      // Stream layout: blob path, then the corrected prefix, then the blob file name, joined with
      // slashes.
      var file = new File(String.join("/", SaaS2StreamUtils.getBlobPath(getSessionFactory()), prefix,
        getBlobFileName(row)));
      if (!file.exists() && !SKIP_DOWNLOAD_FILE_COMMANDS.contains(getSessionFactory().getCommand())) {
        // The remote path starts at the last segment of the blob path, not the full local path,
        // followed by the prefix and the file name.
        SaaS2StreamUtils.downloadFile(getSessionFactory(), pointRow.getDirectorId(), String.join("/",
          new File(SaaS2StreamUtils.getBlobPath(getSessionFactory())).getName(), prefix, getBlobFileName(row)));
      }
      return file;
    } else if (repositoryProvider.isSaaS(getSessionFactory())) {
      // SaaS layout: the prefix is joined directly to content.blob. For example, prefix x gives
      // the file xcontent.blob inside the row's disk directory.
      return new File(String.join("/", RepositoryUtil.getDiskPath(getSessionFactory(), pointRow, getBlobFileName(row)),
        prefix + "content.blob"));
    }
    throw CommonException.unsupported("type of repo. Expected SaaS or Stream.");
  }

  @Override
  public void prepareFiles(List<String> ids, PointRow pointRow, BlobPrefix blobPrefix) {
    // Batch form of the stream download in getFile. The ids are used directly as file names,
    // without getBlobFileName.
    String prefix = StringUtils.getCorrectedBlobPrefix(blobPrefix);
    List<String> fileIdsForDownload = new ArrayList<>();
    for (String id : ids) {
      File file = new File(String.join("/", SaaS2StreamUtils.getBlobPath(getSessionFactory()), prefix, id));
      if (!file.exists() && !SKIP_DOWNLOAD_FILE_COMMANDS.contains(getSessionFactory().getCommand())) {
        fileIdsForDownload.add(id);
      }
    }
    if (!fileIdsForDownload.isEmpty()) {
      fileIdsForDownload = fileIdsForDownload.stream()
        .map(fileId -> String.join("/", new File(SaaS2StreamUtils.getBlobPath(getSessionFactory())).getName(), prefix,
          fileId))
        .collect(Collectors.toList());
      // All missing files are fetched in one download call instead of one call per id.
      SaaS2StreamUtils.downloadFiles(getSessionFactory(), pointRow.getDirectorId(), fileIdsForDownload);
    }
  }
}
