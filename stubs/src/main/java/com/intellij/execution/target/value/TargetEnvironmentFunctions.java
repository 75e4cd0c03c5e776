// Stand-in for the IDE host's TargetEnvironmentFunctions: values that are computed once the environment is there.
package com.intellij.execution.target.value;

import com.intellij.execution.target.TargetEnvironment;
import java.util.function.Function;

public final class TargetEnvironmentFunctions {
  private TargetEnvironmentFunctions() {
  }

  public static <T> Function<TargetEnvironment, T> constant(T value) {
    return environment -> value;
  }

  /** A local path as it is on the (local) target. */
  public static Function<TargetEnvironment, String> targetPath(java.nio.file.Path localPath) {
    // Returns the local path as is, with no upload-root mapping.
    return environment -> localPath.toString();
  }

  /** Where the target reaches a local port: the stand-in's targets are this machine, so localhost and the port. */
  public static Function<TargetEnvironment, com.intellij.execution.target.HostPort> getTargetEnvironmentValue(
    TargetEnvironment.LocalPortBinding binding) {
    return environment -> new com.intellij.execution.target.HostPort("localhost", binding.getLocal());
  }
}
