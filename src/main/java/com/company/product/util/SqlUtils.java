/*
 * Loads SQL scripts from the classpath and closes resources quietly.
 */
package com.company.product.util;

import com.company.product.exception.CommonException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public final class SqlUtils {

  public static String loadScript(String pathPattern, String name) {
    // pathPattern holds one %s for the name; a pattern ending in /%s with schema.sql points at
    // schema.sql in that folder.
    var path = String.format(pathPattern, name);
    try (var is = SqlUtils.class.getClassLoader().getResourceAsStream(path)) {
      // A missing resource gives a null stream, which fails here with NullPointerException rather
      // than CommonException.
      return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException ex) {
      throw CommonException.build(ex);
    }
  }

  public static void close(AutoCloseable... closeables) {
    for (AutoCloseable closeable : closeables) {
      try {
        // Null entries are skipped, and one failing close does not stop the rest.
        if (Objects.nonNull(closeable)) {
          closeable.close();
        }
      } catch (Exception ignored) {
        // Closing is best effort.
      }
    }
  }
}
