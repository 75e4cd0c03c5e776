package com.jetbrains.django.model.modelApi;

/**
 * An installed application name that resolves to no folder of the project.
 */
public class NoSuchApplicationException extends Exception {
  /**
   * A checked exception, so callers must handle an application name that resolves to nothing.
   */
  public NoSuchApplicationException(String message) {
    super(message);
  }
}
