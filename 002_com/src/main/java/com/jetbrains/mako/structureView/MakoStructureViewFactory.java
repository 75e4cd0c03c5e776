/*
 * Supplies a structure view only for a MakoFile whose view provider is a template-language
 * provider with XML as its template data language; for any other file it returns null.
 */
package com.jetbrains.mako.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.mako.psi.impl.MakoFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MakoStructureViewFactory implements PsiStructureViewFactory {
  @Nullable
  public StructureViewBuilder getStructureViewBuilder(@NotNull final PsiFile psiFile) {
    if(psiFile.getViewProvider() instanceof TemplateLanguageFileViewProvider) {
      final TemplateLanguageFileViewProvider vProvider = (TemplateLanguageFileViewProvider) psiFile.getViewProvider();
      if(psiFile instanceof MakoFile && vProvider.getTemplateDataLanguage() instanceof XMLLanguage) {
        return new TreeBasedStructureViewBuilder() {
          @NotNull
          public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
            // The model root is the provider's Mako-language tree, cast to MakoFile, and shares
            // the same view provider; the editor may be null.
            MakoStructureViewModel model = new MakoStructureViewModel((MakoFile) vProvider.getPsi(MakoLanguage.INSTANCE), editor, vProvider);

            return model;
          }
        };
      }
    }
    return null;
  }
}
