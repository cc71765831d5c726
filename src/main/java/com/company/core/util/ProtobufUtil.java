/*
 * Returns the backup id held by the given session, which may be null.
 */
package com.company.core.util;

import com.company.core.data.SessionFactory;

public final class ProtobufUtil {

  public static String getBackupId(SessionFactory<?, ?> sessionFactory) {
    return sessionFactory.getBackupId();
  }
}
