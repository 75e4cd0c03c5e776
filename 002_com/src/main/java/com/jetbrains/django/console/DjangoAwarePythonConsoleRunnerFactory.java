/*
 * Builds the Python console runner used when any module of the project has the Django facet, and
 * otherwise defers to the base factory. It chooses a module, saves open documents, resolves the
 * SDK and project root, and assembles the setup statements: an optional Buildout path prepend,
 * followed by the user's start script with its placeholders filled in. The environment from
 * settings is extended with defaults, Django settings and the IPython flag before the runner is
 * created. The rerun action rebuilds the whole runner through createConsoleRunner, so saved
 * settings are read again on each rerun.
 */
package com.jetbrains.django.console;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.intellij.openapi.application.TransactionGuard;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.PathMapper;
import com.intellij.util.PathUtil;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.buildout.BuildoutFacet;
import com.jetbrains.python.console.PyConsoleOptions;
import com.jetbrains.python.console.PyConsoleType;
import com.jetbrains.python.console.PydevConsoleRunner;
import com.jetbrains.python.console.PydevConsoleRunnerFactory;
import com.jetbrains.python.console.PydevConsoleRunnerImpl;
import com.jetbrains.python.run.PythonCommandLineState;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoAwarePythonConsoleRunnerFactory extends PydevConsoleRunnerFactory {
  /**
   * Console type passed to the base factory for every runner built by createDjangoConsoleRunner.
   */
  final public static PyConsoleType DJANGO = new PyConsoleType("django", DjangoBundle.message("django.console"));
  public static final String PROJECT_ROOT = "PROJECT_ROOT";
  /**
   * Its WORKING_DIR_AND_PYTHON_PATHS and PROJECT_ROOT placeholders are the ones
   * constructPythonPathCommand replaces.
   */
  public static final String DJANGO_CONSOLE_START_COMMAND =
    "import sys; print('Python %s on %s' % (sys.version, sys.platform))\n" +
    "import django; print('Django %s' % django.get_version())\n" +
    "sys.path.extend([WORKING_DIR_AND_PYTHON_PATHS])\n" +
    "if 'setup' in dir(django): django.setup()\n" +
    "import django_manage_shell; django_manage_shell.run(PROJECT_ROOT)";


  public static final String DJANGO_PROJECT_SETTINGS = "DJANGO_PROJECT_SETTINGS";

  /**
   * Its result is substituted for the DJANGO_PROJECT_SETTINGS placeholder in the start script.
   */
  public static String getSettings(@NotNull Module module) {
    return DjangoUtil.getSettingsModule(module);
  }

  @NotNull
  @Override
  public PydevConsoleRunner createConsoleRunner(@NotNull Project project, @Nullable Module contextModule) {
    // The facet check covers the whole project, so a Django console is built even when the context
    // module lacks the facet; getModule then picks another module.
    if (DjangoFacet.isPresentInAnyModule(project)) {
      return createDjangoConsoleRunner(getModule(project, contextModule));
    }
    return super.createConsoleRunner(project, contextModule);
  }

  @NotNull
  private static Module getModule(@NotNull Project project, @Nullable Module contextModule) {
    // A module name saved in the Django console options wins; a name that no longer resolves falls
    // through to the next choice.
    final String moduleName = DjangoConsoleOptions.getInstance(project).getState().getModuleName();

    if (moduleName != null) {
      final Module module = ModuleManager.getInstance(project).findModuleByName(moduleName);

      if (module != null) {
        return module;
      }
    }

    // The context module is used only if it has the Django facet itself.
    if (contextModule != null && DjangoFacet.isPresent(contextModule)) {
      return contextModule;
    }

    final Module module = DjangoUtil.getDjangoModule(project);
    if (module != null) {
      return module;
    }

    // Reached when no module is found; the only caller enters this path after isPresentInAnyModule
    // returned true.
    throw new AssertionError("Can't get here");
  }

  private PydevConsoleRunner createDjangoConsoleRunner(@NotNull Module module) {
    // Saves all documents so the console process reads current file contents from disk.
    TransactionGuard.submitTransaction(module, () -> {
      FileDocumentManager.getInstance().saveAllDocuments();
    });

    final Project project = module.getProject();

    final PyConsoleOptions.PyConsoleSettings settingsProvider = DjangoConsoleOptions.getInstance(project).getState();

    // The directory holding the manage file is preferred as the root given to the start script;
    // DjangoUtil.getProjectRoot is the fallback.
    VirtualFile manageFile = DjangoUtil.getManageFile(module);
    String projectRoot = null;
    if (manageFile != null)
      projectRoot = manageFile.getParent().getPath();

    if (projectRoot == null) {
      projectRoot = DjangoUtil.getProjectRoot(module);
    }

    Sdk sdk = null;
    // The SDK home saved in the console settings takes priority over the module's own Python SDK.
    final String sdkHome = settingsProvider.getSdkHome();
    if (sdkHome != null) {
      sdk = PythonSdkType.findSdkByPath(sdkHome);
    }
    if (sdk == null) {
      sdk = PythonSdkType.findPythonSdk(module);
    }
    assert sdk != null : String.format("Python SDK does not exist in home %s nor in module %s", sdkHome, module);



    List<String> setupFragment = Lists.newArrayList();

    // When a path mapper is returned, every local path below is converted with it before reaching
    // the interpreter.
    PathMapper pathMapper = PydevConsoleRunner.getPathMapper(project, sdk, settingsProvider);

    final BuildoutFacet facet = BuildoutFacet.getInstance(module);
    // The Buildout prepend statement is added first, so it runs before the start script.
    if (facet != null) {
      List<String> pythonPath = facet.getAdditionalPythonPath();
      if (pythonPath != null) {
        if (pathMapper != null) {
          pythonPath = pathMapper.convertToRemote(pythonPath);
        }
        setupFragment.add(facet.getPathPrependStatement(pythonPath));
      }
    }

    Collection<String> pythonPath = createAppendPath(module, settingsProvider);
    if (pathMapper != null) {
      pythonPath = pathMapper.convertToRemote(pythonPath);
    }
    String customStartScript = settingsProvider.getCustomStartScript();
    if (customStartScript.trim().length() > 0) {
      customStartScript = "\n" + customStartScript;
    }

    setupFragment.add(constructPythonPathCommand(pythonPath, customStartScript, projectRoot, getSettings(module)));

    // Copies the saved environment so the additions below leave the settings' own map unchanged.
    Map<String, String> envs = Maps.newHashMap(settingsProvider.getEnvs());

    Map<String, String> addedEnvs = PydevConsoleRunner.addDefaultEnvironments(sdk, envs, project);

    DjangoUtil.addDjangoSettingsToEnv(module, addedEnvs);

    addedEnvs.put("IPYTHONENABLE", PyConsoleOptions.getInstance(project).isIpythonEnabled() ? "True" : "False");

    // Working directory for the console; unlike projectRoot it ignores the manage file's location.
    String root = DjangoUtil.getProjectRoot(module);

    if (pathMapper != null && root != null)
      root = pathMapper.convertToRemote(root);

    // Rerunning goes through the public createConsoleRunner, so the module and settings are
    // resolved again and the old title is kept.
    Consumer<String> rerunAction = consoleTitle -> {
      final PydevConsoleRunner consoleRunner = createConsoleRunner(project, module);
      ((PydevConsoleRunnerImpl)consoleRunner).setConsoleTitle(consoleTitle);
      consoleRunner.run(true);
    };

    return createConsoleRunner(project, sdk, root, addedEnvs, DJANGO, settingsProvider,
                               rerunAction, ArrayUtil.toStringArray(setupFragment));
  }

  /**
   * Fills the start script's placeholders; for paths C:\app and /it's the list becomes 'C:\\app',
   * '/it\'s', while the project root is wrapped in double quotes and the settings value is
   * inserted as is.
   */
  private static String constructPythonPathCommand(Collection<String> pythonPath, String customStartScript, String projectRoot,
                                                   String settings) {
    // Each path becomes a single-quoted Python string literal
    String path = Joiner.on(", ").join(Collections2.transform(pythonPath, new Function<String, String>() {
      public String apply(String input) {
        // Backslashes are doubled before quotes are escaped, so the backslash added before each
        // quote is not doubled again.
        return "'" + input.replace("\\", "\\\\").replace("'", "\\'") + "'";
      }
    }));
    return customStartScript.replace("WORKING_DIR_AND_PYTHON_PATHS", path)
                            .replace(PROJECT_ROOT, "\"" + projectRoot + "\"")
                            .replace("DJANGO_PROJECT_SETTINGS", settings);
  }

  /**
   * Collects sys.path entries: content and source roots as the settings choose, then the canonical
   * project root in system-dependent form, then the pycharm and pydev helper directories last.
   */
  private static Collection<String> createAppendPath(Module module, PyConsoleOptions.PyConsoleSettings settingsProvider) {
    final Collection<String> pathList =
      PythonCommandLineState.collectPythonPath(module, settingsProvider.shouldAddContentRoots(), settingsProvider.shouldAddSourceRoots());

    String projectRoot = DjangoUtil.getProjectRoot(module);
    if (projectRoot != null) {
      pathList.add(FileUtil.toSystemDependentName(PathUtil.getCanonicalPath(projectRoot)));
    }

    pathList.add(PythonHelpersLocator.getHelperPath("pycharm"));
    pathList.add(PythonHelpersLocator.getHelperPath("pydev"));
    return pathList;
  }
}
