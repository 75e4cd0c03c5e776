/*
 * Gives each Mako document two PSI trees: one in the Mako language and one in a template-data
 * language chosen from the file's type. The data language is worked out once, when the provider is
 * built, and stays fixed afterwards. createFile builds only those two files, and it sets the data
 * file's content type to TEMPLATE_DATA so that parser sees only the template text.
 */
package com.jetbrains.mako;

import com.google.common.collect.ImmutableSet;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.testFramework.LightVirtualFile;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MakoFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider
  implements TemplateLanguageFileViewProvider {

  /**
   * Field initializers run after super() returns, so getVirtualFile() is already usable here. This
   * field must stay above myLanguages, which reads it; otherwise the set would get a null and
   * ImmutableSet.of would throw.
   */
  private final Language myTemplateDataLanguage = calcTemplateDataLanguage();
  /**
   * Mako comes first, then the data language, and ImmutableSet keeps that order.
   */
  private final Set<Language> myLanguages = ImmutableSet.of(getBaseLanguage(), getTemplateDataLanguage());

  public MakoFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean physical) {
    super(manager, virtualFile, physical);
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return MakoLanguage.INSTANCE;
  }

  @NotNull
  @Override
  public Language getTemplateDataLanguage() {
    return myTemplateDataLanguage;
  }

  /**
   * For a LightVirtualFile copy, the type comes from the file it was made from, if there is one.
   * XML maps to XML, JS maps to the language registered as "JavaScript" when that exists, and
   * every other type, Mako included, falls back to HTML.
   */
  private Language calcTemplateDataLanguage() {
    VirtualFile file = getVirtualFile();
    if (file instanceof LightVirtualFile) {
      final VirtualFile originalFile = ((LightVirtualFile)file).getOriginalFile();
      if (originalFile != null) {
        file = originalFile;
      }
    }
    FileType type = file.getFileType();
    if (StdFileTypes.XML == type) return XMLLanguage.INSTANCE;
    if (StdFileTypes.JS == type) {
      FileTypeManager.getInstance();
      Language language = Language.findLanguageByID("JavaScript");
      if (language != null) return language;
    }

    return HTMLLanguage.INSTANCE;
  }

  @NotNull
  @Override
  protected MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile virtualFile) {
    // Clones are non-physical, and the clone works out its data language again from the new file.
    return new MakoFileViewProvider(getManager(), virtualFile, false);
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    return myLanguages;
  }

  @Override
  protected PsiFile createFile(@NotNull Language lang) {
    ParserDefinition def = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    if (def != null) {
      if (lang == getTemplateDataLanguage()) {
        final PsiFileImpl file = (PsiFileImpl)def.createFile(this);
        // The data-language parser then builds its tree from TEMPLATE_CHARACTERS text only, with
        // Mako regions kept as outer elements.
        file.setContentElementType(MakoElementTypes.TEMPLATE_DATA);
        return file;
      }
      if (lang == MakoLanguage.INSTANCE) {
        return def.createFile(this);
      }
    }

    return null;

  }
}
