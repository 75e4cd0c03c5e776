// Stand-in for the host Python plug-in's PydevConsoleRunnerFactory: a console's parameters (interpreter, working
// directory, environment, console kind, setup statements) and the runner made from them; the plain Python console.
package com.jetbrains.python.console;

import com.intellij.execution.target.TargetEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.sdk.PythonSdkUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Builds a console's parameters and wraps them in a runner; the companion's helpers ignore most
 * arguments and return values taken from the settings or the project.
 */
public class PydevConsoleRunnerFactory extends PythonConsoleRunnerFactory {
  public static final Companion Companion = new Companion();

  public static final class Companion {
    private Companion() {
    }

    public Function<TargetEnvironment, String> createSetupScriptWithHelpersAndProjectRoot(Project project, String projectRoot, Sdk sdk,
                                                                                         PyConsoleOptions.PyConsoleSettings settings) {
      // Returns only the custom start script, while the library's version also adds path setup for
      // its helpers and the project root.
      return environment -> settings.getCustomStartScript();
    }

    public Function<TargetEnvironment, String> getWorkingDirFunction(Project project, Module module, PyRemotePathMapper pathMapper,
                                                                     PyConsoleOptions.PyConsoleSettings settings) {
      // Always the project base path: the module, path mapper and settings are ignored here.
      return environment -> project.getBasePath();
    }
  }

  public abstract static class ConsoleParameters {
    private final Project myProject;
    private final Sdk mySdk;
    private final Map<String, String> myEnvs;
    private final PyConsoleType myConsoleType;
    private final PyConsoleOptions.PyConsoleSettings mySettingsProvider;

    ConsoleParameters(Project project, Sdk sdk, Map<String, String> envs, PyConsoleType consoleType,
                      PyConsoleOptions.PyConsoleSettings settingsProvider) {
      myProject = project;
      mySdk = sdk;
      myEnvs = envs;
      myConsoleType = consoleType;
      mySettingsProvider = settingsProvider;
    }

    public Project getProject() { return myProject; }

    public Sdk getSdk() { return mySdk; }

    public Map<String, String> getEnvs() { return myEnvs; }

    public PyConsoleType getConsoleType() { return myConsoleType; }

    public PyConsoleOptions.PyConsoleSettings getSettingsProvider() { return mySettingsProvider; }
  }

  public static class ConstantConsoleParameters extends ConsoleParameters {
    private final String myWorkingDir;
    private final String[] mySetupFragment;

    public ConstantConsoleParameters(Project project, Sdk sdk, String workingDir, Map<String, String> envs, PyConsoleType consoleType,
                                     PyConsoleOptions.PyConsoleSettings settingsProvider, String[] setupFragment) {
      super(project, sdk, envs, consoleType, settingsProvider);
      myWorkingDir = workingDir;
      mySetupFragment = setupFragment;
    }

    public String getWorkingDir() { return myWorkingDir; }

    public String[] getSetupFragment() { return mySetupFragment; }
  }

  public static class TargetedConsoleParameters extends ConsoleParameters {
    private final Function<TargetEnvironment, String> myWorkingDirFunction;
    private final Function<TargetEnvironment, String> mySetupScript;

    public TargetedConsoleParameters(Project project, Sdk sdk, Function<TargetEnvironment, String> workingDirFunction,
                                     Map<String, String> envs, PyConsoleType consoleType,
                                     PyConsoleOptions.PyConsoleSettings settingsProvider, Function<TargetEnvironment, String> setupScript) {
      super(project, sdk, envs, consoleType, settingsProvider);
      myWorkingDirFunction = workingDirFunction;
      mySetupScript = setupScript;
    }

    public Function<TargetEnvironment, String> getWorkingDirFunction() { return myWorkingDirFunction; }

    public Function<TargetEnvironment, String> getSetupScript() { return mySetupScript; }
  }

  /** The plain Python console: the module's interpreter in the project folder. */
  protected ConsoleParameters createConsoleParameters(Project project, Module contextModule) {
    // Uses empty settings, environment and setup statements; the interpreter comes only from the
    // module.
    Sdk sdk = contextModule == null ? null : PythonSdkUtil.findPythonSdk(contextModule);
    return new ConstantConsoleParameters(project, sdk, project.getBasePath(), new LinkedHashMap<>(), PyConsoleType.PYTHON,
                                         new PyConsoleOptions.PyConsoleSettings(), new String[0]);
  }

  @Override
  public PydevConsoleRunner createConsoleRunner(Project project, Module contextModule) {
    return new PydevConsoleRunnerImpl(createConsoleParameters(project, contextModule));
  }
}
