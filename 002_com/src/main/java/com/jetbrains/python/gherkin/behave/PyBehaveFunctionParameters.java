/*
 * Describes use_step_matcher's matcher argument by position and keyword, so it can be found
 * whether passed as the first positional argument or as name=.
 */
package com.jetbrains.python.gherkin.behave;

import com.jetbrains.python.FunctionParameter;

import org.jetbrains.annotations.NotNull;

/**
 * Arguments of behave functions: use_step_matcher(name).
 */
enum PyBehaveFunctionParameters implements FunctionParameter {
  /**
   * Position 0 with the keyword name.
   */
  MATCHER_NAME(0, "name");

  private final int myPosition;
  @NotNull
  private final String myName;

  PyBehaveFunctionParameters(final int position, @NotNull final String name) {
    myPosition = position;
    myName = name;
  }

  @Override
  public int getPosition() {
    return myPosition;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }
}
