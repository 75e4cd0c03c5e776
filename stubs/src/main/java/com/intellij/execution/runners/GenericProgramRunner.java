// Stand-in for the IDE host's GenericProgramRunner: gets the profile's state, lets the runner start it, shows
// the run tab and then starts watching the process.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;

public abstract class GenericProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getState();
    if (state == null) return;
    RunContentDescriptor descriptor = doExecute(state, environment);
    if (descriptor == null) return;
    RunContentManager.getInstance(environment.getProject()).showRunContent(environment.getExecutor(), descriptor);
    if (descriptor.getProcessHandler() != null) descriptor.getProcessHandler().startNotify();
  }

  protected abstract RunContentDescriptor doExecute(RunProfileState state, ExecutionEnvironment environment) throws ExecutionException;
}
