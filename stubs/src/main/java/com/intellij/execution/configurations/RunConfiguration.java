// Stand-in for the IDE host's RunConfiguration: a stored, editable run profile.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import org.jdom.Element;

public interface RunConfiguration extends RunProfile {
  ConfigurationFactory getFactory();

  Project getProject();

  SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  default void checkConfiguration() throws RuntimeConfigurationException {
  }

  default void readExternal(Element element) {
  }

  default void writeExternal(Element element) {
  }
}
