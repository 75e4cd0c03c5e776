/*
 * Gives one template document two PSI trees: a Chameleon tree and a tree for the markup around the
 * template code. getTemplateDataLanguage picks that markup language from the file's type, and
 * getLanguages caches both languages on its first call. createFile then builds the tree for each
 * language and swaps the markup tree's content element type to the template data type. cloneInner
 * makes a non-physical copy with the same setup.
 */
package com.jetbrains.pyramid.templates.file;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.pyramid.templates.ChameleonLanguage;
import com.jetbrains.pyramid.templates.psi.ChameleonElementTypes;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ChameleonFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider {
  /**
   * Filled lazily by getLanguages and never reset, so a later change to the file's type does not
   * change the cached set.
   */
  private Set<Language> myLanguages;

  public ChameleonFileViewProvider(PsiManager psiManager, VirtualFile virtualFile, boolean physical) {
    super(psiManager, virtualFile, physical);
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return ChameleonLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Language getTemplateDataLanguage() {
    final VirtualFile file = getVirtualFile();
    final FileType type = file.getFileType();
    // XML files get an XML data tree, and JavaScript files get a JavaScript one if that language
    // is loaded; anything else falls back to HTML, so a plain .pt file gets HTML.
    if (StdFileTypes.XML == type) {
      return XMLLanguage.INSTANCE;
    }
    if (StdFileTypes.JS == type) {
      Language js = Language.findLanguageByID("JavaScript");
      if (js != null) return js;
    }
    return HTMLLanguage.INSTANCE;
  }

  @NotNull
  @Override
  protected MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull final VirtualFile virtualFile) {
    return new ChameleonFileViewProvider(getManager(), virtualFile, false);
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    if (myLanguages == null) {
      myLanguages = ContainerUtil.newHashSet();
      myLanguages.add(getBaseLanguage());
      myLanguages.add(getTemplateDataLanguage());
    }
    return myLanguages;
  }

  @Override
  protected PsiFile createFile(@NotNull Language lang) {
    ParserDefinition parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    if (parserDefinition != null) {
      // The language is recomputed here and compared by identity; a language without a parser
      // definition, or any language besides these two, gets null.
      if (lang == getTemplateDataLanguage()) {
        PsiFileImpl file = (PsiFileImpl)parserDefinition.createFile(this);
        // The markup tree's root is built through ChameleonElementTypes.TEMPLATE_DATA instead of
        // the language's usual content type.
        file.setContentElementType(ChameleonElementTypes.TEMPLATE_DATA);
        return file;
      }
      else if (lang == ChameleonLanguage.INSTANCE) {
        return parserDefinition.createFile(this);
      }
    }
    return null;
  }
}
