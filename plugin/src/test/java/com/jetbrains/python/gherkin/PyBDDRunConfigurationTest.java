/*
 * Tests the behave and lettuce run configurations and the quick info shown on Gherkin steps.
 * configuration() finds a registered configuration type by id and makes a template configuration
 * from it. state() turns a configuration into a PythonCommandLineState for the default run
 * executor, from which tests read the generated command line or run it. The behave test really
 * runs /usr/bin/python3 on a temporary feature, so it needs that interpreter with behave
 * installed. The nested Scenario implements just enough of GherkinScenario to give a name, a
 * background flag and a parent.
 */
package com.jetbrains.python.gherkin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.python.gherkin.bddConfiguration.PyBDDRunConfiguration;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinScenario;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import com.jetbrains.python.documentation.PythonDocumentationQuickInfoProvider;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;
import org.jdom.Element;
import org.junit.jupiter.api.Test;

/** The behave and lettuce run configurations; quick info on a Gherkin step. */
class PyBDDRunConfigurationTest {
  /**
   * The cast assumes the type's first factory makes BDD configurations.
   */
  static PyBDDRunConfiguration<?> configuration(String typeId) {
    HostFixture.project();
    ConfigurationType type = new ExtensionPointName<ConfigurationType>("com.intellij.configurationType").getExtensionList().stream()
      .filter(t -> t.getId().equals(typeId)).findFirst().orElseThrow();
    return (PyBDDRunConfiguration<?>)type.getConfigurationFactories()[0].createTemplateConfiguration(HostFixture.project());
  }

