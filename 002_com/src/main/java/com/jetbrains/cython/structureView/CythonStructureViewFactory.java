/*
 * Registers how the IDE builds the structure view for a Cython file: the returned builder makes a
 * new CythonStructureViewModel for the file and the optional editor each time a model is
 * requested.
 */
package com.jetbrains.cython.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.jetbrains.cython.psi.CythonFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonStructureViewFactory implements PsiStructureViewFactory {
  @Override
  public StructureViewBuilder getStructureViewBuilder(@NotNull final PsiFile file) {
    return new TreeBasedStructureViewBuilder() {
      @NotNull
      public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
        // The cast means any PsiFile that is not a CythonFile throws ClassCastException here.
        return new CythonStructureViewModel((CythonFile)file, editor);
      }
    };
  }
}
