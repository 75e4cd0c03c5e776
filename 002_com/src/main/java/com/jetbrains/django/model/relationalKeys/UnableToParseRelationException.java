package com.jetbrains.django.model.relationalKeys;

import org.jetbrains.annotations.NotNull;

public final class UnableToParseRelationException extends Exception {
  UnableToParseRelationException(@NotNull final String s) {
    super(s);
  }

  /**
   * The stack trace is skipped because the exception only signals a failed parse and is cheap to
   * throw this way.
   */
  @Override
  public synchronized Throwable fillInStackTrace() {
    // Could be used during indexing (in some cases), no need to fill stack trace because ex is used only to check
    // result used
    return this;
  }
}
