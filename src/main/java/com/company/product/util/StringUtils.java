package com.company.product.util;

import com.company.product.data.BlobPrefix;

import java.util.Objects;

public final class StringUtils {

  public static boolean notEmpty(String value) {
    return Objects.nonNull(value) && !value.isEmpty();
  }

  /**
   * No prefix gives the folder "content", so that the prefix level always exists.
   */
  public static String getCorrectedBlobPrefix(String prefix) {
    return notEmpty(prefix) ? prefix : "content";
  }

  public static String getCorrectedBlobPrefix(BlobPrefix prefix) {
    return getCorrectedBlobPrefix(Objects.isNull(prefix) ? null : prefix.getPrefix());
  }
}
