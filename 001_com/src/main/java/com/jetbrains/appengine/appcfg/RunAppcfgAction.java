/*
 * Offers an IDE action that opens an interactive appcfg.py console for the current module. The
 * action is enabled only for modules with an App Engine facet. Running it saves all documents,
 * fetches the available commands through AppcfgConsoleApi, and opens a console bound to those
 * commands and the shared executor.
 */
package com.jetbrains.appengine.appcfg;

import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.jetbrains.appengine.AppEngineNames;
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

/**
 * @noinspection ComponentNotRegistered
 */
public class RunAppcfgAction extends AnAction {
  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    // update runs on a background thread, not the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull final AnActionEvent e) {
    final Module module = AppEngineUtil.getModule(e);
    // The action is disabled when no module is found or the module has no App Engine facet
    // configuration.
    e.getPresentation().setEnabled(module != null && AppEngineFacet.getConfig(module) != null);
  }

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    FileDocumentManager.getInstance().saveAllDocuments();

    // actionPerformed does nothing if no module is found here, for example when the context
    // changed after update ran.
    final Module module = AppEngineUtil.getModule(e);
    if (module != null) {
      runAppCfg(module);
    }
  }

  @Nullable
  public static LanguageConsoleView runAppCfg(@NotNull final Module module) {
    // The wildcard collection is copied into a List of Command for CommandsInfo. It may be empty,
    // and the console still opens.
    final List<Command> commands = new ArrayList<>(AppcfgConsoleApi.getCommands(module));
    final CommandExecutor executor = AppcfgConsoleApi.getDefaultExecutor();
    // The console returned by createConsoleAndOpen is passed back to the caller, and
    // actionPerformed ignores it.
    return CommandLineConsoleApiKt.createConsoleAndOpen(module, AppEngineNames.getAppConfigName(), "appcfg.py",
                                                        new CommandsInfo(commands, executor, null), true);
  }
}
