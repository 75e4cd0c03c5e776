/*
 * Fetches the list of appcfg commands for a module by running a bundled Python helper and turning
 * its XML output into console commands. getCommands needs both a Python SDK and an App Engine
 * facet configuration, or it returns an empty list. It runs the helper inside a modal progress
 * task and pulls the XML document out of stdout with a regex. It then deserializes that document
 * with XStream into AppcfgCommandInfo objects, one per command. Each object receives the module
 * before its command is built, and every built command uses the shared executor from
 * getDefaultExecutor.
 */
package com.jetbrains.appengine.appcfg;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Ref;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.commandInterface.command.Command;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.commandInterface.command.Help;
import com.jetbrains.commandInterface.command.Option;
import com.jetbrains.commandInterface.command.SimpleCommand;
import com.jetbrains.django.manage.DjangoCommandsInfo;
import com.jetbrains.django.manage.XStreamTools;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.sdk.PythonSdkType;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class AppcfgConsoleApi {
  /**
   * DOTALL lets the leading ".*" skip any lines printed before the XML. Group 1 starts at the XML
   * declaration, which must be followed directly by the marker comment, and runs to the end of the
   * output.
   */
  private static final Pattern EXPECTED_DOCUMENT = Pattern.compile(".*(<\\?xml version=\"1.0\".*?\\?><!--jb pycharm data start-->.+$)", Pattern.DOTALL);
  private static final Logger LOG = Logger.getInstance(AppcfgConsoleApi.class);

  @NotNull
  public static CommandExecutor getDefaultExecutor() {
    return AppcfgConsoleExecutor.INSTANCE;
  }

  public static Collection<? extends Command> getCommands(Module module) {
    final Sdk sdk = PythonSdkType.findPythonSdk(module);
    if (sdk == null) {
      return Collections.emptyList();
    }
    final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
    if (config == null) {
      return Collections.emptyList();
    }
    final Ref<String> processResult = new Ref<String>();
    // The task is not cancellable. The helper's stdout is read after run returns, once the modal
    // task has finished.
    ProgressManager.getInstance().run(new Task.Modal(module.getProject(), AppEngineBundle.message("appcfg-fetching"), false) {
      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        // The helper gets the App Engine SDK folder as its only argument.
        final GeneralCommandLine cmd = PythonHelper.APPCFG_CONSOLE.newCommandLine(sdk.getHomePath(), Collections.singletonList(config
            .getSdkFolder()));
        final ProcessOutput output = PySdkUtil.getProcessOutput(cmd, module.getProject().getBasePath(), null, 10000);
        // Only stdout is kept; stderr plays no part in matching.
        processResult.set(output.getStdout());
      }
    });

    final Matcher matcher = EXPECTED_DOCUMENT.matcher(processResult.get());
    // Output without the expected declaration and marker gives no commands rather than an error.
    if (!matcher.matches()) {
      LOG.info("appcfg_fetcher.py produced unexpected document");
      return Collections.emptyList();
    }
    final XStream stream = XStreamTools.createWithRootClass(AppcfgCommandInfo.class, "commandInfo");
    stream.autodetectAnnotations(true);
    // The cast relies on the document's root deserializing to an array of AppcfgCommandInfo.
    final AppcfgCommandInfo[] unserializedResult = (AppcfgCommandInfo[])stream.fromXML(matcher.group(1));

    final List<SimpleCommand> commands = new ArrayList<SimpleCommand>();
    for (AppcfgCommandInfo commandsInfo : unserializedResult) {
      // The module has to be set here, before getCommand, because buildCommand hands myModule to
      // the argument parser.
      commandsInfo.setModule(module);
      commands.add(commandsInfo.getCommand());
    }
    return commands;
  }

  /**
   * Reuses the Django command info structure. It overrides only command construction, so usage
   * strings are parsed in appcfg notation and commands run through the appcfg executor.
   */
  private static class AppcfgCommandInfo extends DjangoCommandsInfo {
    private Module myModule;

    @Override
    @NotNull
    protected SimpleCommand buildCommand(final String name, final List<Option> options, final String help, final String args) {
      // The args value is the usage text, such as "<directory> [options]", which parseArguments
      // turns into positional arguments.
      return new SimpleCommand(name, new Help(help), AppcfgArgumentsInfo.parseArguments(myModule, args), getDefaultExecutor(), options);
    }

    public void setModule(@NotNull final Module module) {
      myModule = module;
    }
  }
}
