/*
 * Codes that can be attached to a CommonException through its builder.
 */
package com.company.product.exception;

public enum ExceptionCode {
  DUPLICATE_FILE_NAME, CONVERT, FILE_NOT_FOUND
}
