// Stand-in for the host Python plug-in's PyStructureViewModel.
package com.jetbrains.python.structureView;

import com.intellij.ide.structureView.StructureViewModelBase;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public class PyStructureViewModel extends StructureViewModelBase {
  public PyStructureViewModel(PsiFile psiFile, Editor editor, StructureViewTreeElement element) {
    // Adds no sorters or filters, unlike the host model.
    super(psiFile, editor, element);
  }
}
