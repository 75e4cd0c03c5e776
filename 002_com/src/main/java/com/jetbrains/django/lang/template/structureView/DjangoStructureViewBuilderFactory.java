/*
 * Supplies the structure view for Django template files whose template-data language is XML. It
 * builds a tree model from the XML view of the file together with the Django view of the same
 * file. Any other file gets null, meaning this factory offers no builder for it.
 */
package com.jetbrains.django.lang.template.structureView;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.xml.XmlFile;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoStructureViewBuilderFactory implements PsiStructureViewFactory {

  @Nullable
  @Override
  public StructureViewBuilder getStructureViewBuilder(@NotNull PsiFile psiFile) {
    // Only files with a template-language view provider are considered, since that provider holds
    // both the XML tree and the base-language tree.
    if (psiFile.getViewProvider() instanceof TemplateLanguageFileViewProvider) {
      final TemplateLanguageFileViewProvider vProvider = (TemplateLanguageFileViewProvider)psiFile.getViewProvider();
      // Both conditions are required: the file must be a Django template, and its data language
      // must be XMLLanguage or a subclass (the test is instanceof). That keeps the cast to XmlFile
      // below valid.
      if (psiFile instanceof DjangoTemplateFileImpl && vProvider.getTemplateDataLanguage() instanceof XMLLanguage) {
        return new TreeBasedStructureViewBuilder() {
          @NotNull
          @Override
          public StructureViewModel createStructureViewModel(@Nullable Editor editor) {
            // The model is created per editor request. It receives the data-language PSI cast to
            // XmlFile and the base-language PSI as a second source.
            return new DjangoStructureViewTreeModel(((XmlFile)vProvider.getPsi(vProvider.getTemplateDataLanguage())),
                                                             vProvider.getPsi(vProvider.getBaseLanguage()), editor);
          }
        };
      }
    }
    return null;
  }
}
