/*
 * CommandExecutor that ignores the command name and parameters and opens an interactive Python
 * console for the module, first printing a notice to the given console view when there is one.
 * Callers use INSTANCE, and the private constructor keeps it the only instance.
 */
package com.jetbrains.django.manage;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.module.Module;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.python.console.PydevConsoleRunner;
import com.jetbrains.python.console.PythonConsoleRunnerFactory;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ShellExecutor implements CommandExecutor {
  static final CommandExecutor INSTANCE = new ShellExecutor();

  private ShellExecutor() {
  }

  @Override
  public void execute(@NotNull final String commandName,
                      @NotNull final Module module,
                      @NotNull final List<String> parameters,
                      @Nullable final ConsoleView consoleView) {
    if (consoleView != null) {
      consoleView.print(DjangoBundle.message("django.manage.open_console"), ConsoleViewContentType.SYSTEM_OUTPUT);
    }
    // The runner is created for the module's project and the module itself, and open shows the
    // console.
    final PydevConsoleRunner runner = PythonConsoleRunnerFactory.getInstance().createConsoleRunner(module.getProject(), module);
    runner.open();
  }
}
