package com.company.product.util;

import com.company.product.exception.CommonException;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

public final class RetryUtils {

  /**
   * Up to attempts tries, delayMillis apart. The last failure is thrown as a CommonException.
   */
  public static <T> T retry(int attempts, long delayMillis, Callable<T> callable) {
    for (int attempt = 1; ; attempt++) {
      try {
        return callable.call();
      } catch (Exception ex) {
        if (attempt >= attempts) {
          throw CommonException.build(ex);
        }
      }
      LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(delayMillis));
    }
  }
}
