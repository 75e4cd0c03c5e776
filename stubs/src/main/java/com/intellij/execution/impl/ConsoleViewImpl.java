// Stand-in for the IDE host's ConsoleViewImpl: a text area that shows a process's output.
package com.intellij.execution.impl;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ConsoleViewImpl implements ConsoleView {
  private final StringBuffer myText = new StringBuffer();
  private final JTextArea myTextArea = new JTextArea();
  private final JScrollPane myComponent = new JScrollPane(myTextArea);

  public ConsoleViewImpl(Project project, boolean viewer) {
    myTextArea.setEditable(false);
  }

  /**
   * Ignores the content type and appends at once, unlike the host, which styles each type and
   * buffers output to flush later.
   */
  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    myText.append(text);
    myTextArea.append(text);
  }

  public String getText() {
    return myText.toString();
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        print(event.getText(), outputType == ProcessOutputTypes.STDERR ? ConsoleViewContentType.ERROR_OUTPUT
                               : outputType == ProcessOutputTypes.SYSTEM ? ConsoleViewContentType.SYSTEM_OUTPUT
                               : ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  @Override
  public JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void dispose() {
  }
}
