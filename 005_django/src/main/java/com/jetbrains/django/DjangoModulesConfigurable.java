/*
 * Project settings page for Django support that gives each module its own DjangoConfigurable. It
 * is titled from the bundle message and has the id "django_support". Through
 * NonDefaultProjectConfigurable it is left out of default-project settings.
 */
package com.jetbrains.django;

import com.intellij.application.options.ModuleAwareProjectConfigurable;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.NonDefaultProjectConfigurable;
import com.intellij.openapi.project.Project;
import com.jetbrains.django.ui.DjangoBundle;

import org.jetbrains.annotations.NotNull;

public class DjangoModulesConfigurable extends ModuleAwareProjectConfigurable implements NonDefaultProjectConfigurable {
  public DjangoModulesConfigurable(Project project) {
    super(project, DjangoBundle.message("configurable.DjangoFacet.display.name"), "django_support");
  }

  @NotNull
  @Override
  protected Configurable createModuleConfigurable(Module module) {
    // The base class calls this to build a page for each module.
    return new DjangoConfigurable(module);
  }
}
