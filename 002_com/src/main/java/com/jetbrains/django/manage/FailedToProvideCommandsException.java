/*
 * Checked exception that reports a failure to obtain the Django manage commands; its
 * package-private constructors take a message and, optionally, the lower-level cause being
 * wrapped.
 */
package com.jetbrains.django.manage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This exception is thrown when extension failed to provide commands
 */
@SuppressWarnings("ExceptionClassNameDoesntEndWithException")
public class FailedToProvideCommandsException extends Exception {
  FailedToProvideCommandsException(@NotNull final String message) {
    super(message);
  }

  FailedToProvideCommandsException(@NotNull final String message, @Nullable final Throwable cause) {
    super(message, cause);
  }
}
