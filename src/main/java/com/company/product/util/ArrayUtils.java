/*
 * Creates empty arrays; empty keeps the component type of the array given.
 */
package com.company.product.util;

import java.util.Arrays;

public final class ArrayUtils {

  public static byte[] emptyByte() {
    return new byte[0];
  }

  public static <T> T[] empty(T[] array) {
    return Arrays.copyOf(array, 0);
  }
}
