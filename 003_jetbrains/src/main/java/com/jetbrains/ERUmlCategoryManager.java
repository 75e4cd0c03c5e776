/*
 * Tells the diagram framework there is one content category, Fields, and places any element that
 * is a Map.Entry in it.
 */
package com.jetbrains;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.icons.AllIcons;

import java.util.Map;

public class ERUmlCategoryManager implements DiagramNodeContentManager {
  public final static DiagramCategory FIELDS = new DiagramCategory("Fields", AllIcons.Nodes.Field);
  private static final DiagramCategory[] CATEGORIES = new DiagramCategory[]{FIELDS};

  @Override
  public DiagramCategory[] getContentCategories() {
    return CATEGORIES;
  }

  @Override
  public boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation) {
    if (FIELDS.equals(category)) {
      // Entries of any map count, whatever their key and value types; any other category gets
      // false.
      return element instanceof Map.Entry;
    }
    return false;
  }
}