  /**
   * The environment is built with a null runner; getState works from the executor and the
   * configuration.
   */
  static PythonCommandLineState state(PyBDDRunConfiguration<?> configuration) throws Exception {
    ExecutionEnvironment environment =
      new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), null, configuration, HostFixture.project());
    return (PythonCommandLineState)configuration.getState(environment.getExecutor(), environment);
  }

  @Test
  void behaveRunsTheChosenScenarioOfTheFeature() throws Exception {
    Path folder = Files.createTempDirectory("bdd");
    Files.createDirectories(folder.resolve("steps"));
    // The single step definition matches any step text, so every step of the feature passes.
    Files.writeString(folder.resolve("steps/steps.py"), "from behave import step\n@step('{x}')\ndef s(context, x): pass\n");
    // Two scenarios, A and B, with one step each; only B is chosen below.
    Files.writeString(folder.resolve("f.feature"), "Feature: F\n Scenario: A\n  Given a\n Scenario: B\n  Given b\n");
    PyBDDRunConfiguration<?> configuration = configuration("PyBehaveRunConfigurationType");
    configuration.setSdkHome("/usr/bin/python3");
    configuration.setWorkingDirectory(folder.toString());
    configuration.setTarget("f.feature");
    configuration.setScenariosAsString("B");
    configuration.setAdditionalArguments("--no-color");
    // Must not throw here, unlike the missing target checked in the next test.
    configuration.checkConfiguration();

    GeneralCommandLine line = state(configuration).generateCommandLine();
    List<String> parameters = line.getParametersList().getList();
    assertTrue(parameters.get(0).endsWith("behave_runner.py"));
    // After the runner script come the target, one --scenario per chosen scenario, then the extra
    // arguments.
    assertEquals(List.of("f.feature", "--scenario=B", "--no-color"), parameters.subList(1, parameters.size()));
    assertEquals(folder.toFile(), line.getWorkDirectory());

    ExecutionResult result = state(configuration).execute(DefaultRunExecutor.getRunExecutorInstance());
    result.getProcessHandler().startNotify();
    // startNotify starts reading the process output, then waitFor waits up to 30 seconds and
    // returns false on timeout, failing the test.
    assertTrue(result.getProcessHandler().waitFor(30000));
    String output = ((ConsoleViewImpl)result.getExecutionConsole()).getText();
    // Running only B makes behave report A as skipped.
    assertTrue(output.contains("1 scenario passed, 0 failed, 1 skipped"), output);
  }

  @Test
  void targetIsCheckedAndSettingsAreStored() throws Exception {
    PyBDDRunConfiguration<?> configuration = configuration("PyBehaveRunConfigurationType");
    // With no target set the check fails.
    assertThrows(RuntimeConfigurationError.class, configuration::checkConfiguration);
    configuration.setTarget("/no/such.feature");
    // A missing target file fails with its path in the message.
    assertTrue(assertThrows(RuntimeConfigurationError.class, configuration::checkConfiguration).getMessage().contains("/no/such.feature"));
    // The suggested name is the target's file name.
    assertEquals("such.feature", configuration.suggestedName());

    // Scenarios, arguments and target must survive writing to XML and reading into a new
    // configuration.
    configuration.setScenariosAsString("A", "B");
    configuration.setAdditionalArguments("-q");
    Element element = new Element("configuration");
    configuration.writeExternal(element);
    PyBDDRunConfiguration<?> read = configuration("PyBehaveRunConfigurationType");
    read.readExternal(element);
    assertEquals("/no/such.feature", read.getTarget());
    assertEquals("-q", read.getAdditionalArguments());
    assertArrayEquals(new String[]{"A", "B"}, read.getScenarios());
  }

  @Test
  void lettuceTakesScenariosByOrderNumberNotCountingBackgrounds() throws Exception {
    // The background comes first, so counting only non-backgrounds gives A the number 1 and B the
    // number 2.
    Scenario background = new Scenario("", true), a = new Scenario("A", false), b = new Scenario("B", false);
    GherkinFeature feature = new GherkinFeature() {
      @Override public GherkinStepsHolder[] getScenarios() { return new GherkinStepsHolder[]{background, a, b}; }
      @Override public ASTNode getNode() { return null; }
    };
    // Parents are set after the feature exists, because the feature's array already refers to the
    // scenarios.
    background.myFeature = a.myFeature = b.myFeature = feature;
    PyBDDRunConfiguration<?> configuration = configuration("PyLettuceRunConfigurationType");
    configuration.setTarget("features");
    // The scenario with a null parent belongs to no feature and is dropped. b and a are given out
    // of order, so only the set of numbers is compared.
    configuration.setScenarios(b, new Scenario("outside any feature", false), a);
    assertEquals(Set.of("1", "2"), Set.of(configuration.getScenarios()));

    List<String> parameters = state(configuration).generateCommandLine().getParametersList().getList();
    assertTrue(parameters.get(0).endsWith("lettuce_runner.py"));
    assertEquals("features", parameters.get(1));
    // The test does not fix the order of the --scenario options.
    assertEquals(Set.of("--scenario=1", "--scenario=2"), Set.copyOf(parameters.subList(2, parameters.size())));
  }

  @Test
  void quickInfoIsGivenForGherkinStepsOnly() {
    HostFixture.project();
    PythonDocumentationQuickInfoProvider provider = PythonDocumentationQuickInfoProvider.EP_NAME.getExtensionList().stream()
      .filter(p -> p instanceof PyBDDDocumentationProvider).findFirst().orElseThrow();
    // A lambda works because GherkinStep has a single abstract method here; it returns null.
    GherkinStep step = () -> null;
    assertTrue(provider.getQuickInfo(step).startsWith("Gherkin step"));
    // A scenario is not a step, so no quick info is given.
    assertEquals(null, provider.getQuickInfo(new Scenario("A", false)));
  }

  /** A scenario (or background) of a feature, as the cucumber plug-in's Gherkin PSI gives it. */
  private static final class Scenario implements GherkinScenario {
    private final String myName;
    private final boolean myBackground;
    /**
     * Not final, so it can be set once the feature that lists this scenario has been built.
     */
    private PsiElement myFeature;

    Scenario(String name, boolean background) {
      myName = name;
      myBackground = background;
    }

    @Override public String getScenarioName() { return myName; }
    @Override public boolean isBackground() { return myBackground; }
    @Override public PsiElement getParent() { return myFeature; }
    @Override public ASTNode getNode() { return null; }
  }
}
