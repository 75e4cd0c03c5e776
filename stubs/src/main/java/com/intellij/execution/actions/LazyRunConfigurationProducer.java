// Stand-in for the IDE host's LazyRunConfigurationProducer: makes a run configuration from a place in the code.
package com.intellij.execution.actions;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

public abstract class LazyRunConfigurationProducer<T extends RunConfiguration> {
  public abstract ConfigurationFactory getConfigurationFactory();

  protected abstract boolean setupConfigurationFromContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement);

  public boolean isPreferredConfiguration(ConfigurationFromContext self, ConfigurationFromContext other) {
    return false;
  }

  public abstract boolean isConfigurationFromContext(T configuration, ConfigurationContext context);

  /** What the host does for "Run" in the editor: a configuration from the factory, set up from the context, or null. */
  @SuppressWarnings("unchecked")
  public T createConfigurationFromContext(ConfigurationContext context) {
    T configuration = (T)getConfigurationFactory().createTemplateConfiguration(context.getProject());
    return setupConfigurationFromContext(configuration, context, Ref.create(context.getPsiLocation())) ? configuration : null;
  }
}
