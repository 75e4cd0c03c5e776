/*
 * Builds the multi-language view of a Jinja2 file, pairing Jinja2Language with a template data
 * language for the surrounding content. The data language comes from the project's explicit
 * per-file mapping when one exists. Otherwise it is guessed from the file name's inner extension,
 * with HTML as the final fallback. Copies made by cloneInner keep the data language already chosen
 * instead of recomputing it.
 */
package com.jetbrains.jinja2;

import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.LanguageSubstitutor;
import com.intellij.psi.LanguageSubstitutors;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiManager;
import com.intellij.psi.templateLanguages.ConfigurableTemplateLanguageFileViewProvider;
import com.intellij.psi.templateLanguages.TemplateDataLanguageMappings;
import com.intellij.psi.templateLanguages.TemplateLanguage;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class Jinja2FileViewProvider extends DjangoTemplateFileViewProvider implements ConfigurableTemplateLanguageFileViewProvider {
  public Jinja2FileViewProvider(PsiManager manager, VirtualFile virtualFile, final boolean physical) {
    super(manager, virtualFile, physical, Jinja2Language.INSTANCE, getTemplateDataLanguage(virtualFile, manager.getProject()));
  }

  public Jinja2FileViewProvider(PsiManager manager, VirtualFile virtualFile, final boolean physical,
                                Language dataLanguage) {
    super(manager, virtualFile, physical, Jinja2Language.INSTANCE, dataLanguage);
  }

  @Override
  protected @NotNull MultiplePsiFilesPerDocumentFileViewProvider cloneInner(final @NotNull VirtualFile virtualFile) {
    // Clones are non-physical and reuse this provider's data language, so a copy matches the
    // original even if the project mappings changed since it was built.
    return new Jinja2FileViewProvider(getManager(), virtualFile, false, getTemplateDataLanguage());
  }

  public static @NotNull Language getTemplateDataLanguage(@NotNull VirtualFile virtualFile, @NotNull Project project) {
    final Language dataLang = TemplateDataLanguageMappings.getInstance(project).getMapping(virtualFile);
    // An explicit user mapping takes precedence over the name-based guess.
    return dataLang != null ? dataLang : getTemplateDataLanguageByExtension(virtualFile, project);
  }

  private static @NotNull Language getTemplateDataLanguageByExtension(@NotNull VirtualFile virtualFile, @NotNull Project project) {
    final String name = virtualFile.getName();
    final int index = name.lastIndexOf('.');
    if (index < 0) return HTMLLanguage.INSTANCE;
    // For "page.html.j2", index is at the last dot and prevIndex just past the previous dot, so s
    // is "html"; for "page.jinja2" there is no earlier dot, prevIndex is 0 and s is the last
    // extension "jinja2". A name without any dot already returned HTML above.
    final int prevIndex = name.lastIndexOf('.', index - 1) + 1;
    final String s = prevIndex < 1 ? name.substring(index + 1) : name.substring(prevIndex, index);
    final FileType fileType = FileTypeManager.getInstance().getFileTypeByExtension(s);
    if (fileType instanceof LanguageFileType) {
      final Language language = ((LanguageFileType)fileType).getLanguage();
      final List<Language> languages = TemplateDataLanguageMappings.getTemplateableLanguages();
      Language substituteLanguage = null;
      // Substitutors registered for the matched language may refine it for this file; the first
      // one giving a non-template language that is in the templateable list wins.
      for (final LanguageSubstitutor substitutor : LanguageSubstitutors.getInstance().forKey(language)) {
        final Language l = substitutor.getLanguage(virtualFile, project);
        if (l != null && !(l instanceof TemplateLanguage) && languages.contains(l)) {
          substituteLanguage = l;
          break;
        }
      }
      // A result that is itself a template language is rejected, as is a file type that carries no
      // language; both fall through to HTML.
      if (!((substituteLanguage != null ? substituteLanguage : language) instanceof TemplateLanguage)) {
        return substituteLanguage != null ? substituteLanguage : language;
      }
    }
    return HTMLLanguage.INSTANCE;
  }
}
