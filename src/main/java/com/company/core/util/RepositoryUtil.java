/*
 * Builds paths under a session's repository folder.
 */
package com.company.core.util;

import com.company.core.dao.model.PointRow;
import com.company.core.data.SessionFactory;

public final class RepositoryUtil {

  public static String getRepositoryPath(SessionFactory<?, ?> sessionFactory) {
    return sessionFactory.getRepositoryPath();
  }

  /**
   * One folder per blob, shared by the object's points.
   */
  public static String getDiskPath(SessionFactory<?, ?> sessionFactory, PointRow pointRow, String name) {
    // For repository /r, object id abc and name x this gives /r/abc/x; a null part becomes the
    // text null.
    return String.join("/", getRepositoryPath(sessionFactory), pointRow.getObjectId(), name);
  }
}
