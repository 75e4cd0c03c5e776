// Stand-in for the IDE host's RunConfiguration: a run profile of a project.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile {
  Project getProject();
}
