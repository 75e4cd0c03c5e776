/*
 * Builds two PSI trees over one web2py template document: one in Web2PyLanguage for the template
 * code and one in a data language chosen from the virtual file's type. getLanguages reports both
 * languages, and createFile is then asked for each of them; the data-language file gets
 * TEMPLATE_DATA as its content element type.
 */
package com.jetbrains.web2py.templates.file;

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
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class Web2PyFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider {

  /**
   * Filled on the first call to getLanguages and reused afterwards, so a later change of the
   * file's type does not change the reported set.
   */
  private Set<Language> myLanguages;

  public Web2PyFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean physical) {
    super(manager, virtualFile, physical);
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return Web2PyLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Language getTemplateDataLanguage() {
    // The data language follows the file's type: XML gives XML, JS gives JavaScript if a language
    // with that ID is registered, and every other type, or JS without that language, falls back to
    // HTML.
    VirtualFile file = getVirtualFile();
    FileType in = file.getFileType();
    if (StdFileTypes.XML == in) {
      return XMLLanguage.INSTANCE;
    }

    if (StdFileTypes.JS == in) {
      Language language = Language.findLanguageByID("JavaScript");
      if (language != null)
        return language;
    }
    return HTMLLanguage.INSTANCE;
  }

  @NotNull
  @Override
  protected MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile virtualFile) {
    // The copy is built for the given file with the physical flag false, whatever the flag of this
    // provider.
    return new Web2PyFileViewProvider(getManager(), virtualFile, false);
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    if (myLanguages == null) {
      final HashSet<Language> set = ContainerUtil.newHashSet();
      set.add(getBaseLanguage());
      set.add(getTemplateDataLanguage());

      myLanguages = set;
    }
    return myLanguages;
  }

  @Override
  protected PsiFile createFile(@NotNull final Language lang) {
    final ParserDefinition parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    if (parserDefinition != null) {
      // Languages are compared by identity; a language matching neither, or one with no parser
      // definition, yields null.
      if (lang == getTemplateDataLanguage()) {
        final PsiFileImpl file = (PsiFileImpl)parserDefinition.createFile(this);
        file.setContentElementType(Web2PyElementTypes.TEMPLATE_DATA);
        return file;
      }
      else if (lang == getBaseLanguage()) {

        return parserDefinition.createFile(this);
      }
    }

    return null;
  }
}
