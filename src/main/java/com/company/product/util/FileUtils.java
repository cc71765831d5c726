/*
 * Small file and stream helpers; writeTo wraps IO failures in CommonException, while the read
 * helpers pass them on.
 */
package com.company.product.util;

import com.company.product.exception.CommonException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class FileUtils {

  public static void writeTo(File file, InputStream is) {
    try {
      // REPLACE_EXISTING overwrites a file already there instead of failing.
      Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException ex) {
      throw CommonException.build(ex);
    }
  }

  public static void delete(File file) {
    file.delete();
  }

  public static ByteArrayOutputStream readFull(InputStream is) throws IOException {
    var baos = new ByteArrayOutputStream();
    // Reads until the stream ends and leaves the stream open for the caller.
    is.transferTo(baos);
    return baos;
  }

  public static Object read(InputStream is) throws IOException, ClassNotFoundException {
    return new ObjectInputStream(is).readObject();
  }
}
