/*
 * Records, per module, the name of the BDD framework the user prefers, in a State object saved in
 * the module file. getState hands the live object to the platform, and loadState replaces it, so
 * whatever setPreferedFrameworkName stores is exactly what gets saved.
 */
package com.jetbrains.python.gherkin.api;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The BDD framework the user chose for a module, kept with the module's settings.
 */
@State(name = "PyBDDFrameworkConfig", storages = @Storage("$MODULE_FILE$"))
public final class PyBDDFrameworkConfig implements PersistentStateComponent<PyBDDFrameworkConfig.State> {
  public static final class State {
    public String preferedFrameworkName;
  }

  /**
   * Starts as an empty State and is never null; loadState swaps in the loaded object rather than
   * copying its fields.
   */
  @NotNull
  private State myState = new State();

  @NotNull
  public static PyBDDFrameworkConfig getInstance(@NotNull final Module module) {
    return module.getService(PyBDDFrameworkConfig.class);
  }

  /**
   * Null until a framework has been chosen or loaded.
   */
  @Nullable
  public String getPreferedFrameworkName() {
    return myState.preferedFrameworkName;
  }

  public void setPreferedFrameworkName(@Nullable final String frameworkName) {
    myState.preferedFrameworkName = frameworkName;
  }

  @NotNull
  @Override
  public State getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull final State state) {
    myState = state;
  }
}
