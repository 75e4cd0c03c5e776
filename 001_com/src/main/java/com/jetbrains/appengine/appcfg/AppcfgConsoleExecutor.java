/*
 * Runs an appcfg command in a console. execute prepends the command name to the parameters and
 * hands them to a PythonTask. That task's command line calls the module's Python interpreter on
 * appcfg.py inside the App Engine SDK folder, with the project base path as working directory.
 * Only one shared instance exists, through INSTANCE.
 */
package com.jetbrains.appengine.appcfg;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.NlsContexts;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.run.PythonTask;
import com.jetbrains.python.sdk.PythonEnvUtil;
import com.jetbrains.python.sdk.PythonSdkUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppcfgConsoleExecutor implements CommandExecutor {
  static final CommandExecutor INSTANCE = new AppcfgConsoleExecutor();
  private static final Logger LOG = Logger.getInstance(AppcfgConsoleExecutor.class);

  private AppcfgConsoleExecutor() {
  }

  @Override
  public void execute(@NotNull final String commandName, @NotNull final Module module,
                      @NotNull final List<String> parameters, @Nullable final ConsoleView consoleView, @Nullable Runnable onExecuted) {

    try {
      // The parameters are copied, so the caller's list is not changed by inserting the command
      // name. For example, "update" with ["app"] becomes ["update", "app"].
      List<String> list = new ArrayList<>(parameters);
      list.add(0, commandName);
      // The run tab title is empty.
      final AppCfgTask task = new AppCfgTask(module, "", list);
      task.setAfterCompletion(onExecuted);
      task.run(consoleView);
    }
    catch (ExecutionException e) {
      // A failure to create or start the task is logged as an error and not rethrown, so the
      // caller is not told.
      LOG.error(e);
    }
  }

  private static class AppCfgTask extends PythonTask {
    private final List<String> myParameters;

    AppCfgTask(@NotNull Module module, @NlsContexts.TabTitle String runTabTitle, final List<String> parameters) throws ExecutionException {
      super(module, runTabTitle);
      myParameters = parameters;
    }

    /**
     * If the facet configuration, Python SDK, SDK folder or interpreter home path is missing, the
     * command line is returned with nothing set. Otherwise it is "<interpreter>
     * <sdkFolder>/appcfg.py" followed by the parameters.
     */
    @Override
    public GeneralCommandLine createCommandLine() {
      final Sdk sdk = PythonSdkUtil.findPythonSdk(myModule);

      final GeneralCommandLine cmd = new GeneralCommandLine();

      final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(myModule);
      if (config == null || sdk == null) {
        return cmd;
      }

      final String appEngineSdkPath = config.getSdkFolder();
      if (appEngineSdkPath == null) {
        return cmd;
      }

      final String path = sdk.getHomePath();
      if (path == null) {
        return cmd;
      }

      cmd.setExePath(path);
      final String executable = VirtualFileUtil.buildSystemIndependentPath(appEngineSdkPath, "appcfg.py");
      cmd.addParameter(executable);

      cmd.withWorkDirectory(myModule.getProject().getBasePath());
      cmd.addParameters(myParameters);

      // This comes after all arguments and the working directory, and is applied to the
      // environment map of the command line being returned.
      PythonEnvUtil.resetHomePathChanges(path, cmd.getEnvironment());
      return cmd;
    }
  }
}
