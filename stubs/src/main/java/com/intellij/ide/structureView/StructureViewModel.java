// Stand-in for the IDE host's StructureViewModel.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.Sorter;

public interface StructureViewModel {
  StructureViewTreeElement getRoot();

  Sorter[] getSorters();
}
