// Stand-in for the host Python plug-in's PythonRunner: runs a Python configuration's state and shows its console
// and process in a run tab.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.AsyncProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

public class PythonRunner extends AsyncProgramRunner<RunnerSettings> {
  @Override
  public String getRunnerId() {
    return "PythonRunner";
  }

  @Override
  public boolean canRun(String executorId, RunProfile profile) {
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof AbstractPythonRunConfiguration;
  }

  @Override
  protected Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state) throws ExecutionException {
    // Runs the state on the calling thread and returns an already-resolved promise; the plug-in's
    // runner saves all documents and executes the state on a pooled thread, resolving the promise
    // later.
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    RunContentDescriptor descriptor = new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(),
                                                               result.getExecutionConsole().getComponent(),
                                                               environment.getRunProfile().getName(), null);
    descriptor.setExecutionEnvironment(environment);
    RunContentManager.getInstance(environment.getProject()).showRunContent(environment.getExecutor(), descriptor);
    result.getProcessHandler().startNotify();
    AsyncPromise<RunContentDescriptor> promise = new AsyncPromise<>();
    promise.setResult(descriptor);
    return promise;
  }
}
