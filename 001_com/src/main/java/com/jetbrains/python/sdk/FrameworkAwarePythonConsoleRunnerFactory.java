/*
 * Builds the startup parameters for the Python console, using Django or Flask settings when the
 * chosen module is set up for one of them. The overriding createConsoleParameters picks a module
 * and a framework, the framework helpers find a root directory, and the static
 * createConsoleParameters resolves an SDK and builds the environment and setup script. Setup is
 * either a per-target function or a fixed start script whose placeholders are filled in. When no
 * framework matches or no root is found, the parent factory's default parameters are returned.
 */
package com.jetbrains.python.sdk;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtilRt;
import com.jetbrains.django.console.DjangoConsoleOptions;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.flask.configuration.FlaskConfiguration;
import com.jetbrains.flask.configuration.FlaskConfigurationKt;
import com.jetbrains.flask.console.FlaskConsoleOptions;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.PythonProBundle;
import com.jetbrains.python.console.PyConsoleOptions;
import com.jetbrains.python.console.PyConsoleType;
import com.jetbrains.python.console.PydevConsoleRunnerFactory;
import com.jetbrains.python.console.PydevConsoleRunnerUtil;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.run.PythonConsoleScripts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FrameworkAwarePythonConsoleRunnerFactory extends PydevConsoleRunnerFactory {
  /**
   * Placeholder token in the start script that constructPythonPathCommand replaces with the
   * module's settings module name.
   */
  @NonNls public static final String DJANGO_PROJECT_SETTINGS = "DJANGO_PROJECT_SETTINGS";
  
  public static @NotNull String getSettings(@NotNull final Module module) {
    return DjangoCoreUtil.getSettingsModule(module);
  }
  
  /**
   * Uses the module of the first selected editor file, or the project's first module if there is
   * no selection or that file has no module; throws IllegalStateException only when both are
   * unavailable.
   */
  @NotNull
  private static Module getModule(@NotNull final Project project, final @NotNull ModuleManager moduleManager) {
    final VirtualFile[] files = FileEditorManager.getInstance(project).getSelectedFiles();
    Module module = null;
    if (files.length > 0) {
      module = ModuleUtilCore.findModuleForFile(files[0], project);
    }
    if (module == null && moduleManager.getModules().length > 0) {
      module = moduleManager.getModules()[0];
    }
    if (module == null) {
      throw new IllegalStateException("Module must not be null when running python console");
    }
    return module;
  }
  
  /**
   * The contextModule argument is not used; the module always comes from getModule, and that same
   * module is passed to the parent fallback.
   */
  @Override
  protected @NotNull ConsoleParameters createConsoleParameters(final @NotNull Project project, final @Nullable Module contextModule) {
    final ModuleManager moduleManager = ModuleManager.getInstance(project);
    final Module module = getModule(project, moduleManager);

    // we consider that default configures are for single module project
    if (moduleManager.getModules().length == 1) {
      // With one module, a Django facet takes precedence, and Flask is used only when getEnabled
      // returns Boolean.TRUE, so a null or false value falls through to the default console.
      if (DjangoFacet.isPresent(module)) {
        return createDjangoParameters(module, DjangoConsoleOptions.getInstance(project).getState());
      }

      final FlaskConfiguration flaskConfiguration = FlaskConfigurationKt.getFlaskConfiguration(module);
      if (flaskConfiguration.getEnabled() == Boolean.TRUE) {
        return createFlaskParameters(module, FlaskConsoleOptions.getInstance(project).getState());
      }
    }
    else {
      // With several modules, the framework is chosen by matching this module's name against the
      // name stored in each console's options, checking Django before Flask.
      final String moduleName = module.getName();

      final PyConsoleOptions.PyConsoleSettings djangoConsoleOptions = DjangoConsoleOptions.getInstance(project).getState();
      if (moduleName.equals(djangoConsoleOptions.getModuleName())) {
        return createDjangoParameters(module, djangoConsoleOptions);
      }

      final PyConsoleOptions.PyConsoleSettings flaskConsoleOptions = FlaskConsoleOptions.getInstance(project).getState();
      if (moduleName.equals(flaskConsoleOptions.getModuleName())) {
        return createFlaskParameters(module, flaskConsoleOptions);
      }
    }
    
    return super.createConsoleParameters(project, module);
  }

  private @NotNull ConsoleParameters createFlaskParameters(final @NotNull Module module, final @NotNull PyConsoleOptions.PyConsoleSettings settings) {
    // Flask uses the guessed module directory as its root; if none can be guessed, the default
    // console parameters are returned.
    final VirtualFile root = ProjectUtil.guessModuleDir(module);
    if (root != null) {
      return createConsoleParameters(module, root.getPath(), settings, new PyConsoleType("flask", PythonProBundle.message("flask.console.tab.name")));
    }

    return super.createConsoleParameters(module.getProject(), module);
  }

  private @NotNull ConsoleParameters createDjangoParameters(final @NotNull Module module, final @NotNull PyConsoleOptions.PyConsoleSettings settings) {
    // The Django root is the directory holding the manage file, else DjangoCoreUtil's project
    // root; if both are null, the default parameters are returned.
    String root = null;
    final VirtualFile manageFile = DjangoCoreUtil.getManageFile(module);
    if (manageFile != null) {
      root = manageFile.getParent().getPath();
    }
    if (root == null) {
      root = DjangoCoreUtil.getProjectRoot(module);
    }
    if (root != null) {
      return createConsoleParameters(module, root, settings,
                                     new PyConsoleType("django", DjangoBundle.message("django.console")));
    }

    return super.createConsoleParameters(module.getProject(), module);
  }

  private static @NotNull ConsoleParameters createConsoleParameters(final @NotNull Module module,
                                                                   final @NotNull String projectRoot,
                                                                   final @NotNull PyConsoleOptions.PyConsoleSettings settingsProvider,
                                                                   final @NotNull PyConsoleType consoleType) {
    // Saving is only scheduled on the application thread, so it runs after this method returns
    // rather than before the parameters are built.
    ApplicationManager.getApplication().invokeLater(() -> FileDocumentManager.getInstance().saveAllDocuments());

    final Project project = module.getProject();
    Sdk sdk = null;
    // The SDK home configured in the console settings wins; the module's Python SDK is used only
    // when that home is unset or matches no SDK.
    String sdkHome = settingsProvider.getSdkHome();
    if (sdkHome != null) {
      sdk = PythonSdkUtil.findSdkByPath(sdkHome);
    }
    if (sdk == null) {
      sdk = PythonSdkUtil.findPythonSdk(module);
    }
    // sdk can't be null
    assert sdk != null : String.format("Python SDK does not exist in home %s nor in module %s", sdkHome, module);

    final List<String> setupFragment = new ArrayList<>();
    
    final PyRemotePathMapper pathMapper = PydevConsoleRunnerUtil.getPathMapper(project, sdk, settingsProvider);
    // The settings' variables are copied into envs, and envs is what the returned parameters
    // carry; the map returned by addDefaultEnvironments receives the Django settings and the
    // IPYTHONENABLE flag.
    final Map<String, String> envs = new LinkedHashMap<>(settingsProvider.getEnvs());
    @NonNls final Map<String, String> environmentVariables = PydevConsoleRunnerUtil.addDefaultEnvironments(sdk, envs);
    DjangoUtil.addDjangoSettingsToEnv(module, environmentVariables);
    environmentVariables.put("IPYTHONENABLE", PyConsoleOptions.getInstance(project).isIpythonEnabled() ? "True" : "False");

    // Under the targets API, the setup script and working directory are functions of the
    // TargetEnvironment, resolved later per target, and the console type passed is
    // PyConsoleType.PYTHON.
    if (Registry.is("python.use.targets.api")) {
      Function<TargetEnvironment, String> setupScriptFunction =
        Companion.createSetupScriptWithHelpersAndProjectRoot(project, projectRoot, sdk, settingsProvider);
      Function<TargetEnvironment, String> workDirFunction =
        PydevConsoleRunnerFactory.Companion.getWorkingDirFunction(project, module, pathMapper, settingsProvider);
      return new TargetedConsoleParameters(project, sdk, workDirFunction, envs, PyConsoleType.PYTHON, settingsProvider, setupScriptFunction);
    }

    // Local paths are converted to remote form only when a path mapper exists, so the script sees
    // paths as the interpreter's machine sees them.
    final Collection<String> pythonPath = createAppendPath(module, settingsProvider, projectRoot);
    Collection<String> path = pythonPath;
    if (pathMapper != null) {
      path = pathMapper.convertToRemote(path);
    }
    String customStartScript = settingsProvider.getCustomStartScript();
    // A non-blank custom script gets a leading newline; a blank one is used unchanged.
    if (!customStartScript.isBlank()) {
      customStartScript = "\n" + customStartScript;
    }
    String root = projectRoot;
    if (pathMapper != null) {
      root = pathMapper.convertToRemote(projectRoot);
    }
    setupFragment.add(constructPythonPathCommand(path, customStartScript, root, getSettings(module)));

    // The working directory given here is the local projectRoot, while the script text uses the
    // possibly remote root.
    return new ConstantConsoleParameters(project, sdk, projectRoot, envs, consoleType, settingsProvider, ArrayUtilRt.toStringArray(setupFragment));

  }

  /**
   * Fills three placeholders in order, each replacing every occurrence, so later replacements also
   * act on text inserted earlier. Example: paths ["/a", "/b"] become each item's literal form
   * joined by ", ", and root /p becomes "/p" in double quotes.
   */
  private static @NotNull String constructPythonPathCommand(final @NotNull Collection<String> pythonPath,
                                                           final @NotNull String command,
                                                           final @NotNull String projectRoot,
                                                           final @NotNull String settings) {
    final String path = StringUtil.join(pythonPath, item -> PythonConsoleScripts.toStringLiteral(item), ", ");
    return command.replace("WORKING_DIR_AND_PYTHON_PATHS", path)
                  .replace("PROJECT_ROOT", "\"" + projectRoot + "\"")
                  .replace(DJANGO_PROJECT_SETTINGS, settings);
  }

  /**
   * Appends to the collected module paths, in this order: the canonical, system-dependent project
   * root (so /home/p/../p becomes /home/p), then the pycharm helper path, then the pydev helper
   * path.
   */
  private static @NotNull Collection<String> createAppendPath(
    final @Nullable Module module,
    final @NotNull PyConsoleOptions.PyConsoleSettings settingsProvider,
    final @NotNull String projectRoot
  ) {
    // The content-root and source-root flags from the console settings decide which module roots
    // are collected here.
    final Collection<String> pythonPath = PythonCommandLineState.collectPythonPath(module,
                                                                                   settingsProvider.shouldAddContentRoots(),
                                                                                   settingsProvider.shouldAddSourceRoots());
    pythonPath.add(FileUtil.toSystemDependentName(FileUtil.toCanonicalPath(projectRoot)));
    pythonPath.add(PythonHelpersLocator.getHelperPath("pycharm"));
    pythonPath.add(PythonHelpersLocator.getHelperPath("pydev"));
    return pythonPath;
  }
}
