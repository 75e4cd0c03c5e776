// Stand-in for the IDE host's StructureViewModelBase: a root element, its sorters and the element classes the
// caret is matched against.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public class StructureViewModelBase implements StructureViewModel {
  private final PsiFile myFile;
  private final StructureViewTreeElement myRoot;
  private Sorter[] mySorters = new Sorter[0];
  private Class<?>[] mySuitableClasses = new Class<?>[0];

  /**
   * The editor is dropped here, while the IDE host's model keeps it to follow the caret.
   */
  public StructureViewModelBase(PsiFile file, Editor editor, StructureViewTreeElement root) {
    myFile = file;
    myRoot = root;
  }

  public StructureViewModelBase withSorters(Sorter... sorters) {
    mySorters = sorters;
    return this;
  }

  public StructureViewModelBase withSuitableClasses(Class<?>... suitableClasses) {
    mySuitableClasses = suitableClasses;
    return this;
  }

  public Class<?>[] getSuitableClasses() {
    return mySuitableClasses;
  }

  public PsiFile getPsiFile() {
    return myFile;
  }

  @Override
  public StructureViewTreeElement getRoot() {
    return myRoot;
  }

  @Override
  public Sorter[] getSorters() {
    return mySorters;
  }
}
