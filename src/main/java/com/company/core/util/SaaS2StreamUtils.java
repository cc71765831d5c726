package com.company.core.util;

import com.company.core.data.SessionFactory;

import java.io.File;
import java.util.List;

public final class SaaS2StreamUtils {

  public static String getBlobPath(SessionFactory<?, ?> sessionFactory) {
    return RepositoryUtil.getRepositoryPath(sessionFactory) + "/blobs";
  }

  /**
   * Fetches path of the director savepoint into the repository, nothing where it has no such file.
   */
  public static void downloadFile(SessionFactory<?, ?> sessionFactory, String directorId, String path) {
    sessionFactory.getPipeProvider().getRemoteStorage().read(directorId, path,
      new File(RepositoryUtil.getRepositoryPath(sessionFactory), path));
  }

  public static void downloadFiles(SessionFactory<?, ?> sessionFactory, String directorId, List<String> paths) {
    paths.forEach(path -> downloadFile(sessionFactory, directorId, path));
  }
}
