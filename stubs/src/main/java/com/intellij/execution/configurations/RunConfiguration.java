// Stand-in for the IDE host's RunConfiguration: a run profile of a project.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

public interface RunConfiguration extends RunProfile {
  Project getProject();

  default ConfigurationFactory getFactory() {
    return null;
  }

  default com.intellij.openapi.options.SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return null;
  }

  default void checkConfiguration() throws RuntimeConfigurationException {
  }

  default void readExternal(org.jdom.Element element) {
  }

  default void writeExternal(org.jdom.Element element) {
  }
}
