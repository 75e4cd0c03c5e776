/*
 * Sets up Django support when a directory is opened as a project. configureProject looks only at
 * the first module. It attaches any Django package found outside the base directory as a project
 * library right away. If that module has no Django facet yet, it defers facet detection until the
 * project is initialized. Detection prefers a Django section in the buildout config, which
 * supplies the facet paths, templates, run and test configurations, and the buildout script.
 * Otherwise it looks for a folder holding both urls.py and settings.py, and then for manage.py.
 */
package com.jetbrains.django;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ModuleRootModel;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.impl.OrderEntryUtil;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.DirectoryProjectConfigurator;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.facet.DjangoFacetType;
import com.jetbrains.django.model.DjangoProjectCreatorAndConfigurator;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.django.run.DjangoServerRunConfigurationType;
import com.jetbrains.django.templateFSLoader.DjangoTemplateFSLoaderPre8;
import com.jetbrains.django.testRunner.DjangoTestsConfigurationProducer;
import com.jetbrains.django.util.DjangoPythonUtil;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonLanguage;
import com.jetbrains.python.buildout.BuildoutFacet;
import com.jetbrains.python.buildout.BuildoutFacetConfiguration;
import com.jetbrains.python.buildout.config.psi.BuildoutPsiUtil;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgFile;
import com.jetbrains.python.buildout.config.psi.impl.BuildoutCfgSection;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.blockEvaluator.PyBlockEvaluator;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import com.jetbrains.python.run.PyRunConfigurationFactoryEx;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DjangoFacetConfigurator implements DirectoryProjectConfigurator {
  /**
   * One name is used both to find an existing library order entry and to create a new library, so
   * running this again reuses the same library instead of adding another.
   */
  private static final String DJANGO_LIBRARY_NAME = "Django Lib";

  @Override
  public void configureProject(@NotNull final Project project,
                               @NotNull final VirtualFile baseDir,
                               @NotNull Ref<Module> moduleRef,
                               boolean isProjectCreatedWithWizard) {
    // Stays null when there are no modules or the first module already has a facet, and then
    // nothing is scheduled.
    Module moduleToConfigureDjangoFacet = null;
    Module[] modules = ModuleManager.getInstance(project).getModules();
    if (modules.length > 0) {
      final Module module = modules[0];
      if (DjangoFacet.getInstance(module) == null) {
        moduleToConfigureDjangoFacet = module;
      }

      // Library attachment runs whether or not a facet already exists.
      detectDjango(module, baseDir);
    }
    if (moduleToConfigureDjangoFacet != null) {
      final Module module = moduleToConfigureDjangoFacet;
      // Runs after project initialization, and detectDjangoFacet checks again for a facet because
      // one may have been added in between.
      StartupManager.getInstance(project).runWhenProjectIsInitialized(() -> detectDjangoFacet(module, baseDir));
    }
  }

  private static void detectDjango(final Module module, @NotNull VirtualFile baseDir) {
    // A Django package found outside the base directory is attached as a project library
    final VirtualFile djangoRootPackage = DjangoUtil.findDjango(baseDir);
    // A Django package whose parent is baseDir itself is not attached as a library.
    if (djangoRootPackage != null && !baseDir.equals(djangoRootPackage.getParent())) {
      // Both the library model and the module dependency are changed inside a write action.
      ApplicationManager.getApplication().runWriteAction(() -> {
        final LibraryOrderEntry entry = findDjangoOrderEntry(ModuleRootManager.getInstance(module));
        // An existing entry whose library does not resolve is left alone, and no second library is
        // created in that case.
        if (entry != null) {
          final Library lib = entry.getLibrary();
          if (lib != null) {
            fillLib(djangoRootPackage, lib);
          }
        }
        else {
          // The new library goes into the project-level table, and the module then gets a
          // dependency on it.
          final LibraryTable libTable = LibraryTablesRegistrar.getInstance().getLibraryTable(module.getProject());
          final Library lib = libTable.createLibrary(DJANGO_LIBRARY_NAME);

          fillLib(djangoRootPackage, lib);

          ModuleRootModificationUtil.addDependency(module, lib);
        }
      });
    }
  }

  private static void fillLib(@NotNull final VirtualFile djangoRootPackage, @NotNull final Library lib) {
    final Library.ModifiableModel libModel = lib.getModifiableModel();
    // The root is the folder that contains the django package, not the package itself. For
    // example, a package at /env/site-packages/django gives the root /env/site-packages.
    final String djangoUrl = djangoRootPackage.getParent().getUrl();
    boolean found = false;
    for (String url : libModel.getUrls(OrderRootType.CLASSES)) {
      if (djangoUrl.equals(url)) {
        found = true;
        break;
      }
    }
    // Adding and committing happen only for a new root, so repeated calls never duplicate it.
    if (!found) {
      libModel.addRoot(djangoUrl, OrderRootType.CLASSES);
      libModel.commit();
    }
  }

  @Nullable
  private static LibraryOrderEntry findDjangoOrderEntry(ModuleRootModel moduleRootModel) {
    return OrderEntryUtil.findLibraryOrderEntry(moduleRootModel, DJANGO_LIBRARY_NAME);
  }

  private static void detectDjangoFacet(@NotNull Module module, @NotNull VirtualFile baseDir) {
    if (DjangoFacet.isPresent(module)) return;

    // A synchronous, recursive refresh lets the following findChild calls see files that are
    // already on disk.
    baseDir.refresh(false, true);

    // see if there are buildout hints
    BuildoutFacet buildoutFacet = BuildoutFacet.getInstance(module);
    if (buildoutFacet != null) {
      BuildoutCfgFile configFile = buildoutFacet.getConfigPsiFile();
      if (configFile != null) {
        BuildoutCfgSection djangoSection = BuildoutPsiUtil.getDjangoSection(configFile);
        if (djangoSection != null) {
          // A buildout Django section takes priority, and the filesystem checks below are skipped.
          configureDjangoFromBuildout(module, buildoutFacet, djangoSection);
          return;
        }
      }
    }

    // Look for a Django app in the root folder first, then in its direct subfolders
    VirtualFile appFolder = findDjangoApp(baseDir);
    if (appFolder != null) {
      // The facet is configured on baseDir even when the app was found in a subfolder, and a
      // Django server run configuration is added.
      DjangoProjectCreatorAndConfigurator.configureDjangoFacet(module, baseDir);
      ((PyRunConfigurationFactoryEx)PyRunConfigurationFactory.getInstance())
        .createRunConfiguration(module, DjangoServerRunConfigurationType.getInstance().getDjangoFactory());
      return;
    }
    VirtualFile managePy = findManagePy(baseDir);
    // A project with only manage.py gets a facet but no run configuration.
    if (managePy != null) {
      DjangoProjectCreatorAndConfigurator.configureDjangoFacet(module, baseDir);
    }
  }

  /**
   * Template folders come from the parsed settings when a settings file is given; otherwise
   * projectRoot/templates is used. The folder list is replaced only when at least one folder was
   * found, while the template language is always set to Django.
   */
  private static void setTemplatesFolder(Module module, VirtualFile projectRoot, @Nullable VirtualFile settingsPyVirtualFile) {
    TemplatesService templatesService = TemplatesService.getInstance(module);

    PyFile settingsFile = getSettingsPyFile(module, settingsPyVirtualFile);
    List<VirtualFile> templateFolders = new ArrayList<VirtualFile>();

    if (settingsFile != null) {
      PyBlockEvaluator evaluator = new PyBlockEvaluator();
      evaluator.evaluate(settingsFile);
      List<String> folders = DjangoTemplateFSLoaderPre8.getFolders(settingsFile);

      for (String folder : folders) {
        // Each folder is resolved against the module's own detected settings file, and folders
        // that do not resolve are dropped.
        VirtualFile resolved = DjangoTemplateManager.getInstance(module).resolveVirtualFile(folder, DjangoSettingsPy.findSettingsFile(module));
        if (resolved != null) {
          templateFolders.add(resolved);
        }
      }
    } else {
      VirtualFile templates = projectRoot.findChild("templates");
      if (templates != null) {
        templateFolders.add(templates);
      }
    }
    if (!templateFolders.isEmpty()) {
      templatesService.setTemplateFolders(templateFolders.toArray(VirtualFile.EMPTY_ARRAY));
    }
    templatesService.setTemplateLanguage("Django");
  }

  @Nullable
  public static PyFile getSettingsPyFile(Module module, @Nullable VirtualFile settingsPy) {
    if (settingsPy == null || !settingsPy.exists()) return null;

    try {
      String content = VfsUtilCore.loadText(settingsPy);
      PsiFile fileFromText = PsiFileFactory.getInstance(module.getProject()).createFileFromText("settings.py",
                                                                                                PythonLanguage.getInstance(),
                                                                                                content);

      return fileFromText instanceof PyFile ? (PyFile)fileFromText : null;
    }
    catch (Exception e) {
    }
    return null;
  }

  /**
   * Reads the project, settings and test options of the section. The configuration is filled in
   * first and the facet is created from it afterwards, so any option applied after
   * createDjangoFacet would not reach the facet.
   */
  private static void configureDjangoFromBuildout(Module module,
                                                  BuildoutFacet buildoutFacet,
                                                  BuildoutCfgSection djangoSection) {
    DjangoFacetConfiguration facetConfiguration = DjangoFacetType.createDefaultConfiguration(module.getProject());
    String projectOption = djangoSection.getOptionValue("project");
    if (projectOption != null) {
      // The project option is looked up through the module's roots, and an unresolved value leaves
      // the root path and templates unset.
      VirtualFile projectRoot = PyUtil.findInRoots(module, projectOption);
      if (projectRoot != null) {
        facetConfiguration.setProjectRootPath(projectRoot.getPath());
        // reinit templates!
        setTemplatesFolder(module, projectRoot, null);
      }
    }

    String settingsOption = djangoSection.getOptionValue("settings");
    if (settingsOption != null) {
      facetConfiguration.setSettingsFilePath(DjangoPythonUtil.toFilePath(settingsOption));
    }
    DjangoFacetType.createDjangoFacet(module, facetConfiguration);

    // The server run configuration depends only on the option being present, even when its root
    // did not resolve.
    if (projectOption != null) {
      ((PyRunConfigurationFactoryEx)PyRunConfigurationFactory.getInstance())
        .createRunConfiguration(module, DjangoServerRunConfigurationType.getInstance().getDjangoFactory());
    }

    String testOption = djangoSection.getOptionValue("test");
    if (testOption != null) {
      // The test option becomes a Django test run configuration registered with the RunManager.
      RunnerAndConfigurationSettings configuration = DjangoTestsConfigurationProducer
        .createConfiguration(module, testOption, module.getProject());

      final RunManager runManager = RunManager.getInstance(module.getProject());
      runManager.addConfiguration(configuration);
    }

    // The script is looked up by the section header name under the project base directory. Only
    // when it is found are the buildout paths updated and its library attached.
    File buildoutScript = BuildoutFacet.findScript(buildoutFacet, djangoSection.getHeaderName(), module.getProject().getBaseDir());
    if (buildoutScript != null) {
      ((BuildoutFacetConfiguration)buildoutFacet.getConfiguration()).setScriptName(buildoutScript.getPath());
      buildoutFacet.updatePaths();
      BuildoutFacet.attachLibrary(module);
    }
  }

  /**
   * Checks baseDir itself first and then only its direct subfolders, returning the first match in
   * getChildren order.
   */
  @Nullable
  private static VirtualFile findDjangoApp(VirtualFile baseDir) {
    if (containsDjangoApp(baseDir)) return baseDir;
    for (VirtualFile candidate : baseDir.getChildren()) {
      if (candidate.isDirectory() && containsDjangoApp(candidate)) return candidate;
    }
    return null;
  }

  private static boolean containsDjangoApp(VirtualFile vdir) {
    // Both urls.py and settings.py must be present in the same folder.
    return vdir.findChild("urls.py") != null && vdir.findChild("settings.py") != null;
  }

  @Nullable
  public static VirtualFile findManagePy(VirtualFile vdir) {
    return vdir.findChild("manage.py");
  }
}
