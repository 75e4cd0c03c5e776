// Stand-in for the IDE host's PsiStructureViewFactory (extension point lang.psiStructureViewFactory, by language).
package com.intellij.lang;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.psi.PsiFile;

public interface PsiStructureViewFactory {
  LanguageExtension<PsiStructureViewFactory> EP = new LanguageExtension<>("com.intellij.lang.psiStructureViewFactory");

  StructureViewBuilder getStructureViewBuilder(PsiFile psiFile);
}
