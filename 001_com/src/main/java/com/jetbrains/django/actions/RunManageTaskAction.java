/*
 * Opens an interactive console for running a Django module's manage.py commands. The action is
 * shown only while the project has a Python module for which a Django model API can be built. When
 * it runs, all documents are saved and a module is picked: first the module from the event, then
 * the module of the PSI context, then the only Django module. If there are several, a popup lets
 * the user choose, and the console opens from that choice. runManagePyOnModule reuses a console
 * with the same title, or loads the commands, builds one and prints any errors from loading them.
 */
package com.jetbrains.django.actions;

import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.actions.GotoActionBase;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.psi.PsiElement;
import com.jetbrains.commandInterface.command.Command;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.commandInterface.console.CommandLineConsoleApiKt;
import com.jetbrains.commandInterface.console.CommandsInfo;
import com.jetbrains.django.manage.DjangoManageCommandsApi;
import com.jetbrains.django.manage.FailedToProvideCommandsException;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.python.PythonModuleTypeBase;
import com.jetbrains.python.remote.NewFilesProcessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents "Run manage.py task" action.
 */
public class RunManageTaskAction extends AnAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Updates run on a background thread, and update builds a model API for every Python module.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull final AnActionEvent e) {
    // The action is hidden, not just disabled, when no Django module exists.
    final boolean djangoModuleExists = !findModulesWithDjango(e).isEmpty();
    e.getPresentation().setEnabledAndVisible(djangoModuleExists);
  }

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    launchManagePyConsole(e);
  }

  @Nullable
  protected LanguageConsoleView launchManagePyConsole(AnActionEvent e) {
    // Unsaved edits are written to disk before any manage.py command can read the project files.
    FileDocumentManager.getInstance().saveAllDocuments();
    Module module = getAppropriateModule(e);
    if (module != null) {
      // Null is also returned when a chooser popup was shown; the console is then opened later
      // from ModuleChooser.onChosen.
      return runManagePyOnModule(module);
    }
    return null;
  }

  @Nullable
  static LanguageConsoleView runManagePyOnModule(@NotNull final Module moduleWithDjango) {
    final String consoleTitle = DjangoBundle.message("django.manage.console.name", moduleWithDjango.getName());

    // The title identifies the console, so a second call for the same module reopens it without
    // reloading the commands.
    final LanguageConsoleView existingConsole = CommandLineConsoleApiKt.findAndOpenExistingConsoleIfExists(moduleWithDjango, consoleTitle,
                                                                                                           true);
    if (existingConsole != null) {
      return existingConsole;
    }

    // Errors come from two sources: lines reported through the callback while the commands load,
    // and the message of a failure. On failure commands stays null, yet a console is still created
    // so the errors can be shown.
    final StringBuilder errors = new StringBuilder();
    List<Command> commands = null;

    try {
      commands = new ArrayList<>(DjangoManageCommandsApi.getCommands(moduleWithDjango, e -> errors.append(e).append('\n')));
    }
    catch (FailedToProvideCommandsException e) {
      Logger.getInstance(RunManageTaskAction.class).warn("Error obtaining real commands", e);
      errors.append(e.getMessage());
    }

    final CommandExecutor defaultExecutor = DjangoManageCommandsApi.getDefaultExecutor();
    final CommandsInfo commandsInfo = new CommandsInfo(commands, defaultExecutor, CommandLineConsoleApiKt.jbFilter(
      s -> NewFilesProcessor.processNewFiles(moduleWithDjango, s)));

    final LanguageConsoleView console =
      CommandLineConsoleApiKt.createConsoleAndOpen(moduleWithDjango, consoleTitle, consoleTitle, commandsInfo, true);
    if (console == null) {
      return null;
    }

    // Errors are printed only after the console exists, as error output.
    if (!errors.isEmpty()) {
      console.print(errors.toString(), ConsoleViewContentType.ERROR_OUTPUT);
    }

    return console;
  }

  @Nullable
  private static Module getAppropriateModule(@NotNull final AnActionEvent event) {
    final Module moduleFromEvent = event.getData(PlatformCoreDataKeys.MODULE);
    if (moduleFromEvent != null && DjangoModelApi.create(moduleFromEvent) != null) {
      return moduleFromEvent;
    }

    final PsiElement context = GotoActionBase.getPsiContext(event);

    if (context != null) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(context);
      if (module != null && DjangoModelApi.create(module) != null) {
        return module;
      }
    }

    final List<Module> modulesWithDjango = findModulesWithDjango(event);

    if (modulesWithDjango.isEmpty()) {
      return null;
    }
    else if (modulesWithDjango.size() == 1) {
      return modulesWithDjango.get(0);
    }
    else {
      // The popup is shown asynchronously, so no module is returned here.
      final BaseListPopupStep<String> step = new ModuleChooser(modulesWithDjango);
      JBPopupFactory.getInstance().createListPopup(step).showInFocusCenter();
      return null;
    }
  }

  @NotNull
  private static List<Module> findModulesWithDjango(@NotNull final AnActionEvent event) {
    List<Module> modules = new ArrayList<>();
    final Project project = event.getProject();
    if (project != null) {
      // Only Python modules are checked.
      for (Module module : ModuleUtil.getModulesOfType(project, PythonModuleTypeBase.getInstance())) {
        if (DjangoModelApi.create(module) != null) {
          modules.add(module);
        }
      }
    }
    return modules;
  }

  private static final class ModuleChooser extends BaseListPopupStep<String> {
    @NotNull
    private final Map<String, Module> myModulesMap = new HashMap<>();

    ModuleChooser(@NotNull final Collection<Module> modulesWithDjango) {
      // The TreeMap keys give the list in alphabetical order; if two modules share a name, the
      // later one replaces the earlier, so only one is listed.
      super(DjangoBundle.message("django.manage.several_modules"), new ArrayList<>(getModulesMap(modulesWithDjango).keySet()));
      myModulesMap.putAll(getModulesMap(modulesWithDjango));
    }

    @Override
    public PopupStep<?> onChosen(final String selectedValue, final boolean finalChoice) {
      // The base step is asked first, and its result is returned after the chosen module's console
      // is opened.
      final PopupStep<?> chosen = super.onChosen(selectedValue, finalChoice);
      final Module module = myModulesMap.get(selectedValue);
      if (module != null) {
        runManagePyOnModule(module);
      }
      return chosen;
    }

    // Module names sorted alphabetically
    @NotNull
    private static Map<String, Module> getModulesMap(@NotNull final Iterable<Module> modules) {
      Map<String, Module> result = new TreeMap<>();
      for (Module module : modules) {
        result.put(module.getName(), module);
      }
      return result;
    }
  }
}
