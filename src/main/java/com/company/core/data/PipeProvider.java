package com.company.core.data;

import com.company.director.RemoteStorage;
import com.company.product.exception.CommonException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Objects;

/**
 * The pipe to the director of a stream repository, for one director savepoint.
 */
public class PipeProvider {

  private final RemoteStorage remoteStorage;
  private final String directorId;

  public PipeProvider(RemoteStorage remoteStorage, String directorId) {
    this.remoteStorage = remoteStorage;
    this.directorId = directorId;
  }

  public RemoteStorage getRemoteStorage() {
    return remoteStorage;
  }

  /**
   * Sends is, or the file when is is null, to path. Returns the bytes sent.
   */
  public long write(String path, File file, InputStream is) {
    if (Objects.nonNull(is)) {
      return remoteStorage.write(directorId, path, is);
    }
    try (var fis = new FileInputStream(file)) {
      return remoteStorage.write(directorId, path, fis);
    } catch (IOException ex) {
      throw CommonException.build(ex);
    }
  }

  /**
   * The absolute path, or the last three parts "<blob folder>/<prefix>/<name>".
   */
  public static String getPath(File file, boolean absolute) {
    if (absolute) {
      return file.getAbsolutePath();
    }
    Path path = file.toPath();
    return path.subpath(path.getNameCount() - 3, path.getNameCount()).toString();
  }
}
