// Stand-in for the IDE host's SimpleConfigurationType: a configuration type that is its own (only) factory.
package com.intellij.execution.configurations;

import com.intellij.openapi.util.NotNullLazyValue;
import javax.swing.Icon;

public abstract class SimpleConfigurationType extends ConfigurationFactory implements ConfigurationType {
  private final String myId;
  private final String myName;
  private final String myDescription;
  private final NotNullLazyValue<Icon> myIcon;

  protected SimpleConfigurationType(String id, String name, String description, NotNullLazyValue<Icon> icon) {
    myId = id;
    myName = name;
    myDescription = description;
    myIcon = icon;
  }

  @Override public String getId() { return myId; }
  @Override public String getDisplayName() { return myName; }
  @Override public String getConfigurationTypeDescription() { return myDescription; }
  @Override public Icon getIcon() { return myIcon.getValue(); }
  @Override public ConfigurationFactory[] getConfigurationFactories() { return new ConfigurationFactory[]{this}; }
  public String getHelpTopic() { return null; }
  public String getTag() { return getId(); }
}
