/*
 * Collects the appcfg commands available to a module. It runs a Python helper script through the
 * module's Python SDK, passing the App Engine SDK folder. It then pulls a marked XML document out
 * of the script's stdout and deserializes it with XStream into command-info objects. Each object
 * is bound to the module before it builds its SimpleCommand. Every command shares the single
 * executor from getDefaultExecutor.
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
import com.jetbrains.python.sdk.PythonSdkUtil;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
* @noinspection unchecked
*/
public final class AppcfgConsoleApi {
  /**
   * DOTALL lets the leading ".*" skip any output printed before the XML declaration. Group 1 runs
   * from that declaration, which must be followed directly by the marker comment, to the end of
   * the output.
   */
  private static final Pattern EXPECTED_DOCUMENT = Pattern.compile(".*(<\\?xml version=\"1.0\".*?\\?><!--jb pycharm data start-->.+$)", Pattern.DOTALL);

  private static final Logger LOG = Logger.getInstance(AppcfgConsoleApi.class);

  @NotNull
  public static CommandExecutor getDefaultExecutor() {
    return AppcfgConsoleExecutor.INSTANCE;
  }

  public static Collection<? extends Command> getCommands(final Module module) {
    final Sdk sdk = PythonSdkUtil.findPythonSdk(module);
    // With no Python SDK, or no facet or SDK folder, an empty collection is returned without
    // running anything.
    if (sdk == null) return Collections.emptyList();

    final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
    if (config == null || config.getSdkFolder() == null) {
      return Collections.emptyList();
    }

    final Ref<String> processResult = new Ref<>();
    // The modal task is created with cancellation disabled. The process may run for up to 10000
    // ms, and the captured stdout is read from the Ref after run returns.
    ProgressManager.getInstance().run(new Task.Modal(module.getProject(), AppEngineBundle.message("appcfg-fetching"), false) {
      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        final GeneralCommandLine cmd = PythonHelper.APPCFG_CONSOLE.newCommandLine(sdk.getHomePath(), Collections.singletonList(config.getSdkFolder()));

        ProcessOutput output = PySdkUtil.getProcessOutput(cmd, module.getProject().getBasePath(), null, 10000);
        processResult.set(output.getStdout());
      }
    });

    final Matcher matcher = EXPECTED_DOCUMENT.matcher(processResult.get());
    // Output without the marker document is logged at info level and yields no commands, not an
    // error.
    if (!matcher.matches()) {
      LOG.info("appcfg_fetcher.py produced unexpected document");
      return Collections.emptyList();
    }

    XStream stream = XStreamTools.createWithRootClass(AppcfgCommandInfo.class, "commandInfo");
    //noinspection deprecation
    stream.autodetectAnnotations(true);

    Object unserializedResult = stream.fromXML(matcher.group(1));

    ArrayList<SimpleCommand> commands = new ArrayList<>();
    // The XML root deserializes to an array of AppcfgCommandInfo.
    for (AppcfgCommandInfo commandsInfo : (AppcfgCommandInfo[]) unserializedResult) {
      // setModule must come before getCommand, because buildCommand passes myModule to
      // AppcfgArgumentsInfo.parseArguments to resolve "<directory>" values.
      commandsInfo.setModule(module);
      commands.add(commandsInfo.getCommand());
    }

    return commands;
  }

  private static class AppcfgCommandInfo extends DjangoCommandsInfo {
    private Module myModule;

    @NotNull
    @Override
    protected SimpleCommand buildCommand(final String name, final List<Option> options, final String help, final String args) {
      // The raw usage string args becomes positional argument info, and every command runs through
      // the shared executor.
      return new SimpleCommand(name, new Help(help), AppcfgArgumentsInfo.parseArguments(myModule, args),
                               AppcfgConsoleApi.getDefaultExecutor(), options
      );
    }

    public void setModule(@NotNull final Module module) {
      myModule = module;
    }
  }
}
