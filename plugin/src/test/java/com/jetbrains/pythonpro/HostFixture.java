package com.jetbrains.pythonpro;

import com.intellij.ide.plugins.PluginDescriptorLoader;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.platform.DirectoryProjectConfigurator;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * What the tests share: the descriptor loaded through the stand-in host (no registered class may fail to load),
 * a project, and files made from text, typed by the registered file types.
 */
public final class HostFixture {
  /**
   * One project for every test in the JVM, so settings changed on it carry over between tests.
   */
  private static Project ourProject;

  private HostFixture() {
  }

  /**
   * Synchronized so that concurrent first calls load the descriptor once and open a single
   * project.
   */
  public static synchronized Project project() {
    if (ourProject == null) {
      // Loads every registered class; a class that fails to load is listed and fails the first
      // caller.
      List<String> problems = PluginDescriptorLoader.loadAll(HostFixture.class.getClassLoader());
      assertEquals(List.of(), problems, "registered classes that failed to load");
      try {
        // A new temporary folder, left on disk.
        ourProject = ProjectManager.getInstance().loadAndOpenProject(Files.createTempDirectory("project").toString());
      }
      catch (IOException e) {
        // Unchecked, so callers need not declare IOException.
        throw new UncheckedIOException(e);
      }
    }
    return ourProject;
  }

  /** Runs the registered directory configurators on an opened project's folder and first module, as opening a folder does. */
  public static void configure(Project project) {
    // Expects the opened project to have at least one module; index 0 throws otherwise.
    Module module = ModuleManager.getInstance(project).getModules()[0];
    for (DirectoryProjectConfigurator configurator :
      ExtensionPointName.<DirectoryProjectConfigurator>create("com.intellij.directoryProjectConfigurator").getExtensionList()) {
      configurator.configureProject(project, project.getBaseDir(), new Ref<>(module));
    }
  }

  /**
   * A project opened on the folder, with the files ({path, text} pairs) written into it first, the interpreter (if
   * any) as its SDK and the registered directory configurators run, as opening a folder does.
   */
  public static Project open(Path folder, String interpreter, String[][] files) throws IOException {
    // Each pair is a path relative to the folder, then its text; parent folders are made first and
    // existing files are overwritten.
    for (String[] file : files) {
      Files.createDirectories(folder.resolve(file[0]).getParent());
      Files.writeString(folder.resolve(file[0]), file[1]);
    }
    // Files are written before the project opens so its load sees them.
    project();   // the descriptor loaded
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder.toString());
    // With a null interpreter the project keeps no SDK.
    if (interpreter != null) {
      ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
    }
    configure(project);
    return project;
  }

  public static PsiFile parse(String fileName, String text) {
    Project project = project();
    FileType type = FileTypeManager.getInstance().getFileTypeByFileName(fileName);
    return PsiFileFactory.getInstance(project).createFileFromText(fileName, type, text);
  }

  /** A Django project made in a new temporary folder and the project's module "django" with a Django facet on it. */
  public record DjangoProject(Path root, Module module) {
  }

  /**
   * A Django project in a new temporary folder (named from prefix): manage.py (whose default settings module,
   * wrong.settings, does not exist: a run must name the facet's), conf/settings.py, and a module with a Django facet on
   * that folder, manage.py and conf/settings.py.
   */
  public static DjangoProject djangoProject(String prefix) throws IOException {
    Project project = project();
    Path root = Files.createTempDirectory(prefix);
    // The default settings module does not exist, so a run only works if it sets
    // DJANGO_SETTINGS_MODULE from the facet.
    Files.writeString(root.resolve("manage.py"), """
      import os, sys
      os.environ.setdefault("DJANGO_SETTINGS_MODULE", "wrong.settings")
      from django.core.management import execute_from_command_line
      execute_from_command_line(sys.argv)
      """);
    Files.createDirectories(root.resolve("conf"));
    // Makes conf a package so conf.settings can be imported.
    Files.writeString(root.resolve("conf/__init__.py"), "");
    Files.writeString(root.resolve("conf/settings.py"), "SECRET_KEY = 'x'\nINSTALLED_APPS = []\nDATABASES = {}\n");
    // A module object built here, not the project's first module.
    Module module = new DjangoModule(project);
    DjangoFacetConfiguration facetConfiguration = DjangoFacetType.createDefaultConfiguration(project);
    facetConfiguration.setProjectRootPath(root.toString());
    facetConfiguration.setManageFilePath(root.resolve("manage.py").toString());
    // Relative to the project root set above.
    facetConfiguration.setSettingsFilePath("conf/settings.py");
    DjangoFacetType.createDjangoFacet(module, facetConfiguration);
    return new DjangoProject(root, module);
  }

  /** A module of its own, named "django", for a test's Django facet. */
  public static final class DjangoModule extends UserDataHolderBase implements Module {
    private final Project myProject;

    public DjangoModule(Project project) {
      myProject = project;
    }

    @Override
    public String getName() {
      return "django";
    }

    @Override
    public Project getProject() {
      return myProject;
    }
  }
}
