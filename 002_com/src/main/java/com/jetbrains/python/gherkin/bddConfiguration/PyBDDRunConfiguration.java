/*
 * Holds a BDD run's target, extra framework arguments and scenario filter, validates them, and
 * saves them as XML: target, options, workingDirectory and sdkHome as attributes, and one scenario
 * child per scenario. Subclasses turn Gherkin scenarios into strings through setScenarios, and the
 * editor changes only the target and the arguments.
 */
package com.jetbrains.python.gherkin.bddConfiguration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.gherkin.PyBDDBundle;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

/**
 * A Python run configuration of a BDD framework (behave, lettuce): the feature file or folder to run, the framework's
 * own arguments and, optionally, the scenarios to run (as the framework names them: by name or by order number).
 */
public abstract class PyBDDRunConfiguration<T extends PyBDDRunConfiguration<T>> extends AbstractPythonRunConfiguration<T> {
  private String myTarget = "";
  private String myAdditionalArguments = "";
  /**
   * Empty means no filter: the command line state adds one --scenario argument per entry, so none
   * are added.
   */
  private String[] myScenarios = new String[0];

  protected PyBDDRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @NotNull String name) {
    super(project, factory);
    setName(name);
  }

  /** Runs only these scenarios; each framework turns them into what its helper takes. */
  public abstract void setScenarios(@NotNull GherkinStepsHolder... scenarios);

  public void setScenariosAsString(@NotNull String... scenarios) {
    // Cloned on the way in, and again in getScenarios on the way out, so no caller shares the
    // stored array.
    myScenarios = scenarios.clone();
  }

  public @NotNull String[] getScenarios() {
    return myScenarios.clone();
  }

  /** The feature file or folder to run. */
  public @NotNull String getTarget() {
    return myTarget;
  }

  public void setTarget(@NotNull String target) {
    myTarget = target;
  }

  public @NotNull String getAdditionalArguments() {
    return myAdditionalArguments;
  }

  public void setAdditionalArguments(@NotNull String arguments) {
    myAdditionalArguments = arguments;
  }

  @Override
  protected SettingsEditor<T> createConfigurationEditor() {
    return new PyBDDRunConfigurationEditor<>(this);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    super.checkConfiguration();
    // Checked before the file test so a blank target gets its own message instead of a not-found
    // error for an empty path.
    if (myTarget.isBlank()) {
      throw new RuntimeConfigurationError(PyBDDBundle.message("bdd.configuration.no.target"));
    }
    File target = new File(myTarget);
    // A relative target is resolved against the working directory, for example features with /proj
    // gives /proj/features; without a working directory, File resolves it against the process's
    // current directory.
    if (!target.isAbsolute() && getWorkingDirectorySafe() != null) target = new File(getWorkingDirectorySafe(), myTarget);
    if (!target.exists()) {
      throw new RuntimeConfigurationError(PyBDDBundle.message("bdd.configuration.target.not.found", myTarget));
    }
  }

  @Override
  public String suggestedName() {
    // For a target /proj/features/login.feature the suggested name is login.feature.
    return myTarget.isBlank() ? getName() : new File(myTarget).getName();
  }

  @Override
  public void readExternal(Element element) {
    super.readExternal(element);
    // Missing attributes become empty strings, keeping these fields non-null.
    myTarget = valueOr(element.getAttributeValue("target"), "");
    myAdditionalArguments = valueOr(element.getAttributeValue("options"), "");
    setWorkingDirectory(element.getAttributeValue("workingDirectory"));
    setSdkHome(element.getAttributeValue("sdkHome"));
    List<String> scenarios = new ArrayList<>();
    // Reads every scenario child in document order, matching the order writeExternal writes them.
    for (Object scenario : element.getChildren("scenario")) scenarios.add(((Element)scenario).getText());
    myScenarios = scenarios.toArray(new String[0]);
  }

  @Override
  public void writeExternal(Element element) {
    super.writeExternal(element);
    element.setAttribute("target", myTarget);
    element.setAttribute("options", myAdditionalArguments);
    // Written only when set; readExternal then gets null back for a missing attribute.
    if (getWorkingDirectory() != null) element.setAttribute("workingDirectory", getWorkingDirectory());
    if (getInterpreterPath() != null) element.setAttribute("sdkHome", getInterpreterPath());
    for (String scenario : myScenarios) element.addContent(new Element("scenario").setText(scenario));
  }

  private static String valueOr(String value, String orElse) {
    return value == null ? orElse : value;
  }
}
