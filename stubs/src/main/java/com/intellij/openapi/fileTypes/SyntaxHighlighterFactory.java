// Stand-in for the IDE host's SyntaxHighlighterFactory: the factories registered for a language
// (lang.syntaxHighlighterFactory).
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class SyntaxHighlighterFactory {
  public static final LanguageExtension<SyntaxHighlighterFactory> LANGUAGE_FACTORY =
    new LanguageExtension<>("com.intellij.lang.syntaxHighlighterFactory");

  public static SyntaxHighlighter getSyntaxHighlighter(Language language, Project project, VirtualFile file) {
    SyntaxHighlighterFactory factory = LANGUAGE_FACTORY.forLanguage(language);
    return factory == null ? null : factory.getSyntaxHighlighter(project, file);
  }

  public static SyntaxHighlighter getSyntaxHighlighter(FileType fileType, Project project, VirtualFile file) {
    // Only the language's factory is asked here; the host first asks highlighter providers
    // registered for the file type.
    SyntaxHighlighter highlighter = fileType instanceof LanguageFileType
                                    ? getSyntaxHighlighter(((LanguageFileType)fileType).getLanguage(), project, file) : null;
    return highlighter != null ? highlighter : new PlainSyntaxHighlighter();
  }

  public abstract SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile);
}
