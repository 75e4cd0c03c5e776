/*
 * Runs an appcfg command as a Python process for a module, with output going to the given console.
 * execute puts the command name in front of the parameters, wraps them in an AppCfgTask and runs
 * it; an ExecutionException is logged rather than passed on. AppCfgTask builds the command line as
 * the Python interpreter, then appcfg.py from the facet's SDK folder, then the command name and
 * parameters, run in the project's base directory. The private constructor leaves INSTANCE as the
 * only instance.
 */
package com.jetbrains.appengine.appcfg;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.run.PythonTask;
import com.jetbrains.python.sdk.PythonEnvUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppcfgConsoleExecutor implements CommandExecutor {
  @NotNull static final CommandExecutor INSTANCE = new AppcfgConsoleExecutor();
  private static final Logger LOG = Logger.getInstance(AppcfgConsoleExecutor.class);

  private AppcfgConsoleExecutor() {
  }

  @Override
  public void execute(@NotNull final String commandName,
                      @NotNull final Module module,
                      @NotNull final List<String> parameters,
                      @Nullable final ConsoleView console) {
    try {
      // The copy leaves the caller's list untouched. For the command "update" with ["."], the task
      // receives ["update", "."].
      final List<String> list = new ArrayList<String>(parameters);
      list.add(0, commandName);
      // The run tab title is left empty.
      AppCfgTask task = new AppCfgTask(module, "", list);
      task.run(console);
    } catch (ExecutionException e) {
      LOG.error(e);
    }
  }

  private static class AppCfgTask extends PythonTask {
    private final List<String> myParameters;

    public AppCfgTask(Module module, String runTabTitle, List<String> parameters) throws ExecutionException {
      super(module, runTabTitle);
      myParameters = parameters;
    }

    @Override
    public GeneralCommandLine createCommandLine() {
      Sdk sdk = PythonSdkType.findPythonSdk(myModule);

      GeneralCommandLine cmd = new GeneralCommandLine();

      final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(myModule);
      // If the facet configuration or the SDK is missing, or the SDK has no home path, an empty
      // command line with no executable is returned.
      if (config != null && sdk != null) {
        String path = sdk.getHomePath();
        if (path == null) {
          return cmd;
        }

        cmd.setExePath(path);
        String appEngineSdkPath = config.getSdkFolder();
        // Builds the script path inside the App Engine SDK folder with a system-independent
        // separator.
        final String executable = VirtualFileUtil.buildSystemIndependentPath(appEngineSdkPath, "appcfg.py");
        cmd.addParameter(executable);
        cmd.withWorkDirectory(myModule.getProject().getBasePath());
        // The parameters follow the script path, so the command name is the script's first
        // argument.
        cmd.addParameters(myParameters);

        PythonEnvUtil.resetHomePathChanges(path, cmd.getEnvironment());
        return cmd;
      }
      else {
        return cmd;
      }
    }
  }
}
