/*
 * Opens an interactive Python console for the module in place of running a manage command. It
 * prints a notice to the command console when one is given, opens the console for the module's
 * project, and then reports completion.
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
  /**
   * Single shared instance; the private constructor keeps other code from creating more.
   */
  static final CommandExecutor INSTANCE = new ShellExecutor();

  private ShellExecutor() {
  }

  @Override
  public void execute(@NotNull String commandName,
                      @NotNull Module module,
                      @NotNull List<String> parameters,
                      @Nullable ConsoleView consoleView,
                      @Nullable Runnable onExecuted) {
    if (consoleView != null) {
      consoleView.print(DjangoBundle.message("django.manage.open_console") + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
    }
    // The command name and parameters are not used, so every command routed here opens the same
    // console for the module.
    final PydevConsoleRunner runner = PythonConsoleRunnerFactory.getInstance().createConsoleRunner(module.getProject(), module);
    runner.open();
    // The callback runs as soon as open() returns, not when the console is closed.
    if (onExecuted != null) {
      onExecuted.run();
    }
  }
}
