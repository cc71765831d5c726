/*
 * Returns value, and calls the fallback only when value is null.
 */
package com.company.product.util;

import java.util.Objects;
import java.util.function.Supplier;

public final class CommonUtils {

  public static <T> T valueOrDefault(T value, Supplier<T> fallback) {
    return Objects.nonNull(value) ? value : fallback.get();
  }
}
