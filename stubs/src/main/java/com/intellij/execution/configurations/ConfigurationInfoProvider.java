// Stand-in for the IDE host's ConfigurationInfoProvider: what a runner is asked to make settings for.
package com.intellij.execution.configurations;

public interface ConfigurationInfoProvider {
  RunProfile getConfiguration();
}
