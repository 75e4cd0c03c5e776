// Stand-in for the IDE host's ExecutionManagerImpl: only what this plug-in calls. The run tabs are the run content
// manager's; a tab's configuration is the run profile of the environment it was started from.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;

import java.util.List;

public class ExecutionManagerImpl {
  public ExecutionManagerImpl(Project project) {
  }

  public static ExecutionManagerImpl getInstance(Project project) {
    return project.getService(ExecutionManagerImpl.class);
  }

  public static List<RunContentDescriptor> getAllDescriptors(Project project) {
    return RunContentManager.getInstance(project).getAllDescriptors();
  }

  public List<RunnerAndConfigurationSettings> getConfigurations(RunContentDescriptor descriptor) {
    ExecutionEnvironment environment = descriptor.getExecutionEnvironment();
    if (environment == null || !(environment.getRunProfile() instanceof RunConfiguration)) return List.of();
    RunConfiguration configuration = (RunConfiguration)environment.getRunProfile();
    return List.of(() -> configuration);
  }
}
