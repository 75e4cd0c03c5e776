/*
 * Builds the command line and environment for running Django tests through the Django test manage
 * helper by overriding hooks of the Python test command-line base class. The script parameter
 * group receives "test", then any user options, and then the Django project root, taken from the
 * manage file's folder or the project base path. Test specs come from the configuration's
 * space-separated target. The environment gets a test-settings module, a manage module and a
 * Python path led by the Django project root. The working directory and the test locator are also
 * supplied here.
 */
package com.jetbrains.django.testRunner;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.jetbrains.django.DjangoRunnerUtilsKt;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.sdk.PythonEnvUtil;
import com.jetbrains.python.testing.PyTestLegacyInteropKt;
import com.jetbrains.python.testing.PythonTRunnerConsoleProperties;
import com.jetbrains.python.testing.PythonTestCommandLineStateBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DjangoTestsCommandLineState extends PythonTestCommandLineStateBase<DjangoTestsRunConfiguration> {
  public DjangoTestsCommandLineState(DjangoTestsRunConfiguration configuration, ExecutionEnvironment env) {
    super(configuration, env);
  }

  @Override
  protected Collection<String> collectPythonPath() {
    // Starts empty, so the result is either empty (no module or no Django root) or a one-element
    // list holding the root.
    Collection<String> paths = Lists.newArrayList();
    Module module = myConfiguration.getModule();
    if (module != null) {
      String root = DjangoUtil.getProjectRoot(module);
      if (root != null) {
        return addDjangoRoot(paths, root);
      }
    }

    return paths;
  }

  // Puts the Django project root first unless it is already on the path
  private static Collection<String> addDjangoRoot(@NotNull Collection<String> paths, @NotNull String root) {
    // Works on a copy, so the caller's collection is left unchanged and the root can be inserted
    // at index 0.
    List<String> pathsList = new ArrayList<>(paths);
    final Set<String> vals = Sets.newHashSet(paths);
    // Converted before the lookup so the duplicate check compares like with like; on Windows
    // "/home/site" becomes "\home\site".
    final String filePath = FileUtil.toSystemDependentName(root);
    if (!vals.contains(filePath)) {
      pathsList.add(0, filePath);
    }
    return pathsList;
  }


  @Override
  protected ProcessHandler doCreateProcess(GeneralCommandLine commandLine) throws ExecutionException {

    // The whole environment is replaced by the result of fixEnvsIfNeeded, which takes the Windows
    // 10 flag, the command line's environment and the IDE process environment.
    commandLine.withEnvironment(DjangoRunnerUtilsKt.fixEnvsIfNeeded(SystemInfo.isWin10OrNewer, commandLine.getEnvironment(), System.getenv()));

    // When the new test mode is off, this flag is passed to the helper.
    if (!PyTestLegacyInteropKt.isNewTestsModeEnabled()) {
      commandLine.withEnvironment("_JB_USE_OLD_RUNNERS", "1");
    }
    return super.doCreateProcess(commandLine);
  }

  @Override
  protected void addBeforeParameters(GeneralCommandLine cmd) {
    // The base class must already have created the script group; otherwise assertNotNull fails
    // here.
    ParamsGroup scriptGroup = ObjectUtils.assertNotNull(cmd.getParametersList().getParamsGroup(GROUP_SCRIPT));

    scriptGroup.addParameter("test");
    final String options = myConfiguration.getDjangoOptions();

    // Options apply only when the toggle is on and the text is not blank; addParametersString
    // splits the text into separate arguments.
    if (myConfiguration.isUseOptions() && !StringUtil.isEmptyOrSpaces(options)) {
      scriptGroup.addParametersString(options);
    }
  }

  @Override
  protected void addAfterParameters(GeneralCommandLine cmd) {
    ParamsGroup scriptGroup = ObjectUtils.assertNotNull(cmd.getParametersList().getParamsGroup(GROUP_SCRIPT));
    Module module = myConfiguration.getModule();
    final Project project = myConfiguration.getProject();
    // With no module set, falls back to the project's Django module; if none is found, no root
    // argument is added.
    if (module == null) {
      module = DjangoUtil.getDjangoModule(project);
    }
    if (module != null) {
      String projectRoot = null;
      VirtualFile manageFile = DjangoUtil.getManageFile(module);
      if (manageFile != null) {
         // The folder containing the manage file is used as the project root.
         projectRoot = manageFile.getParent().getPath();
      }
      if (projectRoot == null) {
        projectRoot = project.getBasePath();
      }
      // Only checked when assertions are enabled; otherwise a null base path reaches
      // toSystemDependentName.
      assert projectRoot != null;
      scriptGroup.addParameters(FileUtil.toSystemDependentName(projectRoot));
    }
  }

  @Override
  protected PythonHelper getRunner() {
    return PythonHelper.DJANGO_TEST_MANAGE;
  }

  @Override
  @NotNull
  protected List<String> getTestSpecs() {
    List<String> specs = new ArrayList<>();
    String target = myConfiguration.getTarget();
    // For example, "polls accounts.tests" yields two specs, "polls" and "accounts.tests".
    if (!StringUtil.isEmptyOrSpaces(target)) {
      specs.addAll(StringUtil.split(target, " "));
    }
    return specs;
  }

  @Override
  public void customizeEnvironmentVars(Map<String, String> envs, boolean passParentEnvs) {
    super.customizeEnvironmentVars(envs, passParentEnvs);
    Module module = myConfiguration.getModule();
    if (module != null) {
      DjangoUtil.addCustomTestSettingsModule(module, envs, myConfiguration);
      DjangoUtil.addPyCharmManageModule(module, envs);
    }
    // Recomputed here so the Django root is added to the PYTHONPATH entry of the environment map.
    Collection<String> paths = collectPythonPath();
    PythonEnvUtil.addToPythonPath(envs, paths);
  }

  @Override
  protected PythonTRunnerConsoleProperties createConsoleProperties(Executor executor) {
    return new PythonTRunnerConsoleProperties(myConfiguration, executor, true, getTestLocator());
  }

  @Override
  protected SMTestLocator getTestLocator() {
    return DjangoTestTestIdUrlProvider.INSTANCE;
  }

  @Override
  protected void setWorkingDirectory(@NotNull GeneralCommandLine cmd) {
    String workingDirectory = myConfiguration.getWorkingDirectory();
    // An explicit working directory wins; otherwise the Django project root is used, and if that
    // is blank the command line is left as is.
    if (!StringUtil.isEmptyOrSpaces(workingDirectory))
      cmd.withWorkDirectory(workingDirectory);
    else {
      Module module = myConfiguration.getModule();
      if (module != null) {
        String baseDir = DjangoUtil.getProjectRoot(module);
        if (!StringUtil.isEmptyOrSpaces(baseDir)) {
          cmd.withWorkDirectory(baseDir);
        }
      }
    }
  }
}
