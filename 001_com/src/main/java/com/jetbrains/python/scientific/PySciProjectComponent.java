/*
 * Keeps the scientific-mode flags of one project as a project service. getState returns the object
 * itself, so whatever the setters last wrote is what gets saved. loadState copies the stored
 * values into this same instance. The field values apply when nothing has been stored yet: plots
 * shown in the tool window, interactive mode off and no suggestion made.
 */
package com.jetbrains.python.scientific;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Project-level scientific mode settings: plots shown in the IDE's Plots tool window, interactive (HTML) plots,
 * and whether the interactive-plots suggestion has been answered. Public fields are serialized by name.
 */
@State(name = "PySciProjectComponent", storages = @Storage("other.xml"))
public class PySciProjectComponent implements PersistentStateComponent<PySciProjectComponent> {
  public boolean PY_MATPLOTLIB_IN_TOOLWINDOW = true;
  public boolean PY_INTERACTIVE_PLOTS_MODE = false;
  public boolean PY_INTERACTIVE_PLOTS_SUGGESTED = false;

  /**
   * One instance per project, looked up as a project service.
   */
  public static PySciProjectComponent getInstance(Project project) {
    return project.getService(PySciProjectComponent.class);
  }

  public boolean isMatplotlibInToolwindow() {
    return PY_MATPLOTLIB_IN_TOOLWINDOW;
  }

  public void setMatplotlibInToolwindow(boolean value) {
    PY_MATPLOTLIB_IN_TOOLWINDOW = value;
  }

  public boolean isInteractivePlotsMode() {
    return PY_INTERACTIVE_PLOTS_MODE;
  }

  public void setInteractivePlotsMode(boolean value) {
    PY_INTERACTIVE_PLOTS_MODE = value;
  }

  public boolean isInteractivePlotsSuggested() {
    return PY_INTERACTIVE_PLOTS_SUGGESTED;
  }

  public void setInteractivePlotsSuggested(boolean value) {
    PY_INTERACTIVE_PLOTS_SUGGESTED = value;
  }

  @Override
  public PySciProjectComponent getState() {
    // Returns itself, not a copy, so the saved state is always the live values.
    return this;
  }

  @Override
  public void loadState(@NotNull PySciProjectComponent state) {
    // Values are copied into this instance rather than replacing it, so references already held by
    // callers see the loaded values.
    XmlSerializerUtil.copyBean(state, this);
  }
}
