// Stand-in for the host Python plug-in's command-line console API (a Kotlin file's functions): only what this
// plug-in calls. The console made is kept as the last one opened.
package com.jetbrains.commandInterface.console;

import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.openapi.module.Module;

public final class CommandLineConsoleApiKt {
  private static CommandConsole ourLastOpened;

  private CommandLineConsoleApiKt() {
  }

  /** A console titled so, offering the commands, opened in the Run tool window (here: remembered). */
  public static LanguageConsoleView createConsoleAndOpen(Module module, String consoleName, String prompt, CommandsInfo commandsInfo,
                                                         boolean activate) {
    ourLastOpened = new CommandConsole(module, consoleName, commandsInfo);
    return ourLastOpened;
  }

  /** The console opened last (what the user sees). */
  public static CommandConsole getLastOpened() {
    return ourLastOpened;
  }

  /** The open console of the module with that title, brought forward; null when there is none. */
  public static LanguageConsoleView findAndOpenExistingConsoleIfExists(Module module, String consoleName, boolean activate) {
    return ourLastOpened != null && ourLastOpened.getModule() == module && ourLastOpened.getTitle().equals(consoleName) ? ourLastOpened : null;
  }

  /** A console filter that passes each output line to the function (here: lines are not filtered). */
  public static com.intellij.execution.filters.Filter jbFilter(java.util.function.Consumer<String> filter) {
    return new com.intellij.execution.filters.Filter() {
    };
  }
}
