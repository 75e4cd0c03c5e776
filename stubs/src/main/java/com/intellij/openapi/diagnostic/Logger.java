// Stand-in for the IDE host's Logger: warnings and errors go to standard error.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String myCategory;

  private Logger(String category) {
    myCategory = category;
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public static Logger getInstance(Class<?> aClass) {
    return new Logger(aClass.getName());
  }

  public void info(String message) {
  }

  public void debug(String message) {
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
}
