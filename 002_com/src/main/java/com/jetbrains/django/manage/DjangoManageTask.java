/*
 * Specialises the Python task used to run manage commands. The Python path comes from the Django
 * console settings plus the Django facet's project root, and the command line gets the facet's
 * environment variables, its file tracking pattern and the module's Django settings. createProcess
 * starts the process with that command line's environment.
 */
package com.jetbrains.django.manage;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.django.console.DjangoConsoleOptions;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.console.PyConsoleOptions;
import com.jetbrains.python.run.PythonTask;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Run "python manage.py"
 */
public class DjangoManageTask extends PythonTask {

  public DjangoManageTask(Module module, String tabTitle) throws ExecutionException {
    super(module, tabTitle);
  }

  public DjangoManageTask(Module module, String tabTitle, Sdk sdk) throws ExecutionException {
    super(module, tabTitle, sdk);
  }

  @Override
  protected List<String> setupPythonPath() {
    // Content and source roots are added only when the Django console options enable them.
    PyConsoleOptions.PyConsoleSettings settingsProvider = DjangoConsoleOptions.getInstance(myModule.getProject()).getState();
    List<String> pythonPath = setupPythonPath(settingsProvider.shouldAddContentRoots(), settingsProvider.shouldAddSourceRoots());
    DjangoFacet facet = DjangoFacet.getInstance(myModule);
    if (facet != null) {
      String path = ((DjangoFacetConfiguration)facet.getConfiguration()).getProjectRootPath();
      // Overrides any working directory set before this call with the facet's project root.
      setWorkingDirectory(path);
      pythonPath.add(path);
    }
    return pythonPath;
  }

  @NotNull
  public final ProcessHandler createProcess() throws ExecutionException {
    GeneralCommandLine commandLine = createCommandLine();
    Map<String, String> environment = commandLine.getEnvironment();

    // Receives the environment of the command line built above, including facet variables and
    // Django settings.
    final ProcessHandler processHandler = createProcess(environment);

    return processHandler;
  }

  @Override
  public final GeneralCommandLine createCommandLine() {
    GeneralCommandLine commandLine = super.createCommandLine();
    DjangoFacet facet = DjangoFacet.getInstance(myModule);
    if (facet != null) {
      DjangoFacetConfiguration configuration = (DjangoFacetConfiguration)facet.getConfiguration();
      // Facet variables go in first and the tracking pattern after, so a facet variable named
      // PYCHARM_TRACK_FILES_PATTERN is replaced by the pattern.
      commandLine.getEnvironment().putAll(configuration.getEnvVariables());
      String trackFilesPattern = configuration.getTrackFilePattern();
      commandLine.getEnvironment().put("PYCHARM_TRACK_FILES_PATTERN", trackFilesPattern);
    }
    // Done inside a read action, after the facet values have been added.
    ApplicationManager.getApplication().runReadAction(() -> DjangoUtil.addDjangoSettingsToEnv(myModule, commandLine.getEnvironment()));
    return commandLine;
  }
}
