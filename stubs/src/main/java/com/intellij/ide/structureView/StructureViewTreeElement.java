// Stand-in for the IDE host's StructureViewTreeElement: a node of the structure view.
package com.intellij.ide.structureView;

import com.intellij.navigation.ItemPresentation;

public interface StructureViewTreeElement {
  Object getValue();

  ItemPresentation getPresentation();

  StructureViewTreeElement[] getChildren();
}
