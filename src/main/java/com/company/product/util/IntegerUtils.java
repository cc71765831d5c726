package com.company.product.util;

import java.util.concurrent.ThreadLocalRandom;

public final class IntegerUtils {

  /**
   * A random number from min to max, both included.
   */
  public static int randomRange(int min, int max) {
    return ThreadLocalRandom.current().nextInt(min, max + 1);
  }
}
