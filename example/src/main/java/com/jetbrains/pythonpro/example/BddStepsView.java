/*
 * Loads every step definition that each registered Cucumber extension finds for the feature file's
 * module, after pointing the project SDK at /usr/bin/python3, and prints each definition with its
 * function and regular expression. Each Gherkin step of the file is then matched through
 * findDefinitions, and steps with no match are kept for a later pass. For each collected step
 * function, the Find Usages searchers list the steps that call it, and the Python inspection
 * extensions say which of its parameters are not reported unused. The creation pass runs only when
 * the second argument is "create", and it writes one definition per unresolved step.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.find.findUsages.CustomUsageSearcher;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usages.UsageInfo2UsageAdapter;
import com.jetbrains.python.inspections.PyInspectionExtension;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.sdk.PythonSdkType;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.plugins.cucumber.CucumberJvmExtensionPoint;
import org.jetbrains.plugins.cucumber.OptionalStepDefinitionExtensionPoint;
import org.jetbrains.plugins.cucumber.StepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

/**
 * {@code bdd-steps <feature file> [create]}: with /usr/bin/python3 as the project's interpreter, the Gherkin steps of a feature file and the Python step definitions the
 * registered step extensions (behave, lettuce) resolve them to, with the regular expression each definition's pattern
 * gives; Find Usages on each step function (the steps calling it) and whether the registered inspection extension keeps
 * its parameters from being reported unused. With {@code create}, the "create step definition" quick fix runs for each
 * unresolved step: the framework taking part makes the step file in its default folder (or adds to it) and the text
 * written is printed.
 */
final class BddStepsView {
  private BddStepsView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    // The SDK is set first so that the Python step extensions resolve against a real interpreter
    // when loading definitions below.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), "/usr/bin/python3", null));
    VirtualFile virtualFile = project.getBaseDir().findFileByRelativePath(args.get(0));
    PsiFile feature = PsiManager.getInstance(project).findFile(virtualFile);
    Module module = ModuleUtilCore.findModuleForPsiElement(feature);
    System.out.println("feature file: " + feature);
    List<PyFunction> functions = new ArrayList<>();
    for (CucumberJvmExtensionPoint extension : CucumberJvmExtensionPoint.EP_NAME.getExtensionList()) {
      // The module is passed so that each extension can look up step files in the feature's module
      // and not only in the feature file itself.
      List<AbstractStepDefinition> definitions = extension.loadStepsFor(feature, module);
      System.out.println("step extension " + extension.getStepFileType().getAdditionalInfo() + ": " + definitions.size() + " step definitions");
      for (AbstractStepDefinition definition : definitions) {
        // Every definition here is read as a decorator whose target is the step function, so a
        // definition element of another kind would fail this cast.
        PyFunction function = ((PyDecorator)definition.getElement()).getTarget();
        functions.add(function);
        System.out.println("  " + definition.getElement().getText() + " (" + function.getName() + " in " +
                           function.getContainingFile().getName() + "): " + definition.getCucumberRegex());
      }
    }
    // Collected in tree order during the listing so that the create pass below handles the same
    // steps without matching them a second time.
    List<GherkinStep> unresolved = new ArrayList<>();
    System.out.println("steps:");
    for (GherkinStep step : PsiTreeUtil.findChildrenOfType(feature, GherkinStep.class)) {
      List<String> targets = new ArrayList<>();
      // A step matched by more than one definition lists every target name, for example
      // [step_impl, other_step]; an empty list means the step is unresolved.
      for (AbstractStepDefinition definition : step.findDefinitions()) targets.add(((PyDecorator)definition.getElement()).getTarget().getName());
      System.out.println("  " + step.getKeyword().getText() + " " + step.getStepName() + " -> " + (targets.isEmpty() ? "unresolved" : targets));
      if (targets.isEmpty()) unresolved.add(step);
    }
    for (PyFunction function : functions) {
      List<String> usages = new ArrayList<>();
      for (CustomUsageSearcher searcher : CustomUsageSearcher.EP_NAME.getExtensionList()) {
        // The processor returns the result of ArrayList.add, which is true, so the searcher keeps
        // reporting every usage instead of stopping after the first.
        searcher.processElementUsages(function, usage -> {
          PsiElement step = ((UsageInfo2UsageAdapter)usage).getUsageInfo().getElement();
          return usages.add(step.getContainingFile().getName() + ": " + step.getText());
        }, new FindUsagesOptions(project));
      }
      List<String> kept = new ArrayList<>();
      for (PyParameter parameter : function.getParameterList().getParameters()) {
        for (PyInspectionExtension extension : PyInspectionExtension.EP_NAME.getExtensionList()) {
          if (extension.ignoreUnused(parameter)) {
            kept.add(parameter.getName());
            // Stops at the first extension that ignores the parameter, so each parameter appears
            // at most once in the list even if several extensions ignore it.
            break;
          }
        }
      }
      System.out.println("find usages of " + function.getName() + ": " + usages + "; parameters not reported unused: " + kept);
    }
    // With one argument, or a second argument other than "create", the view only reports and
    // writes nothing.
    if (args.size() < 2 || !args.get(1).equals("create")) return;
    for (GherkinStep step : unresolved) {
      for (CucumberJvmExtensionPoint extension : CucumberJvmExtensionPoint.EP_NAME.getExtensionList()) {
        // Extensions that do not implement the optional interface always take part; those that do
        // can decline a step, for example a lettuce extension for a behave project.
        if (extension instanceof OptionalStepDefinitionExtensionPoint &&
            !((OptionalStepDefinitionExtensionPoint)extension).participateInStepDefinitionCreation(step)) continue;
        StepDefinitionCreator creator = extension.getStepDefinitionCreator();
        PsiDirectory folder = creator.getDefaultStepDefinitionFolder(step);
        String name = creator.getDefaultStepFileName(step);
        // An existing step file with the default name is reused, so several unresolved steps go
        // into one file instead of each creating its own container.
        PsiFile file = folder.findFile(name + ".py");
        if (file == null) file = creator.createStepDefinitionContainer(folder, name);
        // An effectively final copy is needed because the lambda below cannot capture the
        // reassigned file variable.
        PsiFile container = file;
        // The host's quick fix creates the definition in a write command, which saves the file.
        boolean created = WriteCommandAction.writeCommandAction(project).compute(() -> creator.createStepDefinition(step, container));
        System.out.println("create step definition for \"" + step.getStepName() + "\" (" + extension.getStepFileType().getAdditionalInfo() +
                           ") in " + creator.getStepDefinitionFilePath(file) + ": " + created);
        // The file is read from disk rather than from the PSI so that the printed text shows what
        // the write command saved.
        System.out.print(Files.readString(Path.of(file.getVirtualFile().getPath())).indent(2));
        // Only the first extension that takes part creates the definition, which gives each step
        // at most one new definition.
        break;
      }
    }
  }
}
