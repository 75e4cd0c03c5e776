// Stand-in for the IDE host's TargetEnvironmentType: a kind of target (SSH, Vagrant, WSL ...), by id.
package com.intellij.execution.target;

public abstract class TargetEnvironmentType<C extends TargetEnvironmentConfiguration> {
  private final String myId;

  protected TargetEnvironmentType(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }
}
