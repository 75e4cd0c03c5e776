package com.jetbrains.python.gherkin;

import org.jetbrains.annotations.NotNull;

/**
 * Gives fresh argument names (arg0, arg1, ...) for outline parameters whose names are not Python identifiers.
 */
final class PyBDDUnnamedArgumentsGenerator {
  /**
   * Grows with each call, so one generator never gives the same name twice.
   */
  private int myNextIndex;

  @NotNull
  String generateArgName() {
    return "arg" + myNextIndex++;
  }
}
