/*
 * Adds an IDE action that opens a console for running a Django project's manage.py commands.
 * `update` shows the action only when the project has a Python module for which
 * `DjangoModelApi.create` returns non-null. `actionPerformed` saves documents, then picks a
 * module: first the event's module, then the module of the PSI context, then the only Django
 * module. If several Django modules remain, it opens a `ModuleChooser` popup instead.
 * `runManagePyOnModule` loads the command list, builds the console and prints any errors gathered
 * while loading. The popup calls it once the user picks a module name.
 */
package com.jetbrains.django.actions;

import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.actions.GotoActionBase;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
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

public class RunManageTaskAction extends AnAction {

  @Override
  public final void update(AnActionEvent e) {
    super.update(e);
    // The action is hidden, not just greyed out, when no Python module in the project is a Django
    // module.
    final boolean djangoModuleExists = !findModulesWithDjango(e).isEmpty();
    e.getPresentation().setEnabled(djangoModuleExists);
    e.getPresentation().setVisible(djangoModuleExists);
  }

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    // Unsaved editor changes are written to disk before manage.py commands are loaded and run.
    FileDocumentManager.getInstance().saveAllDocuments();
    final Module module = getAppropriateModule(e);
    // Null means either no Django module exists or a chooser popup was shown; in the latter case
    // the popup starts the console itself.
    if (module == null) return;
    runManagePyOnModule(module);
  }

  @Nullable
  static LanguageConsoleView runManagePyOnModule(@NotNull final Module moduleWithDjango) {
    final StringBuilder errors = new StringBuilder();
    // If loading fails, this stays null and is handed to `CommandsInfo` as is, while the console
    // still opens with the error text.
    List<Command> commands = null;
    try {
      // The callback collects each reported error as its own line without aborting the load, and
      // the result is copied into a new list.
      commands = new ArrayList<>(DjangoManageCommandsApi.getCommands(moduleWithDjango, s -> errors.append(s).append('\n')));
    }
    catch (FailedToProvideCommandsException e) {
      Logger.getInstance(RunManageTaskAction.class).warn("Error obtaining real commands", e);
      // The exception message is added after any lines already collected by the callback.
      errors.append(e.getMessage());
    }

    final CommandExecutor executor = DjangoManageCommandsApi.getDefaultExecutor();
    final String title = DjangoBundle.message("django.manage.name", moduleWithDjango.getName());
    CommandsInfo info = new CommandsInfo(commands, executor,
                                         CommandLineConsoleApiKt.jbFilter(str -> NewFilesProcessor.processNewFiles(moduleWithDjango, str)));
    LanguageConsoleView console = CommandLineConsoleApiKt.createConsole(moduleWithDjango, title, title, info);

    // Errors are printed only after the console exists, as error-coloured output.
    if (errors.length() > 0) {
      console.print(errors.toString(), ConsoleViewContentType.ERROR_OUTPUT);
    }
    return console;
  }

  @Nullable
  private static Module getAppropriateModule(@NotNull final AnActionEvent e) {
    final Module moduleFromEvent = e.getData(LangDataKeys.MODULE);
    // The module from the event wins when it is a Django module, so invoking the action inside a
    // module targets that module.
    if (moduleFromEvent != null && DjangoModelApi.create(moduleFromEvent) != null) {
      return moduleFromEvent;
    }

    final PsiElement context = GotoActionBase.getPsiContext(e);
    if (context != null) {
      Module module = ModuleUtilCore.findModuleForPsiElement(context);
      if (module != null && DjangoModelApi.create(module) != null) {
        return module;
      }
    }

    final List<Module> modulesWithDjango = findModulesWithDjango(e);
    if (modulesWithDjango.isEmpty()) return null;
    // With exactly one candidate there is nothing to choose, so no popup is shown.
    if (modulesWithDjango.size() == 1) return modulesWithDjango.get(0);

    final ListPopup popup = JBPopupFactory.getInstance().createListPopup(new ModuleChooser(modulesWithDjango));
    popup.showInFocusCenter();
    // The user's choice arrives later through `ModuleChooser.onChosen`, so nothing is returned
    // here.
    return null;
  }


  @NotNull
  private static List<Module> findModulesWithDjango(@NotNull final AnActionEvent e) {
    final List<Module> modulesWithDjango = new ArrayList<>();
    final Project project = e.getProject();
    if (project != null) {
      // Only modules of the Python module type are checked for Django.
      for (Module module : ModuleUtil.getModulesOfType(project, PythonModuleTypeBase.getInstance())) {
        if (DjangoModelApi.create(module) != null) {
          modulesWithDjango.add(module);
        }
      }
    }
    return modulesWithDjango;
  }

  private static final class ModuleChooser extends BaseListPopupStep<String> {
    /**
     * Maps each displayed module name back to its module for `onChosen`.
     */
    @NotNull private final Map<String, Module> myModulesMap = new HashMap<>();

    ModuleChooser(@NotNull final Collection<Module> modulesWithDjango) {
      super(DjangoBundle.message("django.manage.several_modules"),
            new ArrayList<>(getModulesMap(modulesWithDjango).keySet()));
      myModulesMap.putAll(getModulesMap(modulesWithDjango));
    }

    @Override
    public PopupStep<?> onChosen(String selectedValue, boolean finalChoice) {
      // The base step's result is returned unchanged; the console is started as a side effect for
      // the picked module.
      final PopupStep<?> step = super.onChosen(selectedValue, finalChoice);
      final Module module = myModulesMap.get(selectedValue);
      if (module != null) {
        runManagePyOnModule(module);
      }
      return step;
    }

    @NotNull
    private static Map<String, Module> getModulesMap(@NotNull final Iterable<Module> modules) {
      final Map<String, Module> result = new TreeMap<>();
      for (final Module module : modules) {
        // If two modules share a name, the later one replaces the earlier, so only one entry is
        // shown for that name.
        result.put(module.getName(), module);
      }
      return result;
    }
  }
}
