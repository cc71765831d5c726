/*
 * True only when the system property checkGeneratedId equals "true", ignoring case.
 */
package com.company.core;

import com.company.core.data.SessionFactory;

public final class OutsidePropertyProvider {

  public static boolean isCheckGeneratedId(SessionFactory<?, ?> sessionFactory) {
    return Boolean.getBoolean("checkGeneratedId");
  }
}
