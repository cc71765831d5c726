/*
 * Unchecked exception with an optional ExceptionCode, built through Builder. The static build
 * helpers either wrap a cause or format a message, and unsupported(what) gives the message
 * "Unsupported <what>".
 */
package com.company.product.exception;

public class CommonException extends RuntimeException {

  private final ExceptionCode code;

  private CommonException(ExceptionCode code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public ExceptionCode getCode() {
    return code;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * getMessage returns null here rather than the cause's text, because a null message is passed
   * explicitly; the code stays null too.
   */
  public static CommonException build(Throwable cause) {
    return newBuilder().setCause(cause).build();
  }

  public static CommonException build(String format, Object... args) {
    return newBuilder().setMessage(format, args).build();
  }

  public static CommonException unsupported(String what) {
    return build("Unsupported %s", what);
  }

  public static class Builder {

    private ExceptionCode code;
    private String message;
    private Throwable cause;

    public Builder setCode(ExceptionCode code) {
      this.code = code;
      return this;
    }

    public Builder setMessage(String format, Object... args) {
      // Formats at once, so a bad format string fails here with IllegalFormatException.
      this.message = String.format(format, args);
      return this;
    }

    public Builder setCause(Throwable cause) {
      this.cause = cause;
      return this;
    }

    public CommonException build() {
      return new CommonException(code, message, cause);
    }
  }
}
