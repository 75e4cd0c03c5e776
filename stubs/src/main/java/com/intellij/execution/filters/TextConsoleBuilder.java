// Stand-in for the IDE host's TextConsoleBuilder: makes the console of a run; this one echoes to standard output.
package com.intellij.execution.filters;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.Key;

public class TextConsoleBuilder {
  /**
   * Prints to standard output behind an empty panel, unlike the host's console, which displays the
   * text.
   */
  public ConsoleView getConsole() {
    return new ConsoleView() {
      @Override
      public void attachToProcess(ProcessHandler handler) {
        handler.addProcessListener(new ProcessAdapter() {
          @Override
          public void onTextAvailable(ProcessEvent event, Key outputType) {
            System.out.print(event.getText());
          }
        });
      }

      @Override
      public void print(String text, ConsoleViewContentType type) {
        System.out.print(text);
      }

      @Override
      public javax.swing.JComponent getComponent() {
        return new javax.swing.JPanel();
      }

      @Override
      public void dispose() {
      }
    };
  }
}
