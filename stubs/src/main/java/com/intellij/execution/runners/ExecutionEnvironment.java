// Stand-in for the IDE host's ExecutionEnvironment: one run of a profile by an executor and a runner.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
  private final Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final RunProfile myRunProfile;
  private final Project myProject;

  public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunProfile runProfile, Project project) {
    myExecutor = executor;
    myRunner = runner;
    myRunProfile = runProfile;
    myProject = project;
  }

  public Executor getExecutor() { return myExecutor; }

  public ProgramRunner<?> getRunner() { return myRunner; }

  public RunProfile getRunProfile() { return myRunProfile; }

  public Project getProject() { return myProject; }

  /** The runner's settings for this run (what the runner makes for the profile). */
  public com.intellij.execution.configurations.RunnerSettings getRunnerSettings() {
    // Made anew per call; the IDE's environment returns the settings it holds.
    return myRunner == null ? null : myRunner.createConfigurationData(() -> myRunProfile);
  }

  public RunProfileState getState() throws ExecutionException {
    return myRunProfile.getState(myExecutor, this);
  }
}
