// Stand-in for the IDE host's TargetEnvironmentType: a kind of target (SSH, Vagrant, WSL ...), by id.
package com.intellij.execution.target;

public abstract class TargetEnvironmentType<C extends TargetEnvironmentConfiguration> {
  public static final com.intellij.openapi.extensions.ExtensionPointName<TargetEnvironmentType<?>> EXTENSION_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.executionTargetType");

  private final String myId;

  protected TargetEnvironmentType(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }
}
