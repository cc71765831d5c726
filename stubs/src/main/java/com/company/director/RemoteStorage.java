package com.company.director;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the director's storage of stream repositories: a local folder with one sub-folder
 * per director savepoint id.
 */
public class RemoteStorage {

  private final File root;

  public RemoteStorage(File root) {
    this.root = root;
  }

  public long write(String directorId, String path, InputStream is) {
    var target = new File(root, directorId + "/" + path);
    target.getParentFile().mkdirs();
    try {
      return Files.copy(is, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Copies the stored file to target. False when the savepoint has no such file.
   */
  public boolean read(String directorId, String path, File target) {
    var source = new File(root, directorId + "/" + path);
    if (!source.exists()) {
      return false;
    }
    target.getParentFile().mkdirs();
    try {
      Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return true;
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }
}
