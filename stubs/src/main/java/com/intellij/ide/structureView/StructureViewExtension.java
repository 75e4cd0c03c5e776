// Stand-in for the IDE host's StructureViewExtension: only what this plug-in calls.
package com.intellij.ide.structureView;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

public interface StructureViewExtension {
  Object getCurrentEditorElement(Editor editor, PsiElement parent);
}
