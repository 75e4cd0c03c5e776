/*
 * Runs the New Project wizard headlessly for Flask or FastAPI. show creates and opens a project in
 * the given folder and puts the interpreter on a wizard context. It picks the Flask module builder
 * from the registered project template factories, or the FastAPI builder by id, and has it set up
 * the project. It then lists the files left in the folder and the last run configuration the
 * Python run configuration factory recorded.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.platform.ProjectTemplatesFactory;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.PyRunConfigurationFactoryEx;
import com.jetbrains.python.sdk.PythonSdkType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * {@code new-project <flask|fastapi> <folder> [interpreter]}: the New Project wizard's Flask template (the registered
 * project templates factory) or FastAPI module builder sets up a new project in the folder with the interpreter
 * (default /usr/bin/python3, which must have the framework): the files made and the run configuration created.
 */
final class NewProjectView {
  private NewProjectView() {
  }

  /**
   * The project passed in is not used; the wizard works on the project opened at the target
   * folder.
   */
  static void show(Project ignored, List<String> args) throws Exception {
    if (!List.of("flask", "fastapi").contains(args.get(0))) {
      System.out.println("no such project kind: " + args.get(0) + " (takes flask or fastapi)");
      return;
    }
    // The folder is created if absent, including parents, and made absolute so that it matches the
    // paths Files.walk returns.
    Path folder = Files.createDirectories(Path.of(args.get(1)).toAbsolutePath());
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    WizardContext context = new WizardContext();
    context.setProjectJdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), args.size() > 2 ? args.get(2) : "/usr/bin/python3", null));
    // For Flask, every group of every factory is expanded into templates and the first one named
    // "Flask" supplies the builder. For FastAPI, the builder is looked up directly by id. If
    // nothing matches, orElseThrow throws NoSuchElementException before the project is touched.
    ModuleBuilder builder = args.get(0).equals("flask")
      ? ProjectTemplatesFactory.EP_NAME.getExtensionList().stream()
          .flatMap(f -> Arrays.stream(f.getGroups()).flatMap(g -> Arrays.stream(f.createTemplates(g, context))))
          .filter(t -> t.getName().equals("Flask")).findFirst().orElseThrow().createModuleBuilder()
      : ModuleBuilder.EP_NAME.getExtensionList().stream().filter(b -> b.getBuilderId().equals("FastAPI")).findFirst().orElseThrow();
    System.out.println("module builder: " + builder.getPresentableName());
    builder.setupProject(project, context);
    // The walk includes the root, which is skipped; entries print sorted and relative to the
    // folder, with directories marked by a trailing '/'.
    try (Stream<Path> files = Files.walk(folder)) {
      files.filter(p -> !p.equals(folder)).sorted().forEach(p -> System.out.println("  " + folder.relativize(p) + (Files.isDirectory(p) ? "/" : "")));
    }
    List<RunConfiguration> created = ((PyRunConfigurationFactoryEx)PyRunConfigurationFactory.getInstance()).getCreatedConfigurations();
    if (!created.isEmpty()) {
      // Only the most recently recorded configuration is shown, assumed to be the one this setup
      // created.
      RunConfiguration configuration = created.get(created.size() - 1);
      System.out.println("run configuration: " + configuration.getName() + " (" + configuration.getClass().getSimpleName() + ")");
    }
  }
}
