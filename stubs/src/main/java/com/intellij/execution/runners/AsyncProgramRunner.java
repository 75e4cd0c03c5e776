// Stand-in for the IDE host's AsyncProgramRunner: a runner whose result (the run's descriptor) comes as a promise.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import org.jetbrains.concurrency.Promise;

public abstract class AsyncProgramRunner<S extends RunnerSettings> implements ProgramRunner<S> {
  private Promise<RunContentDescriptor> myLast;

  protected abstract Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state)
    throws ExecutionException;

  @Override
  public void execute(ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    myLast = state == null ? null : execute(environment, state);
  }

  /** The promise of the last execute(environment): what the host would wait on to show the run's tab. */
  public Promise<RunContentDescriptor> getLastResult() {
    return myLast;
  }
}
