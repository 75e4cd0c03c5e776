/*
 * Builds a small behave project on disk and checks the Cucumber support through the platform's
 * extension points. The project has a step module with one decorated step function and one plain
 * helper, and a feature file with one matched and one unmatched step. steps writes these files and
 * returns the feature's steps, and behave picks the behave extension. Each test drives step
 * resolution, the step-creation quick fix, custom usage search or the inspection extension against
 * those files. steps sets a Python SDK on the project and noInterpreter clears it after every
 * test, so no test leaves one behind.
 */
package com.jetbrains.python.gherkin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intellij.find.findUsages.CustomUsageSearcher;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usages.UsageInfo2UsageAdapter;
import com.jetbrains.python.inspections.PyInspectionExtension;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.pythonpro.HostFixture;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;
import org.jetbrains.plugins.cucumber.StepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Step resolution and the "create step definition" quick fix, find usages of steps, the inspection extension. */
class PyBDDStepsTest {
  /**
   * Maps a path to its virtual file and then to the PSI file; the file has to exist on disk
   * already, which is why steps writes before reading.
   */
  private static PsiFile file(Path path) {
    return PsiManager.getInstance(HostFixture.project()).findFile(LocalFileSystem.getInstance().findFileByNioFile(path));
  }

  private static List<GherkinStep> steps(String folder) throws Exception {
    Project project = HostFixture.project();
    // The project gets a Python SDK pointing at this path before the files are written and parsed;
    // noInterpreter removes it again.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    Path base = Path.of(project.getBasePath(), folder);
    Files.createDirectories(base.resolve("steps"));
    Files.writeString(base.resolve("steps/apples.py"), "from behave import given, step\n\n" +
                                                        "@given('I have {count:d} apples')\ndef have(context, count):\n    pass\n\n" +
                                                        "def helper(value):\n    pass\n");
    Files.writeString(base.resolve("eat.feature"), "Feature: Eat\n  Scenario: Eat one\n    Given I have 3 apples\n    Then one is left\n");
    return new ArrayList<>(PsiTreeUtil.findChildrenOfType(file(base.resolve("eat.feature")), GherkinStep.class));
  }

  /**
   * The behave extension is told apart from other registered Cucumber extensions by the additional
   * info of its step file type; orElseThrow fails the test if none matches.
   */
  private static CucumberJvmExtensionPoint behave() {
    return CucumberJvmExtensionPoint.EP_NAME.getExtensionList().stream()
      .filter(e -> e.getStepFileType().getAdditionalInfo().equals("behave")).findFirst().orElseThrow();
  }

  @AfterEach
  void noInterpreter() {
    ProjectRootManager.getInstance(HostFixture.project()).setProjectSdk(null);
  }

  @Test
  void behaveStepsResolveByTheirParsePatternAndMissingOnesAreCreated() throws Exception {
    List<GherkinStep> steps = steps("bdd_resolve");
    Module module = ModuleUtilCore.findModuleForPsiElement(steps.get(0));
    List<String> regexes = new ArrayList<>();
    for (AbstractStepDefinition definition : behave().loadStepsFor(steps.get(0).getContainingFile(), module)) regexes.add(definition.getCucumberRegex());
    assertTrue(regexes.contains("^I have (\\d+) apples$"), regexes.toString());
    AbstractStepDefinition have = steps.get(0).findDefinitions().iterator().next();
    assertEquals(List.of("count"), ((PyStepDefinition)have).getVariableNames());
    assertTrue(steps.get(1).findDefinitions().isEmpty());

    StepDefinitionCreator creator = behave().getStepDefinitionCreator();
    PsiFile created = creator.createStepDefinitionContainer(creator.getDefaultStepDefinitionFolder(steps.get(1)), creator.getDefaultStepFileName(steps.get(1)));
    // The PSI edit runs inside a write command action, which the platform requires for changing
    // files; compute hands back the creator's boolean result.
    assertTrue(WriteCommandAction.writeCommandAction(HostFixture.project()).compute(() -> creator.createStepDefinition(steps.get(1), created)));
    // The new step gets @then because the unmatched step starts with Then, and the import line
    // lists given, when, then and step.
    assertEquals("from behave import given, when, then, step\n\n@then('one is left')\ndef step_impl(context):\n" +
                 "    \"\"\"\n    :type context: behave.runner.Context\n    \"\"\"\n    pass\n",
                 Files.readString(Path.of(created.getVirtualFile().getPath())));
    // The step file is named after the feature file eat.feature and placed in the steps folder
    // beside it.
    assertTrue(created.getVirtualFile().getPath().endsWith("bdd_resolve/steps/eat.py"));
  }

  @Test
  void findUsagesOfAStepFunctionListsItsSteps() throws Exception {
    List<GherkinStep> steps = steps("bdd_usages");
    // The definition's element is the decorator, so getTarget is needed to reach the decorated
    // function whose usages are searched.
    PyFunction have = ((PyDecorator)steps.get(0).findDefinitions().iterator().next().getElement()).getTarget();
    List<String> usages = new ArrayList<>();
    // All registered custom usage searchers run, and each usage they report is reduced to the text
    // of its element.
    for (CustomUsageSearcher searcher : CustomUsageSearcher.EP_NAME.getExtensionList()) {
      searcher.processElementUsages(have, usage -> usages.add(((UsageInfo2UsageAdapter)usage).getUsageInfo().getElement().getText()),
                                    new FindUsagesOptions(HostFixture.project()));
    }
    assertTrue(usages.contains("Given I have 3 apples"), usages.toString());
  }

  @Test
  void parametersOfStepFunctionsOnlyAreNotReportedUnused() throws Exception {
    PsiFile stepsFile = file(Path.of(steps("bdd_unused").get(0).getContainingFile().getVirtualFile().getParent().getPath(), "steps/apples.py"));
    PyInspectionExtension extension = PyInspectionExtension.EP_NAME.getExtensionList().stream()
      .filter(e -> e instanceof PyBDDInspectionExtension).findFirst().orElseThrow();
    // Parameters come in tree order: context and count of have, then value of helper, so index 1
    // is count and index 2 is value.
    List<PyParameter> parameters = new ArrayList<>(PsiTreeUtil.findChildrenOfType(stepsFile, PyParameter.class));
    // count belongs to a function decorated with @given and must not be reported unused; value
    // belongs to the undecorated helper and must be.
    assertTrue(extension.ignoreUnused(parameters.get(1)), parameters.get(1).getText());
    assertFalse(extension.ignoreUnused(parameters.get(2)), parameters.get(2).getText());
  }
}
