/*
 * An immutable value object: the three fields are set once by the constructor and have no setters,
 * so an instance can be shared freely after it is built.
 */
package com.dorrerio.nettest.core.exception;

/**
 * The JSON body of an error response: HTTP status, message and a documentation link (may be
 * empty).
 */
public class ErrorMessage {
  private int status;
  private String message;
  private String documentation;

  public ErrorMessage(int status, String message, String documentation) {
    this.status = status;
    this.message = message;
    this.documentation = documentation;
  }

  public int getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }

  public String getDocumentation() {
    return documentation;
  }
}
