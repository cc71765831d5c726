/*
 * Flags read once at class load from the swapHttpTraffic and keepCache system properties, plus a
 * test for version-3 points.
 */
package com.company.core.util;

import com.company.core.dao.model.PointRow;
import com.company.core.data.SessionFactory;

import java.util.Objects;

public final class SessionUtil {

  public static boolean SWAP_HTTP_TRAFFIC = Boolean.getBoolean("swapHttpTraffic");
  public static boolean KEEP_CACHE = Boolean.getBoolean("keepCache");

  public static boolean isV3(SessionFactory<?, ?> sessionFactory, PointRow pointRow) {
    // A null version is not equal to 3, so it is not V3.
    return Objects.equals(pointRow.getVersion(), 3);
  }
}
