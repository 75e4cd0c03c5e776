// Stand-in for the IDE host's Sorter: orders the children of structure view nodes.
package com.intellij.ide.util.treeView.smartTree;

import com.intellij.ide.structureView.StructureViewTreeElement;

import java.util.Comparator;

public interface Sorter {
  /**
   * Plain case-sensitive String order, with missing text sorting as "null"; IntelliJ compares in
   * natural order.
   */
  Sorter ALPHA_SORTER = () -> Comparator.comparing((StructureViewTreeElement e) -> String.valueOf(e.getPresentation().getPresentableText()));

  Comparator<StructureViewTreeElement> getComparator();
}
