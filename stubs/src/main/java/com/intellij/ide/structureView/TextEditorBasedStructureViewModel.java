// Stand-in for the IDE host's TextEditorBasedStructureViewModel: a structure view model over a file shown in an
// editor; the element classes it names are the ones the caret is matched against.
package com.intellij.ide.structureView;

import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public abstract class TextEditorBasedStructureViewModel implements StructureViewModel {
  private final PsiFile myFile;
  private final Editor myEditor;

  protected TextEditorBasedStructureViewModel(Editor editor, PsiFile file) {
    myFile = file;
    myEditor = editor;
  }

  protected Editor getEditor() {
    return myEditor;
  }

  /** The element of the suitable classes around the caret: none without an editor. */
  public Object getCurrentEditorElement() {
    // Always null here, even with an editor; the IDE returns the suitable element at the caret.
    return null;
  }

  protected PsiFile getPsiFile() {
    return myFile;
  }

  public boolean shouldEnterElement(Object element) {
    return false;
  }

  protected Class[] getSuitableClasses() {
    return new Class[0];
  }

  @Override
  public Sorter[] getSorters() {
    return new Sorter[0];
  }
}
