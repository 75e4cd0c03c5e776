// Stand-in for the IDE host's RunManager: the project's run configurations (those added are kept, in memory); the
// configurations it makes belong to its project.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import java.util.List;

public class RunManager {
  private static final RunManager INSTANCE = new RunManager();
  private static final java.util.Map<Project, RunManager> ourManagers = new java.util.concurrent.ConcurrentHashMap<>();

  private final Project myProject;
  private final List<RunnerAndConfigurationSettings> myAdded = new java.util.concurrent.CopyOnWriteArrayList<>();

  public RunManager() {
    this(null);
  }

  private RunManager(Project project) {
    myProject = project;
  }

  public static RunManager getInstance(Project project) {
    return project == null ? INSTANCE : ourManagers.computeIfAbsent(project, RunManager::new);
  }

  /** The configuration selected in the toolbar (none here). */
  public RunnerAndConfigurationSettings getSelectedConfiguration() {
    return null;
  }

  /** A configuration of the factory's type, named; not stored until added. */
  public RunnerAndConfigurationSettings createRunConfiguration(String name, ConfigurationFactory factory) {
    // The name is ignored here; IntelliJ gives the configuration this name.
    RunConfiguration configuration = factory.createTemplateConfiguration(myProject);
    return () -> configuration;
  }

  public RunnerAndConfigurationSettings createConfiguration(String name,
                                                            Class<? extends com.intellij.execution.configurations.ConfigurationType> typeClass) {
    return createRunConfiguration(name, com.intellij.execution.configurations.ConfigurationTypeUtil.findConfigurationType(typeClass)
      .getConfigurationFactories()[0]);
  }

  public void addConfiguration(RunnerAndConfigurationSettings settings) {
    myAdded.add(settings);
  }

  public List<RunnerAndConfigurationSettings> getAllSettings() {
    return myAdded;
  }

  /** The stored configurations of that type (the stand-in stores none). */
  public List<RunnerAndConfigurationSettings> getConfigurationSettingsList(
    Class<? extends com.intellij.execution.configurations.ConfigurationType> type) {
    // Always empty here, unlike IntelliJ, which lists added configurations of that type.
    return List.of();
  }
}
