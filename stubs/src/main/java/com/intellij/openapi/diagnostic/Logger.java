// Stand-in for the IDE host's Logger: warnings and errors go to standard error, debug and info are dropped.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String myCategory;

  protected Logger(String category) {
    myCategory = category;
  }

  public static Logger getInstance(Class<?> aClass) {
    return new Logger(aClass.getName());
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  /**
   * Always false in this stub, so lazy debug messages are never built; the host's Logger answers
   * from its log settings.
   */
  public boolean isDebugEnabled() {
    return false;
  }

  public void debug(String message) {
  }

  public void debug(Throwable t) {
  }

  public void debug(String message, Throwable t) {
  }

  public void info(String message) {
  }

  public void info(String message, Throwable t) {
  }

  public void error(String message) {
    error(message, null);
  }

  public void error(String message, Throwable t, Attachment... attachments) {
    error(message, t);
  }

  public boolean assertTrue(boolean value) {
    return assertTrue(value, "");
  }

  public boolean assertTrue(boolean value, Object message) {
    if (!value) error("Assertion failed: " + message);
    return value;
  }

  public void warn(Throwable t) {
    warn(t.getMessage(), t);
  }

  public void warn(String message) {
    warn(message, null);
  }

  public void warn(String message, Throwable t) {
    System.err.println("WARN " + myCategory + ": " + message + (t == null ? "" : " (" + t + ")"));
  }

  public void error(String message, Throwable t) {
    System.err.println("ERROR " + myCategory + ": " + message + (t == null ? "" : " (" + t + ")"));
  }

  public void error(Throwable t) {
    error(t.toString(), t);
  }
}
