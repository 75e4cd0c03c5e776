/*
 * An abstract action that runs one appcfg.py command for the module found in the action event.
 * update enables the action only when that module has an App Engine facet configuration.
 * actionPerformed checks both again, opens the console, and then gives the subclass's command its
 * own name, the module, the parameters built from the configured project root, and that console.
 */
package com.jetbrains.appengine.action;

import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.jetbrains.appengine.appcfg.RunAppcfgAction;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.commandInterface.command.SimpleCommand;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * An appcfg.py command run on the App Engine project root of the module: opens the appcfg.py console and runs the
 * command there with the parameters the subclass gives for that root.
 */
public abstract class AppCfgAction extends AnAction {
  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    // BGT makes the platform call update off the event dispatch thread, so the module and facet
    // lookups in update run there.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    final Module module = AppEngineUtil.getModule(e);
    // The action is enabled only when both a module and its App Engine configuration exist.
    e.getPresentation().setEnabled(module != null && AppEngineFacet.getConfig(module) != null);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Module module = AppEngineUtil.getModule(e);
    // The module is checked again because the context can change between update and the click; a
    // missing module or configuration does nothing.
    if (module == null) return;
    final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(module);
    if (config == null) return;
    // The console is opened before the command runs, so the command can be handed it as its
    // output.
    final LanguageConsoleView console = RunAppcfgAction.runAppCfg(module);
    final SimpleCommand command = getCommand();
    // The subclass gets the facet's project root as its contentRoot argument.
    command.execute(command.getName(), module, getParameters(config.getProjectRoot(), module.getProject()), console, null);
  }

  @NotNull
  protected abstract List<String> getParameters(String contentRoot, @NotNull Project project);

  @NotNull
  protected abstract SimpleCommand getCommand();
}
