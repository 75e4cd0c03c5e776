/*
 * An IDE action that opens an interactive appcfg.py console for the module in the current context.
 * update enables it only when a module is found and that module has an App Engine facet
 * configuration. actionPerformed first saves all open documents so appcfg reads the editor
 * contents from disk. It then calls runAppCfg, which fetches the commands in a blocking modal task
 * and creates the console with the default executor.
 */
package com.jetbrains.appengine.appcfg;

import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.commandInterface.command.Command;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.commandInterface.console.CommandLineConsoleApiKt;
import com.jetbrains.commandInterface.console.CommandsInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RunAppcfgAction extends AnAction {
  @Override
  public void update(final AnActionEvent e) {
    final Module module = AppEngineUtil.getModule(e);
    e.getPresentation().setEnabled(module != null && AppEngineFacet.getConfig(module) != null);
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    FileDocumentManager.getInstance().saveAllDocuments();

    final Module module = AppEngineUtil.getModule(e);
    // The module is looked up again here. A null result does nothing, and the facet is not
    // rechecked, so a missing configuration just yields no commands.
    if (module != null) {
      runAppCfg(module);
    }
  }

  @Nullable
  public static LanguageConsoleView runAppCfg(@NotNull final Module module) {
    // The result is copied into a List<Command> because getCommands returns a wildcard collection.
    // The list may be empty, and the console is still created.
    final List<Command> commands = new ArrayList<Command>(AppcfgConsoleApi.getCommands(module));
    final CommandExecutor defaultExecutor = AppcfgConsoleApi.getDefaultExecutor();
    return CommandLineConsoleApiKt.createConsole(module, "App Config Tool", "appcfg.py",
                                                new CommandsInfo(commands, defaultExecutor, null));
  }
}
