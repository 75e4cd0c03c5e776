// Stand-in for the Docker plug-in's EnvsBuilder: the environment of a container.
package com.intellij.docker.remote.run.common;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EnvsBuilder {
  private final Map<String, String> myEnvs = new LinkedHashMap<>();

  public static EnvsBuilder builder() {
    return new EnvsBuilder();
  }

  public EnvsBuilder addEnvs(Map<String, String> envs) {
    myEnvs.putAll(envs);
    return this;
  }

  public EnvsBuilder withPassParentEnvironment(boolean passParentEnvironment) {
    return this;
  }

  public Map<String, String> buildEnvs() {
    return myEnvs;
  }
}
