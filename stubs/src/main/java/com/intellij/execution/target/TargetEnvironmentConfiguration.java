// Stand-in for the IDE host's TargetEnvironmentConfiguration: where a target (SSH, Vagrant, WSL ...) runs, by type id.
package com.intellij.execution.target;

public abstract class TargetEnvironmentConfiguration {
  private final String myTypeId;
  private String myDisplayName = "";

  protected TargetEnvironmentConfiguration(String typeId) {
    myTypeId = typeId;
  }

  public String getTypeId() {
    return myTypeId;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public void setDisplayName(String name) {
    myDisplayName = name;
  }

  /** The request a run on this target starts from. */
  public abstract TargetEnvironmentRequest createEnvironmentRequest(com.intellij.openapi.project.Project project);
}
