/*
 * Runs the Pyramid new-project flow from start to finish and prints what it produced. It looks up
 * the generator among the directory project generators and builds its settings panel for the
 * target folder. It sets every combo box in that panel to the template language, and if validation
 * fails it stops there. Once validation passes, it opens the folder as a project whose SDK is
 * built on the chosen interpreter and runs the generator against the first module. It then lists
 * the folder tree after saving the edited documents, echoes the interesting lines, and prints the
 * run configurations with their targets.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.jetbrains.pyramid.project.PyramidNewProjectSettings;
import com.jetbrains.pyramid.project.PyramidProjectGenerator;
import com.jetbrains.pyramid.run.PyramidRunConfiguration;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.PyRunConfigurationFactoryEx;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.testing.PyUnitTestConfiguration;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * {@code pyramid-project <folder> [template-language] [interpreter]}: New Project → Pyramid. The registered generator's
 * settings panel (in a window where there is a display), the template language chosen in it (None, Chameleon, Mako or
 * Jinja2; default Jinja2), then the generator's steps on the folder with the interpreter: the installs it asks for,
 * the files made by pcreate's starter scaffold and the generator's rewrites, and the run configurations. The default
 * interpreter is example/pyramid_env/python, which has a sample of Pyramid 1.x's pcreate.
 */
final class PyramidProjectView {
  private PyramidProjectView() {
  }

  static void show(Project ignored, List<String> args) throws Exception {
    // This takes the first registered generator that is a PyramidProjectGenerator. If none is
    // registered, orElseThrow fails with NoSuchElementException, so the command needs the Pyramid
    // plugin loaded.
    PyramidProjectGenerator generator = (PyramidProjectGenerator)ExtensionPointName.create("com.intellij.directoryProjectGenerator")
      .getExtensionList().stream().filter(g -> g instanceof PyramidProjectGenerator).findFirst().orElseThrow();
    // createDirectories creates any missing parents and does nothing if the folder already exists,
    // so both a new path and an existing one work. The path is made absolute so that the paths
    // from Files.walk below share its root for relativize.
    Path folder = Files.createDirectories(Path.of(args.get(0)).toAbsolutePath());
    String language = args.size() > 1 ? args.get(1) : "Jinja2";
    // A relative path is resolved against the working directory, so the default interpreter only
    // exists when the command is run from the folder that holds example/.
    String interpreter = args.size() > 2 ? args.get(2) : Path.of("example/pyramid_env/python").toAbsolutePath().toString();

    JComponent panel = generator.getSettingsPanel(folder.toFile());
    // Only the folder's last name segment is passed: for /tmp/demo this is "demo".
    generator.locationChanged(folder.getFileName().toString());
    // Every combo box anywhere in the panel tree is offered the language. A non-editable JComboBox
    // keeps its current selection when the item is not in its model, so an unknown name leaves the
    // default in place.
    for (Component c : components(panel)) if (c instanceof JComboBox) ((JComboBox<?>)c).setSelectedItem(language);
    Screens.show(generator.getName() + " project settings", panel);
    // If validation fails, the message is printed and no project is opened or generated.
    ValidationResult validation = generator.validate(folder.toString());
    System.out.println("validation: " + (validation.isOk() ? "OK" : validation.getErrorMessage()));
    if (!validation.isOk()) return;

    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    // The SDK is built directly on the interpreter path. It is set on the project here and on the
    // settings below, so the generator's installs target the same interpreter.
    ProjectJdkImpl sdk = new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null);
    ProjectRootManager.getInstance(project).setProjectSdk(sdk);
    // This takes the first module, so the opened folder must yield at least one; with an empty
    // array this line throws ArrayIndexOutOfBoundsException.
    Module module = ModuleManager.getInstance(project).getModules()[0];
    PyramidNewProjectSettings settings = generator.getProjectSettings();
    settings.setSdk(sdk);
    settings.setInstallFramework(true);
    // A null template language is printed as "none".
    System.out.println("settings: scaffold " + settings.getScaffold() + ", template language "
                       + (settings.getTemplateLanguage() == null ? "none" : settings.getTemplateLanguage().getTemplateLanguageName())
                       + ", templates folder " + settings.getTemplatesFolder());
    generator.generateProject(project, project.getBaseDir(), settings, module);
    // An empty invokeAndWait returns only after everything queued earlier on the event thread has
    // run, so work the generator posted there is finished before the folder is walked. This must
    // be called off the event dispatch thread, because invokeAndWait throws there.
    SwingUtilities.invokeAndWait(() -> { });

    List<Path> made;
    try (Stream<Path> files = Files.walk(folder)) {
      // The folder itself is excluded. The natural sort puts each directory before its contents,
      // for example app before app/views.py.
      made = files.filter(p -> !p.equals(folder)).sorted().toList();
    }
    System.out.println("made:");
    for (Path path : made) {
      // The generator's rewrites are in the files' documents; the host saves them, as here.
      if (Files.isRegularFile(path)) {
        FileDocumentManager documents = FileDocumentManager.getInstance();
        documents.saveDocument(documents.getDocument(LocalFileSystem.getInstance().findFileByNioFile(path)));
      }
      // Directories get a trailing slash, for example "templates/".
      System.out.println("  " + folder.relativize(path) + (Files.isDirectory(path) ? "/" : ""));
    }
    // This second pass runs after every document has been saved, so the lines it prints reflect
    // the generator's rewrites.
    for (Path path : made) {
      if (!Files.isRegularFile(path)) continue;
      for (String line : Files.readAllLines(path)) {
        if (line.contains("pyramid_") || line.contains("renderer=")) System.out.println(folder.relativize(path) + ": " + line.strip());
      }
    }
    List<RunConfiguration> configurations = new ArrayList<>();
    // Configurations come from two sources: the ones added to the run manager and the ones the
    // Python factory records as created. The cast requires the factory instance to be a
    // PyRunConfigurationFactoryEx.
    for (RunnerAndConfigurationSettings added : RunManager.getInstance(project).getAllSettings()) configurations.add(added.getConfiguration());
    configurations.addAll(((PyRunConfigurationFactoryEx)PyRunConfigurationFactory.getInstance()).getCreatedConfigurations());
    for (RunConfiguration configuration : configurations) {
      // Unit-test configurations show their target and Pyramid server configurations show their
      // config file; any other kind gets an empty string.
      String what = configuration instanceof PyUnitTestConfiguration ? ((PyUnitTestConfiguration)configuration).getTarget().getTarget()
        : configuration instanceof PyramidRunConfiguration ? ((PyramidRunConfiguration)configuration).getConfigFile() : "";
      System.out.println("run configuration '" + configuration.getName() + "' (" + configuration.getClass().getSimpleName() + "): "
                         + folder.relativize(Path.of(what)));
    }
  }

  /**
   * Returns the root followed by all its descendants, depth first. The root is included, so a
   * panel that is itself a combo box is found too, and a component that is not a container
   * contributes only itself.
   */
  private static List<Component> components(Component root) {
    List<Component> result = new ArrayList<>();
    result.add(root);
    if (root instanceof Container) for (Component child : ((Container)root).getComponents()) result.addAll(components(child));
    return result;
  }
}
