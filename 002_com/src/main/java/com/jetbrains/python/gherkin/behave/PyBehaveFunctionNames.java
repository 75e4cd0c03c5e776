/*
 * Lists the fully qualified names under which behave's use_step_matcher can be called, both the
 * top-level and the matchers module spelling, so a call through either name is recognized.
 */
package com.jetbrains.python.gherkin.behave;

import com.jetbrains.python.nameResolver.FQNamesProvider;

import org.jetbrains.annotations.NotNull;

/**
 * behave functions the support looks for in step files.
 */
enum PyBehaveFunctionNames implements FQNamesProvider {
  USE_STEP_MATCHER("behave.use_step_matcher", "behave.matchers.use_step_matcher");

  @NotNull
  private final String[] myNames;

  PyBehaveFunctionNames(@NotNull final String... names) {
    myNames = names;
  }

  @NotNull
  @Override
  public String[] getNames() {
    // Cloned so callers cannot change the enum's shared array.
    return myNames.clone();
  }

  @Override
  public boolean isClass() {
    return false;
  }
}
