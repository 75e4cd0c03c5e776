/*
 * Gives one template file two PSI trees over the same text, one for the base template language and
 * one for the data language. createFile builds the data-language file with TEMPLATE_DATA as its
 * content type, so that parser sees only the data text, with template constructs as outer
 * elements; kinds of the base language get a plain file. Both languages are set at construction
 * and carried over when the provider is cloned.
 */
package com.jetbrains.jinja2.template;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The two trees of a template file: the template language's (tags, expressions, comments) and the template
 * data language's (HTML by default), whose parser sees the template constructs as outer elements.
 */
public class DjangoTemplateFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider
  implements TemplateLanguageFileViewProvider {
  /**
   * The data language's file: its text with the template constructs cut out as DJANGO_INJECTION_IN_HTML.
   */
  public static final TemplateDataElementType TEMPLATE_DATA =
    new TemplateDataElementType("DJANGO_TEMPLATE_DATA", DjangoTemplateLanguage.INSTANCE,
                                DjangoTemplateTokenTypes.TEMPLATE_CHARACTERS, DjangoTemplateTokenTypes.DJANGO_INJECTION_IN_HTML);

  /**
   * Both languages stay fixed for the provider's life; getLanguages, createFile and cloneInner all
   * read them.
   */
  private final Language myBaseLanguage;
  private final Language myTemplateDataLanguage;

  public DjangoTemplateFileViewProvider(PsiManager manager, VirtualFile file, boolean physical,
                                        Language baseLanguage, Language templateDataLanguage) {
    super(manager, file, physical);
    myBaseLanguage = baseLanguage;
    myTemplateDataLanguage = templateDataLanguage;
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return myBaseLanguage;
  }

  @NotNull
  @Override
  public Language getTemplateDataLanguage() {
    return myTemplateDataLanguage;
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    // The LinkedHashSet keeps the base language first; if both languages were the same it would
    // hold one entry.
    return new LinkedHashSet<>(List.of(myBaseLanguage, myTemplateDataLanguage));
  }

  @Override
  protected @NotNull MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile file) {
    // The copy is non-physical and keeps both languages of this provider.
    return new DjangoTemplateFileViewProvider(getManager(), file, false, myBaseLanguage, myTemplateDataLanguage);
  }

  @Override
  protected PsiFile createFile(@NotNull Language lang) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    if (definition == null) return null;
    // The data language is checked first, so it gets the TEMPLATE_DATA content even if it is also
    // a kind of the base language; any other language gets null from the last line.
    if (lang == myTemplateDataLanguage) {
      PsiFileImpl file = (PsiFileImpl)definition.createFile(this);
      file.setContentElementType(TEMPLATE_DATA);
      return file;
    }
    return lang.isKindOf(myBaseLanguage) ? definition.createFile(this) : null;
  }
}
