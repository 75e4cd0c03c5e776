// Stand-in for the IDE host's RunContentDescriptor: what a run tab shows.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.Icon;
import javax.swing.JComponent;

public class RunContentDescriptor {
  private final ExecutionConsole myConsole;
  private final ProcessHandler myProcessHandler;
  private final JComponent myComponent;
  private final String myDisplayName;
  private final Icon myIcon;

  public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, JComponent component, String displayName, Icon icon) {
    myConsole = console;
    myProcessHandler = processHandler;
    myComponent = component;
    myDisplayName = displayName;
    myIcon = icon;
  }

  public ExecutionConsole getExecutionConsole() { return myConsole; }

  public ProcessHandler getProcessHandler() { return myProcessHandler; }

  public JComponent getComponent() { return myComponent; }

  public String getDisplayName() { return myDisplayName; }

  public Icon getIcon() { return myIcon; }

  public RunContentDescriptor(ExecutionConsole console, ProcessHandler handler, String name) {
    this(console, handler, null, name, null);
  }

  private com.intellij.execution.runners.ExecutionEnvironment myEnvironment;

  /** The environment the tab's process was started from (set by the runner that shows the tab). */
  public com.intellij.execution.runners.ExecutionEnvironment getExecutionEnvironment() { return myEnvironment; }

  public void setExecutionEnvironment(com.intellij.execution.runners.ExecutionEnvironment environment) {
    myEnvironment = environment;
  }
}
