// Stand-in for the host diagrams plug-in's DiagramNodeContentManager: sorts node members into categories.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;

public interface DiagramNodeContentManager {
  DiagramCategory[] getContentCategories();

  boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation);
}
