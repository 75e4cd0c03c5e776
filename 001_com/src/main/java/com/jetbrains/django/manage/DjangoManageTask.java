/*
 * Runs a Django manage.py-style Python task for a module, adding the module's Django facet
 * settings on top of the behaviour it inherits from PythonTask. Both setupPythonPath overloads
 * take the content-root and source-root choices from the project's Django console options, then
 * add the facet's project root path to the Python path and make it the working directory.
 * createCommandLine and customizePythonExecution each fill the environment with the facet's
 * variables and track-files pattern, then with Django settings inside a read action. The first
 * writes to a local GeneralCommandLine; the second writes target environment value functions.
 * createProcess starts the process with the environment built by createCommandLine.
 */
package com.jetbrains.django.manage;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.target.TargetEnvironment;
import com.intellij.execution.target.TargetEnvironmentRequest;
import com.intellij.execution.target.value.TargetEnvironmentFunctions;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.django.console.DjangoConsoleOptions;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.console.PyConsoleOptions;
import com.jetbrains.python.run.PythonExecution;
import com.jetbrains.python.run.PythonScripts;
import com.jetbrains.python.run.PythonTask;
import com.jetbrains.python.sdk.PyRemoteSdkWithoutSudo;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class DjangoManageTask extends PythonTask {
  /**
   * Environment variable name under which the facet's track file pattern reaches the process.
   */
  private static final String PYCHARM_TRACK_FILES_PATTERN = "PYCHARM_TRACK_FILES_PATTERN";

  public DjangoManageTask(@NotNull Module module, @NlsContexts.TabTitle String runTabTitle) throws ExecutionException {
    // The module's Python SDK is handed to PythonTask wrapped in PyRemoteSdkWithoutSudo; an
    // ExecutionException from the SDK lookup or the super constructor propagates to the caller.
    super(module, runTabTitle, new PyRemoteSdkWithoutSudo(requirePythonSdk(module)));
  }

  @Override
  protected void setupPythonPath(@NotNull final TargetEnvironmentRequest request, @NotNull final PythonExecution pythonExecution) {
    PyConsoleOptions.PyConsoleSettings settingsProvider = DjangoConsoleOptions.getInstance(myModule.getProject()).getState();
    // Target-based variant: the roots chosen in the console options go in first, and the facet
    // path is appended after them.
    setupPythonPath(myModule, mySdk, request, pythonExecution, settingsProvider.shouldAddContentRoots(), settingsProvider.shouldAddSourceRoots());
    DjangoFacet facet = DjangoFacet.getInstance(myModule);
    if (facet != null) {
      String djangoPath = ((DjangoFacetConfiguration)facet.getConfiguration()).getProjectRootPath();
      // The working directory is set from the facet even when the path is blank, but only a
      // non-blank path is appended to the Python path, converted through targetPath so it resolves
      // on the request's target platform.
      setWorkingDirectory(djangoPath);
      if (!StringUtil.isEmptyOrSpaces(djangoPath)) {
        PythonScripts.appendToPythonPath(pythonExecution.getEnvs(), TargetEnvironmentFunctions.targetPath(Path.of(djangoPath)),
                                         request.getTargetPlatform());
      }
    }
  }

  @Override
  protected List<String> setupPythonPath() {
    PyConsoleOptions.PyConsoleSettings settingsProvider = DjangoConsoleOptions.getInstance(myModule.getProject()).getState();
    final List<String> strings = setupPythonPath(settingsProvider.shouldAddContentRoots(), settingsProvider.shouldAddSourceRoots());
    DjangoFacet facet = DjangoFacet.getInstance(myModule);
    if (facet != null) {
      String djangoPath = ((DjangoFacetConfiguration) facet.getConfiguration()).getProjectRootPath();
      setWorkingDirectory(djangoPath);
      // Unlike the target variant, this list receives the facet path without a blank check.
      strings.add(djangoPath);
    }
    return strings;
  }

  @Override
  public final GeneralCommandLine createCommandLine() {
    GeneralCommandLine cmd = super.createCommandLine();
    DjangoFacet djangoFacet = DjangoFacet.getInstance(myModule);
    if (djangoFacet != null) {
      DjangoFacetConfiguration configuration = (DjangoFacetConfiguration)djangoFacet.getConfiguration();
      // Facet variables are put into the environment the superclass built, so a key with the same
      // name replaces the base value; the track pattern is put afterwards and overrides any facet
      // variable named PYCHARM_TRACK_FILES_PATTERN.
      cmd.getEnvironment().putAll(configuration.getEnvVariables());

      String filePattern = configuration.getTrackFilePattern();
      cmd.getEnvironment().put(PYCHARM_TRACK_FILES_PATTERN, filePattern);
    }
    // Django settings are added inside a read action, after the facet values, and work on the same
    // environment map.
    ApplicationManager.getApplication().runReadAction(() -> DjangoUtil.addDjangoSettingsToEnv(myModule, cmd.getEnvironment()));

    return cmd;
  }

  @Override
  protected void customizePythonExecution(@NotNull final TargetEnvironmentRequest request,
                                          @NotNull final PythonExecution pythonExecution,
                                          @NotNull final Module module) {
    // LinkedHashMap keeps insertion order, so variables reach the execution as facet values, then
    // the track pattern, then Django settings; a later put with an existing key replaces the value
    // but keeps its first position.
    LinkedHashMap<String, Function<TargetEnvironment, String>> envs = new LinkedHashMap<>();
    DjangoFacet djangoFacet = DjangoFacet.getInstance(myModule);
    if (djangoFacet != null) {
      DjangoFacetConfiguration configuration = (DjangoFacetConfiguration)djangoFacet.getConfiguration();
      configuration.getEnvVariables().forEach((key, value) -> envs.put(key, TargetEnvironmentFunctions.constant(value)));

      String filePattern = configuration.getTrackFilePattern();
      envs.put(PYCHARM_TRACK_FILES_PATTERN, TargetEnvironmentFunctions.constant(filePattern));
    }
    ApplicationManager.getApplication().runReadAction(() -> DjangoUtil.addDjangoSettingsToEnv(request, myModule, envs));
    // Copied into the execution only after the read action has returned, so every source has
    // already written its entries.
    envs.forEach((key, value) -> pythonExecution.addEnvironmentVariable(key, value));
  }

  @NotNull
  public final ProcessHandler createProcess() throws ExecutionException {
    // Only the environment of a freshly built command line is used; the command line itself is
    // discarded.
    return createProcess(createCommandLine().getEnvironment());
  }
}
