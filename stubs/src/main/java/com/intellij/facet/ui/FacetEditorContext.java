// Stand-in for the IDE host's FacetEditorContext.
package com.intellij.facet.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public interface FacetEditorContext {
  Project getProject();

  Module getModule();
}
