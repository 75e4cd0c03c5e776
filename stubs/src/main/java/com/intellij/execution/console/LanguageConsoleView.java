// Stand-in for the IDE host's LanguageConsoleView: a console with a prompt the user types into.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleView;

public interface LanguageConsoleView extends ConsoleView {
  String getTitle();
}
