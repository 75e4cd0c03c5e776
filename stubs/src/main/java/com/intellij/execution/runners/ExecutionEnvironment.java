// Stand-in for the IDE host's ExecutionEnvironment: what is run, with which executor and runner, in which project.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
  private final Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final RunProfile myProfile;
  private final Project myProject;

  public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunProfile profile, Project project) {
    myExecutor = executor;
    myRunner = runner;
    myProfile = profile;
    myProject = project;
  }

  public Executor getExecutor() { return myExecutor; }
  public ProgramRunner<?> getRunner() { return myRunner; }
  public RunProfile getRunProfile() { return myProfile; }
  public Project getProject() { return myProject; }
}
